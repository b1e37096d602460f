package com.selnotix.kmss.km.imissive.service.spring;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;

public class KmImissiveSendMainServiceImp extends KmImissiveMainServiceImp implements IKmImissiveSendMainService, ApplicationListener, IFileDataService, IArchFileDataService, IArchAutoFileDataService {
    private IKmImissiveUnitService kmImissiveUnitService;
    private IKmImissiveRegService kmImissiveRegService;
    private IKmImissiveRegDetailListService kmImissiveRegDetailListService;
    private ISysNotifyMainCoreService sysNotifyMainCoreService;
    protected ISysNumberFlowService sysNumberFlowService;

    private static final Logger logger = LoggerFactory.getLogger(KmImissiveSendMainServiceImp.class);

    /**
     * Adds and removes counter-sign units whose ids are separated by ";". If no registration
     * exists for this send document, only the unit set is changed. Returns true only when a
     * removal leaves the number of finished sign receipts at or above getSignUnitCount().
     */
    @Override
    public boolean updateSigner(HttpServletRequest request) throws Exception {
        String fdSendMainId = request.getParameter("fdId");
        String addIds = request.getParameter("addIds");
        String deleteIds = request.getParameter("deleteIds");
        KmImissiveSendMain sendMain = (KmImissiveSendMain) this.findByPrimaryKey(fdSendMainId);
        // The old unit set is cloned before any change, so the operation log can record the before
        // and after values.
        Object oldObj = UserOperContentHelper.cloneValue(sendMain.getFdCounterSignDept());
        KmImissiveReg reg = null;
        boolean isSignEnd = false;// 是否加会签完成
        if (StringUtil.isNotNull(addIds)
                || StringUtil.isNotNull(deleteIds)) {
            HQLInfo hql = new HQLInfo();
            hql.setWhereBlock("fdSendMain.fdId =:fdMainId");
            hql.setParameter("fdMainId", fdSendMainId);
            KmImissiveReg kmImissiveReg = (KmImissiveReg) this.kmImissiveRegService
                    .findFirstOne(hql);
            if (kmImissiveReg == null) {
                this.updateSignerBefore(sendMain, addIds, deleteIds);// 没有报送，不发起会签
                return isSignEnd;
            }
            reg = kmImissiveReg;
        }
        if (StringUtil.isNotNull(addIds)) {// 加会签单位
            String[] addIdArr = addIds.split(";");
            for (String unitId : addIdArr) {
                KmImissiveUnit unit = (KmImissiveUnit) this.kmImissiveUnitService
                        .findByPrimaryKey(unitId);
                KmImissiveRegDetailList regDetail = this.creatRegDetail(reg,
                        unit, "");
                this.kmImissiveRegDetailListService.add(regDetail);
                sendMain.getFdCounterSignDept().add(unit);
                if (unit.getFdNature().intValue() != 0) {
                    this.kmImissiveRegDetailListService.add(regDetail);
                    KmImissiveUnit fromUnit = null;
                    // The source unit depends on the registration type. Type "2" takes the
                    // receiving unit of the receive document, and any other type takes the send-to
                    // unit of the send document.
                    if ("2".equals(reg.getFdRegType())) { // 1发文拟定，2收文处理登记
                        fromUnit = reg.getFdReceiveMain().getFdReceiveUnit();
                    } else {
                        fromUnit = reg.getFdSendMain().getFdSendtoUnit();
                    }
                    sendMain.getAuthSignReader().addAll(
                            SysUnitUtil.getUnitSecretary(fromUnit, unit));
                    String notifyType = this.getNotifyType();
                    if (StringUtil.isNotNull(notifyType)) {
                        notifyType = "todo";
                    }
                    this.send(unit, notifyType, "", "3", null, regDetail);
                }
            }
        }
        if (StringUtil.isNotNull(deleteIds)) {// 删除会签单位
            String[] deleteIdArr = deleteIds.split(";");
            for (String unitId : deleteIdArr) {
                KmImissiveUnit unit = (KmImissiveUnit) this.kmImissiveUnitService
                        .findByPrimaryKey(unitId);
                HQLInfo hql = new HQLInfo();
                hql.setWhereBlock("fdReg.fdId =:regId and fdUnit.fdId =:unitId");
                hql.setParameter("regId", reg.getFdId());
                hql.setParameter("unitId", unitId);
                KmImissiveRegDetailList detail = (KmImissiveRegDetailList) this.kmImissiveRegDetailListService
                        .findFirstOne(hql);
                if (detail != null) {
                    this.kmImissiveRegDetailListService.delete(detail);
                    sendMain.getFdCounterSignDept().remove(unit);
                    if (unit.getFdNature().intValue() != 0) {
                        // 取消待办
                        this.sysNotifyMainCoreService.getTodoProvider()
                                .removeTodo(detail,
                                        "receiveFromSend" + unitId);
                        HQLInfo receiveSql = new HQLInfo();
                        receiveSql
                                .setWhereBlock("kmImissiveReceiveMain.fdDetailId =:fdDetailId and kmImissiveReceiveMain.fdMainId =:fdMainId");
                        receiveSql.setParameter("fdDetailId", detail.getFdId());
                        receiveSql.setParameter("fdMainId", fdSendMainId);
                        KmImissiveReceiveMain receiveMain = (KmImissiveReceiveMain) this
                                .getKmImissiveReceiveMainService().findFirstOne(
                                        receiveSql);
                        // The receive document created from this detail is unlinked by clearing
                        // fdDetailId and fdMainId, and its creator is notified.
                        if (receiveMain != null) { // 解除关联并通知收文创建人
                            receiveMain.setFdDetailId(null);
                            receiveMain.setFdMainId(null);
                            this.getKmImissiveReceiveMainService()
                                    .update(receiveMain);
                            String fdNotifyType = this.getNotifyType();
                            NotifyContext notifyContext = this.sysNotifyMainCoreService
                                    .getContext(
                                            "km-imissive:sign.systemAbandan.notify");
                            // A receive document in status "20" or "10" is abandoned by the
                            // system, and the notice switches to the abandon template.
                            if (receiveMain.getDocStatus().equals("20")
                                    || receiveMain.getDocStatus().equals("10")) {
                                this.getKmImissiveReceiveMainService()
                                        .updateSystemAbandon(receiveMain);// 系统废弃收文
                                notifyContext = this.sysNotifyMainCoreService
                                        .getContext(
                                                "km-imissive:sign.systemAbandan.notifyAbandon");
                            }
                            notifyContext.setFlag(2);
                            notifyContext.setNotifyType(fdNotifyType);
                            notifyContext
                                    .setKey("reduceSingner"
                                            + receiveMain.getFdId());
                            List targets = new ArrayList();
                            targets.add(receiveMain.getDocCreator());
                            notifyContext.setNotifyTarget(targets);
                            HashMap<String, String> replaceMap = new HashMap();
                            replaceMap.put("subject",
                                    receiveMain.getDocSubject());
                            this.sysNotifyMainCoreService.send(receiveMain,
                                    notifyContext, replaceMap);
                        }

                        KmImissiveUnit fromUnit = null;
                        KmImissiveReg kmImissiveReg = detail.getFdReg();
                        if ("2".equals(kmImissiveReg.getFdRegType())) { // 1发文拟定，2收文处理登记
                            fromUnit = kmImissiveReg.getFdReceiveMain()
                                    .getFdReceiveUnit();
                        } else {
                            fromUnit = kmImissiveReg.getFdSendMain()
                                    .getFdSendtoUnit();
                        }
                        sendMain.getAuthSignReader().removeAll(
                                SysUnitUtil.getUnitSecretary(fromUnit, unit));
                    }
                }
            }
            // Completion is only checked after removals. Adding units never marks signing as
            // finished here.
            int inCount = this.getSignEndReceiveCount(sendMain);
            int outCount = 0;
            if ((inCount + outCount) >= sendMain.getSignUnitCount()) {// 减签后会签已全部完成
                this.updateAwakeSign(sendMain);
                isSignEnd = true;
            }
        }
        if (UserOperHelper.allowLogOper("updateSigner", this.getModelName())) {
            UserOperContentHelper.putUpdate(sendMain).putSimple(
                    "fdCounterSignDept", oldObj,
                    sendMain.getFdCounterSignDept());
        }
        // All changes to the unit set and the read rights are saved in one update at the end.
        super.update(sendMain);
        return isSignEnd;
    }

