package com.selnotix.kmss.km.supervise.service.spring;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMainFinish;
import com.selnotix.kmss.km.supervise.model.KmSuperviseParamConfig;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseDynamicService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainFinishService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.util.CycleDateUtil;
import com.selnotix.kmss.km.supervise.util.KmSuperviseUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.ApplicationListener;

public class KmSuperviseMainServiceImp extends ExtendDataServiceImp implements IKmSuperviseMainService, ApplicationListener {

    /**
     * 按反馈周期汇总当前用户在某个任务上的反馈情况：current 当前周期，notBack 未反馈，delayNotBack 超期未反馈
     */
    private Map<String, JSONObject> getBackDataMaps(KmSuperviseMain main, KmSuperviseTask task, Locale locale,
            String fdStatus, String isDelay, String feedbackEnable) throws Exception {
        Map<String, JSONObject> maps = new HashMap<String, JSONObject>();
        long current = DateUtil.getDateNumber(new Date());
        String backType = main.getFdBackType();
        Date startTime = task.getFdPlanStartTime();
        Date endTime = task.getFdPlanEndTime();
        SysOrgPerson fdSponsor = task.getFdSponsor();
        SysOrgPerson user = UserUtil.getUser();
        Calendar earlyBackDay = KmSuperviseUtil.getEarlyBackDay(startTime, endTime, backType);
        List<Calendar> backDays = CycleDateUtil.getBackdays(startTime, endTime, backType);
        int count = 0;
        for (Calendar backDay : backDays) {
            long backTime = DateUtil.getDateNumber(backDay.getTime());
            long earlyBackTime = DateUtil.getDateNumber(earlyBackDay.getTime());
            // Only cycles up to the earliest back day are considered, and later cycles are
            // skipped. Dates are compared as DateUtil.getDateNumber values.
            if (backTime <= earlyBackTime) {
                JSONObject obj = new JSONObject();
                obj.put("href", "/km/supervise/km_supervise_main/kmSuperviseMain.do?method=view&fdId=" + main.getFdId());
                obj.put("docSubject", main.getDocSubject());
                obj.put("docStatus", main.getDocStatus());
                obj.put("backDay", DateUtil.convertDateToString(backDay.getTime(), "date", locale));
                obj.put("fdSponsor", fdSponsor == null ? "" : fdSponsor.getFdName());
                obj.put("fdStage", task.getDocSubject());
                obj.put("feedbackEnable", feedbackEnable);
                long back = DateUtil.getDateNumber(backDay.getTime());
                String fdPeriodId = CycleDateUtil.getPeriodId(backType, backDay);
                boolean isBack = getKmSuperviseBackService().isBack(user.getFdId(), task.getFdId(), fdPeriodId);
                // 1 已反馈，0 未反馈，-1 超期未反馈
                if (isBack) {
                    obj.put("status", "1");
                } else if (back >= current) {
                    // When the main record's fdStatus is "30", a pending future cycle is reported
                    // as -1 instead of 0.
                    if ("30".equals(main.getFdStatus())) {
                        obj.put("status", "-1");
                    } else {
                        obj.put("status", "0");
                    }
                } else {
                    obj.put("status", "-1");
                }
                if (backTime == earlyBackTime) {
                    if (StringUtil.isNull(fdStatus)) {
                        // Holds how many cycles were counted as -1 before the earliest back day
                        // was reached. The current cycle is not included, because count is raised
                        // further down.
                        obj.put("dealyCount", count);
                    }
                    // With isDelay "true", current is filled only while that cycle is still
                    // unanswered.
                    if ("true".equals(isDelay)) {
                        if (!isBack) {
                            maps.put("current", obj);
                        }
                    } else {
                        maps.put("current", obj);
                    }
                }
                String status = (String) obj.get("status");
                if ("0".equals(status)) {
                    // When several cycles are pending, the last one visited wins.
                    maps.put("notBack", obj);
                } else if ("-1".equals(status)) {
                    count++;
                    if (!maps.containsKey("delayNotBack")) {
                        // The first overdue object is kept and later overdue dates are appended to
                        // its backDay. That object can also be the one stored under current, so
                        // current's backDay grows too. Two overdue cycles with dates A and B give
                        // "A、B".
                        maps.put("delayNotBack", obj);
                    } else {
                        // 多个超期周期的反馈日期合并显示
                        JSONObject delayObj = maps.get("delayNotBack");
                        String delayBackDay = (String) delayObj.get("backDay");
                        String backDayStr = (String) obj.get("backDay");
                        delayObj.put("backDay", delayBackDay + "\u3001" + backDayStr);
                        maps.put("delayNotBack", delayObj);
                    }
                }
            }
        }
        return maps;
    }

