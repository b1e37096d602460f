package com.selnotix.kmss.km.imissive.service.spring;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveReturnOpinion;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReturnOpinionService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.util.KmImissiveConfigUtil;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.authentication.user.UserAuthInfo;
import com.selnotix.kmss.sys.authorization.service.ISysAuthRoleService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.recycle.util.SysRecycleUtil;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.springframework.context.ApplicationListener;

public class KmImissiveSendMainServiceImp extends KmImissiveMainServiceImp
        implements IKmImissiveSendMainService, ApplicationListener, IFileDataService, IArchFileDataService,
        IArchAutoFileDataService {
    private IKmImissiveRegService kmImissiveRegService;

    private IKmImissiveRegDetailListService kmImissiveRegDetailListService;

    private IKmImissiveReturnOpinionService kmImissiveReturnOpinionService;

    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        String modelClassName = ModelUtil.getModelClassName(modelObj);
        // Dependent records are removed only when soft delete is off for this model class.
        if (!SysRecycleUtil.isEnableSoftDelete(modelClassName)) {
            KmImissiveSendMain main = (KmImissiveSendMain) modelObj;
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("kmImissiveReg.fdSendMain.fdId = :fdId");
            hqlInfo.setParameter("fdId", modelObj.getFdId());
            List<KmImissiveReg> kmImissiveRegList = kmImissiveRegService.findList(hqlInfo);
            for (KmImissiveReg kmImissiveReg : kmImissiveRegList) {
                for (KmImissiveRegDetailList kmImissiveRegDetailList : kmImissiveReg.getFdDetailList()) {
                    sysNotifyMainCoreService.getTodoProvider().remove(kmImissiveRegDetailList,
                            "receiveFromSend" + kmImissiveRegDetailList.getFdUnit().getFdId());
                }
                kmImissiveRegService.delete(kmImissiveReg.getFdId());
            }
            HQLInfo hqlInfo1 = new HQLInfo();
            hqlInfo1.setWhereBlock("kmImissiveReturnOpinion.fdImissiveId = :fdId");
            hqlInfo1.setParameter("fdId", modelObj.getFdId());
            List<KmImissiveReturnOpinion> kmImissiveReturnOpinionList = kmImissiveReturnOpinionService
                    .findList(hqlInfo1);
            for (KmImissiveReturnOpinion kmImissiveReturnOpinion : kmImissiveReturnOpinionList) {
                kmImissiveReturnOpinionService.delete(kmImissiveReturnOpinion.getFdId());
            }
            // 删除跟踪
            HQLInfo hqlInfo2 = new HQLInfo();
            hqlInfo2.setWhereBlock("kmImissiveAttTrack.fdMainId = :fdId");
            hqlInfo2.setParameter("fdId", modelObj.getFdId());
            List<KmImissiveAttTrack> kmImissiveAttTrackList = getKmImissiveAttTrackService().findList(hqlInfo2);
            for (KmImissiveAttTrack kmImissiveAttTrack : kmImissiveAttTrackList) {
                kmImissiveAttTrackService.delete(kmImissiveAttTrack.getFdId());
            }
            // 签发表单
            getBaseDao().getHibernateSession()
                    .createNativeQuery("delete from km_imissive_signature where DocumentID = ?")
                    .setString(0, modelObj.getFdId()).executeUpdate();
            freedMeetingDoc(main);
            deleteTopic(main);
            // 删除附件
            getSysAttMainService().delete(main, "");
        }
        // super.delete runs in both cases. With soft delete enabled for this model class, the
        // registrations, opinions, tracks, signature rows, meeting and topic links and attachments
        // are left in place.
        super.delete(modelObj);
    }

    @Override
    public void updateAdvice(KmImissiveSendMain kmImissiveSendMain) throws Exception {

    }

    public void sendInfoToMissive(KmImissiveSendMain kmImissiveSendMain) throws Exception {
        if (kmImissiveSendMain.getFdSendtoUnit() != null) {
            KmImissiveUnit kmImissiveUnit = kmImissiveSendMain.getFdSendtoUnit();
            if (kmImissiveUnit.getFdSecretary() != null && kmImissiveUnit.getFdSecretary().size() > 0) {
                NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-imissive:kmImissive.tree.title");
                notifyContext.setKey("kmImissive.tree.title");
                notifyContext.setNotifyType("todo");
                notifyContext.setFlag(2);
                // 設置通知主題
                notifyContext.setSubject(
                        ResourceUtil.getString("kmImissiveSendMain.please.handout.document", "km-imissive"));
                // The secretaries are copied into a new list so the notify target is separate from
                // the unit's own collection.
                List<SysOrgElement> targets = new ArrayList<>();
                targets.addAll(kmImissiveUnit.getFdSecretary());
                notifyContext.setNotifyTarget(targets);
                HashMap<String, Object> replaceMap = new HashMap<String, Object>();
                // "handout.subject" is replaced in the notification text with the document
                // subject.
                replaceMap.put("handout.subject", kmImissiveSendMain.getDocSubject());
                sysNotifyMainCoreService.send(kmImissiveSendMain, notifyContext, replaceMap);
            }
        }
    }

    /**
     * Checks whether the workflow engine class is on the classpath. Throwable is caught so linkage
     * errors also count as absent. The check is repeated on every call.
     */
    private boolean isWf() {
        try {
            Class.forName("com.selnotix.kmss.sys.workflow.engine.spi.model.SysWfProcess");
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * Returns the handler of the approval record with the highest id for the process, or null when
     * none matches. The query differs by which workflow engine is present.
     */
    private SysOrgElement getSignature(String processId) throws Exception {

        HQLInfo hqlInfo = new HQLInfo();
        if (!isWf()) {
            hqlInfo.setSelectBlock("lbpmAuditNote.fdHandler");
            hqlInfo.setModelName("com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote");
            hqlInfo.setWhereBlock(
                    "lbpmAuditNote.fdActionKey in (:fdActionKey) and lbpmAuditNote.fdProcess.fdId = :prcessId");
            // Only drafter submit, handler pass and admin pass records count as a signature.
            List<String> fdActionKeys = new ArrayList<String>();
            fdActionKeys.add("drafter_submit");
            fdActionKeys.add("handler_pass");
            fdActionKeys.add("admin_pass");
            hqlInfo.setParameter("fdActionKey", fdActionKeys);
            hqlInfo.setParameter("prcessId", processId);
            hqlInfo.setOrderBy("lbpmAuditNote.fdId desc");
        }
        else{
            StringBuffer sb = new StringBuffer();
            hqlInfo.setSelectBlock("workitem.fdHandler");
            hqlInfo.setModelName("com.selnotix.kmss.sys.workflow.engine.spi.model.SysWfProcess");
            sb.append("left join sysWfProcess.fdWfHistoryNodes node ");
            sb.append("left join node.fdWfHistoryWorkitems workitem ");
            hqlInfo.setJoinBlock(sb.toString());
            String where = "";
            where += "workitem.fdActionId in (201,101,106,301)";
            where += " and node.fdNodeType <> 'oaSendNode'";
            where += " and sysWfProcess.fdId = :prcessId";
            hqlInfo.setParameter("prcessId", processId);
            hqlInfo.setWhereBlock(where);
            hqlInfo.setOrderBy("workitem.fdId desc");
        }

        // Only the first row is fetched, so ordering by fdId desc picks a single record.
        hqlInfo.setPageNo(1);
        hqlInfo.setRowSize(1);
        hqlInfo.setGetCount(false);
        IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
        Page page = baseDao.findPage(hqlInfo);
        if (page.getTotalrows() > 0)
            return ((SysOrgElement) page.getList().get(0));
        return null;
    }

    private ISysAuthRoleService roleService;

    public void setRoleService(ISysAuthRoleService roleService) {
        this.roleService = roleService;
    }

    /**
     * 设置文件权限信息
     *
     */
    private void setAttAuth(KmImissiveSendMain kmImissiveSendMain, KmImissiveReg kmImissiveReg) {
        // 文件防扩散，下载等传下去
        kmImissiveReg.setAuthAttNodownload(kmImissiveSendMain.getAuthAttNodownload());
        kmImissiveReg.setAuthAttNocopy(kmImissiveSendMain.getAuthAttNocopy());
        kmImissiveReg.setAuthAttNoprint(kmImissiveSendMain.getAuthAttNoprint());

        // The permission lists must not be null. An empty source list leaves the registration's
        // list unchanged.
        if (!kmImissiveSendMain.getAuthAttDownloads().isEmpty()) {
            // A new list is built so the registration does not share a collection instance with
            // the send document.
            List attDownloads = new ArrayList();
            attDownloads.addAll(kmImissiveSendMain.getAuthAttDownloads());
            kmImissiveReg.setAuthAttDownloads(attDownloads);
        }
        if (!kmImissiveSendMain.getAuthAttCopys().isEmpty()) {
            List attCopys = new ArrayList();
            attCopys.addAll(kmImissiveSendMain.getAuthAttCopys());
            kmImissiveReg.setAuthAttCopys(attCopys);
        }
        if (!kmImissiveSendMain.getAuthAttPrints().isEmpty()) {
            List attPrints = new ArrayList();
            attPrints.addAll(kmImissiveSendMain.getAuthAttPrints());
            kmImissiveReg.setAuthAttPrints(attPrints);
        }

    }

    /**
     * Builds the main, copy and report unit lists from the chosen unit categories and the directly
     * chosen units. It then saves one registration with its details.
     */
    public void updateDeliverAuto(KmImissiveSendMain kmImissiveSendMain) throws Exception {
        List auhtDistributeReader = kmImissiveSendMain.getAuthDistributeReader();
        List auhtReportReader = kmImissiveSendMain.getAuthReportReader();
        List<KmImissiveUnit> mainUnitList = new ArrayList<KmImissiveUnit>();
        List<KmImissiveUnit> copyUnitList = new ArrayList<KmImissiveUnit>();
        List<KmImissiveUnit> reportUnitList = new ArrayList<KmImissiveUnit>();
        kmImissiveSendMain.getFdMissiveMainto();
        kmImissiveSendMain.getFdMissiveCopyto();
        kmImissiveSendMain.getFdMissiveReportto();
        String fdNotifyType = getNotifyType();
        String gmainIds = "";
        String gcopyIds = "";
        String greportIds = "";
        UserAuthInfo userAuthInfo = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService"))
                .getOrgsUserAuthInfo(kmImissiveSendMain.getFdDrafter());
        if (kmImissiveSendMain.getFdMissiveMaintoGroup().size() > 0) {
            for (int i = 0; i < kmImissiveSendMain.getFdMissiveMaintoGroup().size(); i++) {
                KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) (kmImissiveSendMain
                        .getFdMissiveMaintoGroup().get(i));
                gmainIds += kmImissiveUnitCategory.getFdId() + ";";
            }
            // Category ids are joined as "id1;id2;". The target list is passed in so category
            // units and direct picks end in one list.
            addReg4Cate(gmainIds, null, mainUnitList, fdNotifyType, kmImissiveSendMain.getFdMissiveType(),
                    userAuthInfo);
        }
        if (kmImissiveSendMain.getFdMissiveMainto().size() > 0) {
            for (int i = 0; i < kmImissiveSendMain.getFdMissiveMainto().size(); i++) {
                KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) (kmImissiveSendMain.getFdMissiveMainto().get(i));
                // Direct picks are added after the categories and skipped when already present,
                // using KmImissiveUnit.equals.
                if (!mainUnitList.contains(kmImissiveUnit)) {
                    mainUnitList.add(kmImissiveUnit);
                }
            }
        }
        if (kmImissiveSendMain.getFdMissiveCopytoGroup().size() > 0) {
            for (int i = 0; i < kmImissiveSendMain.getFdMissiveCopytoGroup().size(); i++) {
                KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) (kmImissiveSendMain
                        .getFdMissiveCopytoGroup().get(i));
                gcopyIds += kmImissiveUnitCategory.getFdId() + ";";
            }
            addReg4Cate(gcopyIds, null, copyUnitList, fdNotifyType, kmImissiveSendMain.getFdMissiveType(),
                    userAuthInfo);
        }
        if (kmImissiveSendMain.getFdMissiveCopyto().size() > 0) {
            for (int i = 0; i < kmImissiveSendMain.getFdMissiveCopyto().size(); i++) {
                KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) (kmImissiveSendMain.getFdMissiveCopyto().get(i));
                if (!copyUnitList.contains(kmImissiveUnit)) {
                    copyUnitList.add(kmImissiveUnit);
                }
            }
        }
        if (kmImissiveSendMain.getFdMissiveReporttoGroup().size() > 0) {
            for (int i = 0; i < kmImissiveSendMain.getFdMissiveReporttoGroup().size(); i++) {
                KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) (kmImissiveSendMain
                        .getFdMissiveReporttoGroup().get(i));
                greportIds += kmImissiveUnitCategory.getFdId() + ";";
            }
            addReg4Cate(greportIds, null, reportUnitList, fdNotifyType, kmImissiveSendMain.getFdMissiveType(),
                    userAuthInfo);
        }
        if (kmImissiveSendMain.getFdMissiveReportto().size() > 0) {
            for (int i = 0; i < kmImissiveSendMain.getFdMissiveReportto().size(); i++) {
                KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) (kmImissiveSendMain.getFdMissiveReportto().get(i));
                if (!reportUnitList.contains(kmImissiveUnit)) {
                    reportUnitList.add(kmImissiveUnit);
                }
            }
        }
        // A single registration covers all three lists. When every list is empty, nothing is saved
        // and no distributer or reporter is recorded.
        if (mainUnitList.size() > 0 || copyUnitList.size() > 0 || reportUnitList.size() > 0) {
            KmImissiveReg kmImissiveReg = new KmImissiveReg();
            kmImissiveReg.setFdReadReviewOpinion(KmImissiveConfigUtil.getReadOpinion());
            kmImissiveReg.setFdReadSendOpinion(KmImissiveConfigUtil.getDeliverOpinion());
            kmImissiveReg.setFdAttAuthFlag(KmImissiveConfigUtil.getAttAuthFlag());
            kmImissiveReg.setFdName(kmImissiveSendMain.getDocSubject());
            kmImissiveReg.setFdNo(kmImissiveSendMain.getFdDocNum());
            kmImissiveReg.setFdLink(ModelUtil.getModelUrl(kmImissiveSendMain));
            kmImissiveReg.setDocCreator(kmImissiveSendMain.getDocCreator());
            kmImissiveReg.setDocCreateTime(new Date());
            kmImissiveReg.setFdDeliverType(kmImissiveSendMain.getFdMissiveType());
            kmImissiveReg.setFdSendMain(kmImissiveSendMain);
            kmImissiveReg.setFdRegType("1");
            addRegAtt(kmImissiveSendMain, kmImissiveReg, "", "", true);
            setAttAuth(kmImissiveSendMain, kmImissiveReg);
            // The registration is saved before any detail is created, since every detail is built
            // against it.
            kmImissiveRegService.add(kmImissiveReg);
            JSONArray unitArr = new JSONArray();
            // Lists are deduplicated only within themselves, so a unit in both the main and copy
            // lists gets two details.
            addDetail(mainUnitList, kmImissiveSendMain.getFdMissiveType(), "main", auhtDistributeReader,
                    auhtReportReader, kmImissiveReg, fdNotifyType, unitArr);
            addDetail(copyUnitList, kmImissiveSendMain.getFdMissiveType(), "copy", auhtDistributeReader,
                    auhtReportReader, kmImissiveReg, fdNotifyType, unitArr);
            addDetail(reportUnitList, kmImissiveSendMain.getFdMissiveType(), "report", auhtDistributeReader,
                    auhtReportReader, kmImissiveReg, fdNotifyType, unitArr);
            // Missive type "1" records the current user as distributer, and "2" as reporter. Other
            // types record neither.
            if ("1".equals(kmImissiveSendMain.getFdMissiveType())) {
                kmImissiveSendMain.setFdDistributer(UserUtil.getUser());
                kmImissiveSendMain.setFdDistributeTime(new Date());
            }
            if ("2".equals(kmImissiveSendMain.getFdMissiveType())) {
                kmImissiveSendMain.setFdReporter(UserUtil.getUser());
                kmImissiveSendMain.setFdReportTime(new Date());
            }
            // 增加发文签收
            if (!unitArr.isEmpty() && unitArr.size() > 0) {
                addRegQu(kmImissiveReg, unitArr, "1");
            }

        }
    }

    /**
     * Adds one registration detail per unit in the given list. unitType ("main", "copy" or
     * "report") is stored on each detail and passed to send.
     */
    public void addDetail(List<KmImissiveUnit> uintList, String fdMissiveType, String unitType,
            List auhtDistributeReader, List auhtReportReader, KmImissiveReg kmImissiveReg, String fdNotifyType,
            JSONArray unitArr) throws Exception {
        for (KmImissiveUnit kmImissiveUnit : uintList) {
            // fdNature must not be null, because this comparison unboxes it. Nature 1 gets a
            // detail and a notification through send. Any other nature gets only a detail row, and
            // nature 2 is also listed in unitArr.
            if (kmImissiveUnit.getFdNature() == 1) {// 内部机构
                KmImissiveRegDetailList detailObj = creatRegDetail(kmImissiveReg, kmImissiveUnit, unitType);
                kmImissiveRegDetailListService.add(detailObj);
                send(kmImissiveUnit, fdNotifyType, unitType, fdMissiveType, null, detailObj);
            } else {// 外部机构
                KmImissiveRegDetailList detailObj = creatRegDetail(kmImissiveReg, kmImissiveUnit, unitType);
                kmImissiveRegDetailListService.add(detailObj);
                if (kmImissiveUnit.getFdNature() != null && kmImissiveUnit.getFdNature() == 2) {
                    JSONObject unitObj = new JSONObject();
                    unitObj.put("fdCode", kmImissiveUnit.getFdCode());
                    unitObj.put("fdName", kmImissiveUnit.getFdName());
                    unitObj.put("fdDesc", kmImissiveUnit.getFdContent());
                    // fdBizId is the detail's id, so the detail must be added before this line
                    // reads it.
                    unitObj.put("fdBizId", detailObj.getFdId());
                    unitObj.put("fdType", unitType);
                    unitObj.put("fdCenterCode", kmImissiveUnit.getFdCenterCode());
                    unitObj.put("fdAbsoluteCode", kmImissiveUnit.getFdAbsoluteCode());
                    unitArr.add(unitObj);
                }
            }

        }
    }

    /**
     * Picks the PDF conversion path from the configured type "1" to "5". Any other value,
     * including null, adds no PDF.
     */
    private void addDeliverPdfByConfig(KmImissiveSendMain kmImissiveSendMain, KmImissiveReg kmImissiveReg,
            SysAttMain att) throws Exception {
        String pdfType = KmImissiveConfigUtil.getPdfTypeConfig();
        if ("1".equals(pdfType)) {
            addDeliverPdf(kmImissiveReg, kmImissiveSendMain, att);
        } else if ("2".equals(pdfType)) {// wps web
            addDeliverWpsPdf(kmImissiveReg, kmImissiveSendMain, att);
        } else if ("3".equals(pdfType)) {
            addDeliverWpsCenterPdf(kmImissiveReg, kmImissiveSendMain, att);
        } else if ("4".equals(pdfType)) {
            addDeliverDianJuPdf(kmImissiveReg, kmImissiveSendMain, att);
        } else if ("5".equals(pdfType)) {
            addDeliverFoxitPdf(kmImissiveReg, kmImissiveSendMain, att);
        }
    }

}