    /**
     * 没有报送，不发起会签
     */
    private void updateSignerBefore(KmImissiveSendMain sendMain, String addIds,
            String deleteIds) throws Exception {
        Object oldObj = UserOperContentHelper.cloneValue(sendMain
                .getFdCounterSignDept());
        if (StringUtil.isNotNull(addIds)) {// 加会签单位
            String[] addIdArr = addIds.split(";");
            for (String unitId : addIdArr) {
                KmImissiveUnit unit = (KmImissiveUnit) this.kmImissiveUnitService
                        .findByPrimaryKey(unitId);
                sendMain.getFdCounterSignDept().add(unit);
            }
        }
        if (StringUtil.isNotNull(deleteIds)) {// 删除会签单位
            String[] deleteIdArr = deleteIds.split(";");
            for (String unitId : deleteIdArr) {
                KmImissiveUnit unit = (KmImissiveUnit) this.kmImissiveUnitService
                        .findByPrimaryKey(unitId);
                sendMain.getFdCounterSignDept().remove(unit);
            }
        }
        if (UserOperHelper.allowLogOper("updateSigner", this.getModelName())) {
            UserOperContentHelper.putUpdate(sendMain).putSimple(
                    "fdCounterSignDept", oldObj,
                    sendMain.getFdCounterSignDept());
        }
        super.update(sendMain);
    }