    @Override
    public JSONArray getNormalCount() throws Exception {
        JSONArray rtnArray = new JSONArray();
        JSONObject chargeObj = new JSONObject();
        List<KmSuperviseMain> myChargeList = findMyCharge();
        chargeObj.put("desc", "\u6211\u8d1f\u8d23\u7684");
        chargeObj.put("fdType", "myCharge");
        chargeObj.put("allCount", myChargeList.size());
        chargeObj.put("soonDelayCount", getSoonDelay(myChargeList).size());
        chargeObj.put("delayCount", getDelay(myChargeList).size());
        rtnArray.add(chargeObj);

        JSONObject undertakeObj = new JSONObject();
        List<KmSuperviseMain> myUndertakeList = findMyUndertake();
        undertakeObj.put("desc", "\u6211\u627f\u529e\u7684");
        undertakeObj.put("fdType", "myUndertake");
        int[] count = getUndertakeCount(myUndertakeList);
        // The undertake and sup arrays hold [0] unanswered and [1] overdue. They are written under
        // the same keys as myCharge so every entry has one JSON shape.
        undertakeObj.put("soonDelayCount", count[0]);
        undertakeObj.put("delayCount", count[1]);
        undertakeObj.put("allCount", count[2]);
        rtnArray.add(undertakeObj);

        JSONObject supObj = new JSONObject();
        List<KmSuperviseMain> mySupList = findMySup();
        supObj.put("desc", "\u6211\u534f\u529e\u7684");
        supObj.put("fdType", "mySup");
        int[] supCount = getSupCount(mySupList);
        supObj.put("soonDelayCount", supCount[0]);
        supObj.put("delayCount", supCount[1]);
        supObj.put("allCount", supCount[2]);
        rtnArray.add(supObj);
        return rtnArray;
    }