    private void cancelTodo(KmImissiveSendMain kmImissiveSendMain)
            throws Exception {
        String fdId = kmImissiveSendMain.getFdId();
        this.sysNotifyMainCoreService.getTodoProvider().removeTodo(
                kmImissiveSendMain, "missiveSendReturn" + fdId);
    }

    @Override
    public void send(KmImissiveUnit unit, String fdNotifyType, String unitType,
            String fdDeliverType, List target,
            KmImissiveRegDetailList kmImissiveRegDetailList) throws Exception {
        NotifyContext notifyContext = this.sysNotifyMainCoreService
                .getContext("km-imissive:kmImissiveSendMain.notify4main"); // 待办
        notifyContext.setFlag(1);// Todo
        if ("copy".equals(unitType)) { // 按照发文单位类型发送
            notifyContext = this.sysNotifyMainCoreService
                    .getContext("km-imissive:kmImissiveSendMain.notify4copy");
            notifyContext.setFlag(2);// Notify
        } else if ("report".equals(unitType)) {
            notifyContext = this.sysNotifyMainCoreService
                    .getContext("km-imissive:kmImissiveSendMain.notify4report");
            notifyContext.setFlag(2);// Notify
        }
        notifyContext.setNotifyType(fdNotifyType);
        ISysOrgPersonService sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil
                .getBean("sysOrgPersonService");
        // 以发文拟稿人的名义发送待办
        KmImissiveSendMain kmImissiveSendMain = kmImissiveRegDetailList
                .getFdReg().getFdSendMain();
        SysOrgPerson sysOrgPerson = kmImissiveSendMain
                .getDocCreator();
        if (kmImissiveSendMain.getFdDrafter() != null) {
            sysOrgPerson = (SysOrgPerson) sysOrgPersonService
                    .findByPrimaryKey(kmImissiveSendMain.getFdDrafter()
                            .getFdId());
        }
        notifyContext.setDocCreator(sysOrgPerson);
        notifyContext.setKey("receiveFromSend" + unit.getFdId()); // 按接收单位区分待办，根据key值来取消待办
        List targets = new ArrayList();
        KmImissiveReg kmImissiveReg = kmImissiveRegDetailList.getFdReg();
        // An empty or null target list falls back to the secretaries of the source unit towards
        // the receiving unit.
        if ((target == null) || (target.isEmpty())) {
            KmImissiveUnit fromUnit = null;
            if ("2".equals(kmImissiveReg.getFdRegType())) { // 1发文拟定，2收文处理登记
                fromUnit = kmImissiveReg.getFdReceiveMain().getFdReceiveUnit();
            } else {
                fromUnit = kmImissiveReg.getFdSendMain().getFdSendtoUnit();
            }
            targets.addAll(SysUnitUtil.getSecretary4Notify(fromUnit, unit)); // 通知对象
        } else {
            targets.addAll(target);
        }
        notifyContext.setNotifyTarget(targets);
        HashMap<String, String> replaceMap = new HashMap();
        // The subject becomes the registration name followed by "(" + the "come" label + the label
        // for fdDeliverType + ")".
        String sourceDeliType = "("
                + ResourceUtil.getString(
                        "kmImissiveSendMain.deleverType.come", "km-imissive")
                + ResourceUtil.getString(
                        "kmImissiveSendMain.deleverType." + fdDeliverType,
                        "km-imissive") + ")";
        replaceMap.put("subject", kmImissiveReg.getFdName() + sourceDeliType); // 替换一下subject
        this.sysNotifyMainCoreService.send(kmImissiveRegDetailList, notifyContext, replaceMap);
    }

    @Override
    public String getdocNum(KmImissiveSendMain kmImissiveSendMain)
            throws Exception {
        String fdFileNo = "";
        // Generates the number with an empty number id and false as the third argument. The log
        // records it as an add when logging is allowed.
        fdFileNo = this.sysNumberFlowService.generateFlowNumberByType(kmImissiveSendMain, "", false);
        if (UserOperHelper.allowLogOper("generateNum", this.getModelName())) {
            UserOperContentHelper.putAdd(kmImissiveSendMain, new String[0]);
        }
        return fdFileNo;
    }

    @Override
    public String initdocNumByNumberId(HttpServletRequest request)
            throws Exception {
        String fdPreviewNum = "";
        String fdId = request.getParameter("fdId");
        String fdNumberId = request.getParameter("fdNumberId");
        // 年份字段
        String fdYearNo = request.getParameter("fdYearNo");

        // Caching stays on unless the parameter is exactly "false". A missing parameter counts as
        // true.
        Boolean addCache = !"false".equals(request.getParameter("addCache"));
        KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) this
                .findByPrimaryKey(fdId, KmImissiveSendMain.class, true);
        Calendar cal = Calendar.getInstance();
        int nowYear = cal.get(Calendar.YEAR);

        // 判断是否有年份
        if (StringUtil.isNotNull(fdYearNo)
                && Integer.parseInt(fdYearNo) != nowYear) {
            // 以年度重置编号流水号
            fdPreviewNum = this.initdocNumByNumberIdWithYear(kmImissiveSendMain,
                    fdNumberId, fdYearNo);

        } else {

            // Only a year other than the current one takes the year-reset path, and that path
            // ignores addCache. A missing year or the current year uses the normal generator. A
            // non-numeric fdYearNo throws NumberFormatException.
            fdPreviewNum = this.initdocNumByNumberIdInner(kmImissiveSendMain,
                    fdNumberId, addCache);
        }