    @Override
    public JSONArray getSuperviseMobileIndexNew(HttpServletRequest request) throws Exception {
        request.getLocale();
        JSONArray ja = new JSONArray();
        JSONObject json = null;
        HQLInfo info = null;
        List list = null;
        UserUtil.getKMSSUser().getPerson().getFdId();
        int auditCount = 0;

        // 待审批
        json = new JSONObject();
        json.put("name", "audit");
        info = new HQLInfo();
        String whereBlock = KmSuperviseUtil.bulidMyApprovalByMobile("approval");
        info.setWhereBlock(whereBlock);
        info.setSelectBlock("count(*)");
        list = ((IKmSuperviseDynamicService) SpringBeanUtil.getBean("kmSuperviseDynamicService")).findList(info);
        // The count(*) query yields one row holding a Long.
        auditCount = (int) (auditCount + (Long) list.get(0));
        json.put("count", String.valueOf(auditCount));
        ja.add(json);

        json = new JSONObject();
        json.put("name", "myManage");
        List<KmSuperviseMain> myManage = findMyManage();
        List<KmSuperviseMain> delayManage = getDelay(myManage);
        List<KmSuperviseMain> soonDelayManage = getSoonDelay(myManage);
        if (myManage != null && myManage.size() > 0) {
            // The counts come from the same list the null check tests. The else branch repeats the
            // same label with zeros.
            json.put("count", soonDelayManage.size() + "\u6761\u5373\u5c06\u8d85\u671f\uff0c" + delayManage.size()
                    + "\u6761\u5df2\u7ecf\u8d85\u671f");
        } else {
            json.put("count", "0\u6761\u5373\u5c06\u8d85\u671f\uff0c0\u6761\u5df2\u7ecf\u8d85\u671f");
        }
        ja.add(json);

        json = new JSONObject();
        json.put("name", "myCharge");
        List<KmSuperviseMain> myCharge = findMyCharge();
        List<KmSuperviseMain> delayCharge = getDelay(myCharge);
        List<KmSuperviseMain> soonDelayCharge = getSoonDelay(myCharge);
        if (myCharge != null && myCharge.size() > 0) {
            json.put("count", soonDelayCharge.size() + "\u6761\u5373\u5c06\u8d85\u671f\uff0c" + delayCharge.size()
                    + "\u6761\u5df2\u7ecf\u8d85\u671f");
        } else {
            json.put("count", "0\u6761\u5373\u5c06\u8d85\u671f\uff0c0\u6761\u5df2\u7ecf\u8d85\u671f");
        }
        ja.add(json);

        json = new JSONObject();
        json.put("name", "myUndertake");
        List<KmSuperviseMain> myUndertake = findMyUndertake();
        if (myUndertake != null && myUndertake.size() > 0) {
            int[] count = getUndertakeCount(myUndertake);
            json.put("count", count[0] + "\u6761\u672a\u53cd\u9988\uff0c" + count[1]
                    + "\u6761\u8d85\u671f\u672a\u53cd\u9988");
        } else {
            json.put("count", "0\u6761\u672a\u53cd\u9988\uff0c0\u6761\u8d85\u671f\u672a\u53cd\u9988");
        }
        ja.add(json);

        json = new JSONObject();
        json.put("name", "mySup");
        List<KmSuperviseMain> mySup = findMySup();
        if (mySup != null && mySup.size() > 0) {
            int[] count = getSupCount(mySup);
            json.put("count", count[0] + "\u6761\u672a\u53cd\u9988\uff0c" + count[1]
                    + "\u6761\u8d85\u671f\u672a\u53cd\u9988");
        } else {
            json.put("count", "0\u6761\u672a\u53cd\u9988\uff0c0\u6761\u8d85\u671f\u672a\u53cd\u9988");
        }
        ja.add(json);

        json = new JSONObject();
        json.put("name", "myLiXiang");
        List<KmSuperviseMain> myCreate = findMyCreate();
        int count = 0;
        if (myCreate != null && myCreate.size() > 0) {
            // "In progress" is the sum of the normal, soon-overdue and overdue subsets of the
            // created list.
            count += getNormal(myCreate).size();
            count += getSoonDelay(myCreate).size();
            count += getDelay(myCreate).size();
            json.put("count", count + "\u6761\u8fdb\u884c\u4e2d");
        } else {
            json.put("count", "0\u6761\u8fdb\u884c\u4e2d");
        }
        ja.add(json);

        json = new JSONObject();
        json.put("name", "myConcern");
        List<KmSuperviseMain> myConcern = findMyConcern();
        int count1 = 0;
        if (myConcern != null && myConcern.size() > 0) {
            // Same sum as myLiXiang, taken over the followed list.
            count1 += getNormal(myConcern).size();
            count1 += getSoonDelay(myConcern).size();
            count1 += getDelay(myConcern).size();
            json.put("count", count1 + "\u6761\u8fdb\u884c\u4e2d");
        } else {
            json.put("count", "0\u6761\u8fdb\u884c\u4e2d");
        }
        ja.add(json);
        return ja;
    }