        return fdPreviewNum;
    }

    /**
     * 按指定年份生成编号
     */
    private String initdocNumByNumberIdWithYear(KmImissiveSendMain kmImissiveSendMain,
            String fdNumberId, String fdYearNo) throws Exception {
        String fdDocNum = "";
        String uniqueNum = "";
        String fdFlowNo = "0";
        uniqueNum = this.sysNumberFlowService.generateFlowNumberByTypeWithYear(
                kmImissiveSendMain, fdNumberId, false, fdYearNo);
        // The service returns "virtualNum#numLen#flowId". Fewer than three "#"-separated parts
        // throws ArrayIndexOutOfBoundsException.
        String[] uniqueNumArr = uniqueNum.split("#");
        String fdVirtualNum = uniqueNumArr[0];
        String fdNumLen = uniqueNumArr[1];
        String fdFlowId = uniqueNumArr[2];

        Calendar cal = Calendar.getInstance();
        int nowYear = cal.get(Calendar.YEAR);
        Calendar startCal = Calendar.getInstance();
        // The window runs from Jan 1 00:00:00 to Dec 31 23:59:59 of fdYearNo, and the queries
        // compare with strict > and <. The milliseconds keep the current clock value.
        startCal.set(Integer.parseInt(fdYearNo), 0, 1, 0, 0, 0);
        Calendar endCal = Calendar.getInstance();
        endCal.set(Integer.parseInt(fdYearNo), 11, 31, 23, 59, 59);
        String hql = "";
        String hql2 = "";
        // For a past year, documents without fdYearNo are matched by creation time and documents
        // with fdYearNo by number creation time. The larger flow number of the two wins. For
        // example, 12 and 7 give 12, and the next number is 13.
        if (Integer.parseInt(fdYearNo) < nowYear) {// 往年：取两类文档中较大的流水号
            // 未填年份的文档，按创建时间取最大流水号
            hql = "select max(kmImissiveSendMain.fdFlowNo) from com.selnotix.kmss.km.imissive.model.KmImissiveSendMain kmImissiveSendMain where  kmImissiveSendMain.fdFlowNo is not null and kmImissiveSendMain.fdNumberMainId=:fdNumberMainId and kmImissiveSendMain.docStatus != '00' and kmImissiveSendMain.docCreateTime>:startDate and  kmImissiveSendMain.docCreateTime<:endDate and kmImissiveSendMain.fdYearNo is null";
            // 已填年份的文档，按编号生成时间取最大流水号
            hql2 = "select max(kmImissiveSendMain.fdFlowNo) from com.selnotix.kmss.km.imissive.model.KmImissiveSendMain kmImissiveSendMain where  kmImissiveSendMain.fdFlowNo is not null and kmImissiveSendMain.fdNumberMainId=:fdNumberMainId and kmImissiveSendMain.docStatus != '00' and kmImissiveSendMain.fdNoCreateTime>:startDate and  kmImissiveSendMain.fdNoCreateTime<:endDate and kmImissiveSendMain.fdYearNo is not null";

            Query query1 = this.getBaseDao().getHibernateSession()
                    .createQuery(hql);
            query1.setString("fdNumberMainId", fdFlowId);
            query1.setDate("startDate", startCal.getTime());
            query1.setDate("endDate", endCal.getTime());
            List rtnList = query1.list();

            Query query2 = this.getBaseDao().getHibernateSession()
                    .createQuery(hql2);
            query2.setString("fdNumberMainId", fdFlowId);
            query2.setDate("startDate", startCal.getTime());
            query2.setDate("endDate", endCal.getTime());
            List rtnList2 = query2.list();
            String tempFlowNo1 = null;
            String tempFlowNo2 = null;
            if (rtnList.size() > 0) {
                tempFlowNo1 = (String) rtnList.get(0);
            }
            if (rtnList2.size() > 0) {
                tempFlowNo2 = (String) rtnList2.get(0);
            }

            // The two maxima are compared as integers, and on a tie the second one is kept. If
            // only one query found a value, that value is used. If neither did, fdFlowNo stays
            // "0".
            if (tempFlowNo1 != null && tempFlowNo2 != null) {
                fdFlowNo = Integer.parseInt(tempFlowNo1) > Integer
                        .parseInt(tempFlowNo2) ? tempFlowNo1 : tempFlowNo2;
            } else {
                if (tempFlowNo1 != null) {
                    fdFlowNo = tempFlowNo1;
                }
                if (tempFlowNo2 != null) {
                    fdFlowNo = tempFlowNo2;
                }
            }

        } else {
            // 其余年份：按编号生成时间取最大流水号
            hql = "select max(kmImissiveSendMain.fdFlowNo) from com.selnotix.kmss.km.imissive.model.KmImissiveSendMain kmImissiveSendMain where  kmImissiveSendMain.fdFlowNo is not null and kmImissiveSendMain.fdNumberMainId=:fdNumberMainId and kmImissiveSendMain.docStatus != '00' and kmImissiveSendMain.fdNoCreateTime>:startDate and  kmImissiveSendMain.fdNoCreateTime<:endDate";
            Query query1 = this.getBaseDao().getHibernateSession()
                    .createQuery(hql);
            query1.setString("fdNumberMainId", fdFlowId);
            query1.setDate("startDate", startCal.getTime());
            query1.setDate("endDate", endCal.getTime());
            List rtnList = query1.list();
            if (rtnList.size() > 0) {
                fdFlowNo = (String) rtnList.get(0);
            }
        }
        // A null maximum, which can come from the current-year query when no row matches, restarts
        // numbering at 1. Otherwise the maximum is incremented, so "0" gives 1 and "12" gives 13.
        int xx = fdFlowNo != null ? (Integer.parseInt(fdFlowNo) + 1) : 1;
        fdFlowNo = xx + "";
        // When the service gives a length, the flow number is passed through getLenNum with
        // fdNumLen.
        if (StringUtil.isNotNull(fdNumLen)) {
            fdFlowNo = getLenNum(Integer.parseInt(fdNumLen), fdFlowNo);
        }

        // The three-part string is rebuilt with the new flow number. Callers receive this
        // "#"-joined form, not the formatted fdDocNum.
        uniqueNum = fdVirtualNum + "#" + fdFlowNo + "#" + fdFlowId;
        fdDocNum = ImissiveUtil.formatNumber(uniqueNum);

        String fdDocId = "";
        // When the document is not found, uniqueness is checked with an empty document id.
        if (kmImissiveSendMain != null) {
            fdDocId = kmImissiveSendMain.getFdId();
        }
        // Up to 100 candidates are checked against existing document numbers. The first is the one
        // derived from the year's maximum; each retry asks the number service again for the same
        // year. A warning is logged from the second duplicate onward. If no free number turns up,
        // a RuntimeException is thrown.
        int i = 0;
        do {
            if (this.checkUniqueNum(fdDocId, "", fdDocNum)) {
                return uniqueNum;
            }
            i++;
            if (i > 1) {
                logger.warn("编号重复：number:" + fdDocNum);
            }
            uniqueNum = this.sysNumberFlowService.generateFlowNumberByTypeWithYear(
                    kmImissiveSendMain, fdNumberId, false, fdYearNo);
            fdDocNum = ImissiveUtil.formatNumber(uniqueNum);
        } while (i < 100);
        throw new RuntimeException();
    }

    /**
     * Always generates with caching on.
     */
    @Override
    public String initdocNumByNumberId(KmImissiveSendMain kmImissiveSendMain,
            String fdNumberId) throws Exception {
        return this.initdocNumByNumberIdInner(kmImissiveSendMain, fdNumberId,
                true);
    }

}