    /**
     * 承办统计：[0] 未反馈数，[1] 超期未反馈数，[2] 任务总数
     */
    private int[] getUndertakeCount(List<KmSuperviseMain> mySup) throws Exception {
        int dealyCount = 0;
        int notbackCount = 0;
        int allCount = 0;
        int[] count = new int[3];
        long current = DateUtil.getDateNumber(new Date());
        for (KmSuperviseMain kmSuperviseMain : mySup) {
            String docStatus = kmSuperviseMain.getDocStatus();
            // Only mains with docStatus "30" are counted. allCount is per task the user belongs
            // to, not per main.
            if (!"30".equals(docStatus)) {
                continue;
            }
            List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
            String backType = kmSuperviseMain.getFdBackType();
            SysOrgPerson user = UserUtil.getUser();
            for (KmSuperviseTask task : tasks) {
                // 承办单位联络员和主办人
                List<SysOrgElement> elements = new ArrayList<SysOrgElement>();
                KmImissiveUnit unit = task.getFdSysUnit();
                if (unit != null) {
                    List<SysOrgElement> liasion = unit.getFdSuperViseLiaison();
                    if (liasion != null && liasion.size() > 0) {
                        ArrayUtil.concatTwoList(liasion, elements);
                    }
                }
                SysOrgPerson fdSponsor = task.getFdSponsor();
                if (fdSponsor != null) {
                    elements.add(fdSponsor);
                }
                // The user matches as a unit liaison or as the task sponsor. Membership uses
                // List.contains, so it depends on SysOrgElement equality.
                if (elements.contains(user)) {
                    allCount++;
                    Date startTime = task.getFdPlanStartTime();
                    Date endTime = task.getFdPlanEndTime();
                    List<Calendar> backDays = CycleDateUtil.getBackdays(startTime, endTime, backType);
                    Calendar earlyBackDay = KmSuperviseUtil.getEarlyBackDay(startTime, endTime, backType);
                    for (Calendar backDay : backDays) {
                        long backTime = DateUtil.getDateNumber(backDay.getTime());
                        long earlyBackTime = DateUtil.getDateNumber(earlyBackDay.getTime());
                        if (backTime <= earlyBackTime) {
                            long back = DateUtil.getDateNumber(backDay.getTime());
                            String fdPeriodId = CycleDateUtil.getPeriodId(backType, backDay);
                            // 任一相关人员已反馈即视为已反馈
                            boolean isBack = false;
                            // If any liaison or the sponsor has answered a cycle, the whole cycle
                            // counts as answered.
                            for (SysOrgElement element : elements) {
                                boolean flag = getKmSuperviseBackService()
                                        .isBack(element.getFdId(), task.getFdId(), fdPeriodId);
                                if (flag) {
                                    isBack = true;
                                }
                            }
                            if (!isBack) {
                                // A cycle dated before today is overdue. One dated today or later
                                // is still just unanswered.
                                if (back < current) {
                                    dealyCount++;
                                } else {
                                    notbackCount++;
                                }
                            }
                        }
                    }
                }
            }
        }
        count[0] = notbackCount;
        count[1] = dealyCount;
        count[2] = allCount;
        return count;
    }

    /**
     * 协办统计：[0] 未反馈数，[1] 超期未反馈数，[2] 任务总数
     */
    private int[] getSupCount(List<KmSuperviseMain> list) throws Exception {
        int dealyCount = 0;
        int notbackCount = 0;
        int allCount = 0;
        int[] count = new int[3];
        long current = DateUtil.getDateNumber(new Date());
        KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
        String feedbackEnable = paramConfig.getFeedbackEnable();
        for (KmSuperviseMain kmSuperviseMain : list) {
            String docStatus = kmSuperviseMain.getDocStatus();
            if (!"30".equals(docStatus)) {
                continue;
            }
            // 未单独设置时使用全局配置
            String fdFeedbackEnable = kmSuperviseMain.getFdFeedbackEnable();
            if (StringUtil.isNull(fdFeedbackEnable)) {
                fdFeedbackEnable = feedbackEnable;
            }
            List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
            String backType = kmSuperviseMain.getFdBackType();
            SysOrgPerson user = UserUtil.getUser();
            for (KmSuperviseTask task : tasks) {
                List<SysOrgElement> elements = new ArrayList<SysOrgElement>();
                List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
                if (fdOtherUnits != null && fdOtherUnits.size() > 0) {
                    for (KmImissiveUnit kmImissiveUnit : fdOtherUnits) {
                        List<SysOrgElement> liasion = kmImissiveUnit.getFdSuperViseLiaison();
                        if (liasion != null && liasion.size() > 0) {
                            ArrayUtil.concatTwoList(liasion, elements);
                        }
                    }
                }
                List<SysOrgElement> fdOUnits = task.getFdOUnits();
                if (!CollectionUtils.isEmpty(fdOUnits)) {
                    ArrayUtil.concatTwoList(fdOUnits, elements);
                }
                // Membership comes from the liaisons of every other unit plus the elements listed
                // in fdOUnits.
                if (elements.contains(user)) {
                    allCount++;
                    // With feedback disabled, the task still adds to allCount but never to the
                    // unanswered or overdue counts.
                    if ("true".equals(fdFeedbackEnable)) {
                        Date startTime = task.getFdPlanStartTime();
                        Date endTime = task.getFdPlanEndTime();
                        List<Calendar> backDays = CycleDateUtil.getBackdays(startTime, endTime, backType);
                        Calendar earlyBackDay = KmSuperviseUtil.getEarlyBackDay(startTime, endTime, backType);
                        for (Calendar backDay : backDays) {
                            long backTime = DateUtil.getDateNumber(backDay.getTime());
                            long earlyBackTime = DateUtil.getDateNumber(earlyBackDay.getTime());
                            if (backTime <= earlyBackTime) {
                                long back = DateUtil.getDateNumber(backDay.getTime());
                                String fdPeriodId = CycleDateUtil.getPeriodId(backType, backDay);
                                // Unlike the undertake count, only the current user's own feedback
                                // is checked.
                                boolean isBack = getKmSuperviseBackService()
                                        .isBack(user.getFdId(), task.getFdId(), fdPeriodId);
                                if (!isBack) {
                                    if (back < current) {
                                        dealyCount++;
                                    } else {
                                        notbackCount++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        count[0] = notbackCount;
        count[1] = dealyCount;
        count[2] = allCount;
        return count;
    }

    @Override
    public JSONArray getNotPlanDatas(KmSuperviseMain main) throws Exception {
        JSONArray rtnArr = new JSONArray();
        List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
        for (Iterator<KmSuperviseTask> it = tasks.iterator(); it.hasNext(); ) {
            KmSuperviseTask task = it.next();
            JSONObject obj = new JSONObject();
            obj.put("docSubject", task.getDocSubject());
            // Both plan times use the full date-time pattern.
            obj.put("fdPlanStartTime",
                    DateUtil.convertDateToString(task.getFdPlanStartTime(), DateUtil.PATTERN_DATETIME));
            obj.put("fdPlanEndTime", DateUtil.convertDateToString(task.getFdPlanEndTime(), DateUtil.PATTERN_DATETIME));
            // The unit and sponsor keys are left out, not set empty, when the task has none.
            if (task.getFdUnit() != null) {
                obj.put("fdUnitName", task.getFdUnit().getFdName());
            }
            if (task.getFdSponsor() != null) {
                obj.put("fdSponsorName", task.getFdSponsor().getFdName());
            }
            rtnArr.add(obj);
        }
        return rtnArr;
    }

    public static void main(String[] args) {
        // Prints whether a sample where block matches the pattern findPage uses for "35 and 38
        // together".
        String whereBlock = "1=1 and (kmSuperviseMain.fdStatus in ('38','37','36','35'))";
        String reg = "(.*35.*38.*|.*38.*35.*)";
        boolean isMatch = whereBlock.matches(reg);

        System.out.println(isMatch);
    }

    /**
     * @see com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService#findPage(com.selnotix.kmss.common.dao.HQLInfo)
     */
    @Override
    public Page findPage(HQLInfo hqlInfo) throws Exception {
        // 界面的可筛选 延期、逾期 其中35代表办结但 逾期 ，38代表办结但不 逾期
        String whereBlock = hqlInfo.getWhereBlock();
        // The filter can ask for 35 (finished late) and 38 (finished on time), but neither code is
        // stored. Both are rewritten to 40, and a finish-record subquery restores the split. The
        // regex needs both codes in either order. Because String.matches is used with default
        // flags, a where block with a line break never matches.
        if (whereBlock.contains("kmSuperviseMain.fdStatus")) {
            String reg = "(.*35.*38.*|.*38.*35.*)";
            if (whereBlock.matches(reg)) {
                // With both 35 and 38 selected, every 40 row qualifies, so no subquery is added.
                // The IN list can then hold '40' twice, which does not change the result.
                whereBlock = whereBlock.replace("'35'", "'40'");
                whereBlock = whereBlock.replace("'38'", "'40'");
            } else if (whereBlock.contains("'35'")) {
                whereBlock = whereBlock.replace("'35'", "'40'");
                // Only 35 selected: keep the 40 rows whose approved finish record ends strictly
                // after the planned finish time. This is the same test that marks a row 35 below.
                whereBlock = StringUtil.linkString(whereBlock, " and kmSuperviseMain.fdId in ",
                        "( select b.kmSuperviseMain.fdId from KmSuperviseMainFinish b "
                                + "where b.docStatus = '30' and b.fdRealFinishTime > kmSuperviseMain.fdFinishTime  and b.kmSuperviseMain.fdId =kmSuperviseMain.fdId )");
            } else if (whereBlock.contains("'38'")) {
                whereBlock = whereBlock.replace("'38'", "'40'");
                // Only 38 selected: keep the 40 rows whose real finish is at or before the planned
                // finish time, matching the 38 branch below.
                whereBlock = StringUtil.linkString(whereBlock, " and kmSuperviseMain.fdId in ",
                        "( select b.kmSuperviseMain.fdId from KmSuperviseMainFinish b "
                                + "where b.docStatus = '30' and b.fdRealFinishTime <= kmSuperviseMain.fdFinishTime  and b.kmSuperviseMain.fdId =kmSuperviseMain.fdId )");
            }
            // Appended whenever the where block mentions fdStatus, whether or not a code was
            // rewritten.
            whereBlock = whereBlock + " and kmSuperviseMain.fdStatus is not null";
            hqlInfo.setWhereBlock(whereBlock);
        }


        Page page = this.getBaseDao().findPage(hqlInfo);
        if (page == null || page.getList() == null || page.getList().size() == 0) {
            return page;
        }
        List<KmSuperviseMain> resultList = page.getList();
        // Rows are relabelled only when the page holds entities. A custom select block can return
        // other row types.
        if (resultList.size() > 0 && resultList.get(0) instanceof KmSuperviseMain) {
            KmSuperviseMain main = null;
            Date fdFinishTime = null;
            Date fdRealFinishTime = null;
            for (Iterator<KmSuperviseMain> it = resultList.iterator(); it.hasNext(); ) {
                main = it.next();
                String fdStatus = main.getFdStatus();
                // Rows stored as 40 are shown as 38 or 35, the codes the filter uses. Rows without
                // a finish record stay 40, and only the first finish record is compared.
                if ("40".equals(fdStatus)) {
                    List list = ((IKmSuperviseMainFinishService) SpringBeanUtil.getBean("kmSuperviseMainFinishService"))
                            .findKmSuperviseMainFinishByMainId(main.getFdId());
                    if (list == null || list.size() == 0) {
                        continue;
                    }
                    KmSuperviseMainFinish kmSuperviseMainFinish = (KmSuperviseMainFinish) list.get(0);
                    if (kmSuperviseMainFinish == null) {
                        continue;
                    }
                    // 是否延期
                    fdFinishTime = main.getFdFinishTime();
                    fdRealFinishTime = kmSuperviseMainFinish.getFdRealFinishTime();
                    // Equal times count as on time. With a plan of 10:00, a real finish at 10:00
                    // gives 38 and one at 10:01 gives 35.
                    if (fdRealFinishTime.getTime() <= fdFinishTime.getTime()) { // 不 延期
                        main.setFdIsDelay("38");
                        main.setFdStatus("38");
                    } else {
                        main.setFdStatus("35");
                        main.setFdIsDelay("35");
                    }
                }
            }
        }
        return page;
    }

}
