package com.selnotix.kmss.km.supervise.service.spring;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.supervise.model.KmSuperviseConcern;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseConcernService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.util.CycleDateUtil;
import com.selnotix.kmss.km.supervise.util.KmSuperviseUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.springframework.context.ApplicationListener;

/**
 * 督办
 *
 */
public class KmSuperviseMainServiceImp extends ExtendDataServiceImp implements
        IKmSuperviseMainService, ApplicationListener {
    private IKmSuperviseConcernService kmSuperviseConcernService;
    private IKmImissiveUnitService kmImissiveUnitService;

    /**
     * This dispatches on the view type. An unknown fdType returns an empty array. myCharge,
     * myManage and myConcern share getSuperviseData.
     */
    @Override
    public JSONArray getSuperviseDatas(String fdType, String fdStatus,
            Locale locale) throws Exception {
        JSONArray rtnArray = new JSONArray();
        if ("myCharge".equals(fdType)) {
            rtnArray = this.getSuperviseData(fdType, fdStatus, locale);
        } else if ("myUndertake".equals(fdType)) {
            rtnArray = getMyUndertakeSuperviseDatas(fdStatus, locale);
        } else if ("leadConcern".equals(fdType)) {
            rtnArray = this.getLeadConcerSuperviseDatas(fdStatus, locale);
        } else if ("myManage".equals(fdType)) {
            rtnArray = this.getSuperviseData(fdType, fdStatus, locale);
        } else if ("myConcern".equals(fdType)) {
            rtnArray = this.getSuperviseData(fdType, fdStatus, locale);
        }
        return rtnArray;
    }

    /**
     * This builds rows for items the current user undertakes. The status narrows the list:
     * "notBack" via getDealyUndertake, "concern" to lead-concerned items, and any other value
     * keeps the full list.
     */
    private JSONArray getMyUndertakeSuperviseDatas(String fdStatus,
            Locale locale) throws Exception {
        JSONArray rtnArray = new JSONArray();
        SysOrgPerson user = UserUtil.getUser();
        List<KmSuperviseMain> lists = findMyUndertake();
        if ("notBack".equals(fdStatus)) {
            lists = this.getDealyUndertake(lists);
        } else if ("delayNotBack".equals(fdStatus)) {
            // This status returns at once with its own row shape: one row per missed back day, not
            // one per supervise item.
            return this.getDelayNotBackDatas(lists, locale);
        } else if ("concern".equals(fdStatus)) {
            lists = this.getLeadConcern(lists);
        }
        long current = DateUtil.getDateNumber(new Date());
        for (KmSuperviseMain main : lists) {
            JSONObject obj = new JSONObject();
            String backType = main.getFdBackType();
            obj.put("id", main.getFdId());
            obj.put("href",
                    "/km/supervise/km_supervise_main/kmSuperviseMain.do?method=view&fdId="
                            + main.getFdId());
            obj.put("docSubject", main.getDocSubject());
            obj.put("fdContent", main.getFdContent());
            String concernNames = this.getLeadConcernNames(main);
            if (StringUtil.isNotNull(concernNames)) {
                obj.put("isLeadConcern", true);
                obj.put("fdConcernNames", concernNames.toString());
            }
            List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
            JSONArray taskArray = new JSONArray();
            for (KmSuperviseTask task : tasks) {
                long end = DateUtil
                        .getDateNumber(task.getFdPlanEndTime());
                List<SysOrgElement> elements = new ArrayList<SysOrgElement>();
                KmImissiveUnit unit = task.getFdSysUnit();
                if (unit != null) {
                    elements = unit.getFdSuperViseLiaison();
                }
                SysOrgPerson fdSponsor = task.getFdSponsor();
                // A task is listed only when the user is a liaison of the task's system unit or is
                // its sponsor. Tasks without a system unit match only through the sponsor.
                if (elements.contains(user) || user.equals(fdSponsor)) {
                    JSONObject taskObj = new JSONObject();
                    String progress = task.getFdTaskProgress();
                    // fdOrder is sent one-based.
                    taskObj.put("fdOrder", task.getFdOrder() + 1);
                    // A task is delayed only after its planned end day has passed and progress is
                    // not exactly "100". Any other progress text counts as unfinished.
                    if (current > end && !"100".equals(progress)) {
                        taskObj.put("isDelay", true);
                    } else {
                        taskObj.put("isDelay", false);
                    }
                    taskArray.add(taskObj);
                } else {
                    continue;
                }
            }
            // This is the back day for the current period, shown as a locale date and compared as
            // a day value against task ranges and today.
            Calendar cal = KmSuperviseUtil.getCurrentBackDay(tasks, backType);
            String currentBackDay = DateUtil.convertDateToString(
                    cal.getTime(),
                    "date", locale);
            long back = DateUtil.getDateNumber(cal.getTime());
            for (KmSuperviseTask task : tasks) {
                long start = DateUtil
                        .getDateNumber(task.getFdPlanStartTime());
                long end = DateUtil
                        .getDateNumber(task.getFdPlanEndTime());
                if (start <= back && back <= end) {
                    long intervalMilli = current - back;
                    // Whole days from the back day to today, truncated toward zero: a back day
                    // tomorrow gives -86400000 ms, so -1 and the "(明天)" suffix; today gives 0 and
                    // "(今天)". Days further away get no suffix.
                    int xcts = (int) (intervalMilli / (24 * 60 * 60 * 1000));
                    if (xcts == 0) {
                        currentBackDay = currentBackDay + "(今天)";
                    } else if (xcts == -1) {
                        currentBackDay = currentBackDay + "(明天)";
                    }
                    // Only the first task whose planned range contains the back day sets
                    // currentBackDay, isBack and isDelayNotBack. Later matching tasks are ignored
                    // for these keys.
                    if (!obj.containsKey("currentBackDay")) {
                        obj.put("currentBackDay",
                                currentBackDay);
                        String fdBackPeriod = CycleDateUtil
                                .getPeriodId(main.getFdBackType(), cal);
                        // 判断是否已反馈 true:已反馈 flase:未反馈
                        boolean isBack = getKmSuperviseBackService()
                                .isBack(
                                        UserUtil.getUser()
                                                .getFdId(),
                                        task.getFdId(),
                                        fdBackPeriod);
                        // This counts as overdue only when no feedback exists for the current
                        // period and the back day is strictly before today. A back day of today is
                        // not yet overdue.
                        if (!isBack && back < current) {
                            obj.put("isDelayNotBack", true);
                        }
                        obj.put("isBack", isBack);
                    }
                }
            }
            obj.put("tasks", taskArray);
            rtnArray.add(obj);
        }
        return rtnArray;
    }

    /**
     * Only items with back days missed before today are listed. currentBackDay is the missed day
     * itself, and isDelayNotBack is always true.
     */
    private JSONArray getDelayNotBackDatas(List<KmSuperviseMain> lists,
            Locale locale)
            throws Exception {
        JSONArray rtnArray = new JSONArray();
        long current = DateUtil.getDateNumber(new Date());
        SysOrgPerson user = UserUtil.getUser();
        for (KmSuperviseMain kmSuperviseMain : lists) {
            String backType = kmSuperviseMain.getFdBackType();
            List<KmSuperviseTask> tasks = kmSuperviseMain
                    .getFdSuperviseTask();
            JSONArray taskArray = new JSONArray();
            for (KmSuperviseTask task : tasks) {
                List<SysOrgElement> superviseLiaison = new ArrayList<SysOrgElement>();
                KmImissiveUnit unit = task.getFdSysUnit();
                if (unit != null) {
                    superviseLiaison.addAll(unit.getFdSuperViseLiaison());
                } else {
                    // With no system unit, the task's own unit element takes the liaison role.
                    // This differs from getMyUndertakeSuperviseDatas, which then matches only the
                    // sponsor.
                    if (task.getFdUnit() != null) {
                        superviseLiaison.add(task.getFdUnit());
                    }
                }
                if (superviseLiaison.contains(user)
                        || user.equals(task.getFdSponsor())) {
                    long end = DateUtil.getDateNumber(task.getFdPlanEndTime());
                    JSONObject taskObj = new JSONObject();
                    String progress = task.getFdTaskProgress();
                    taskObj.put("fdOrder", task.getFdOrder() + 1);
                    if (current > end && !"100".equals(progress)) {
                        taskObj.put("isDelay", true);
                    } else {
                        taskObj.put("isDelay", false);
                    }
                    taskArray.add(taskObj);
                    Date endTime = task.getFdPlanEndTime();
                    Date startTime = task.getFdPlanStartTime();
                    List<Calendar> backDays = CycleDateUtil.getBackdays(
                            startTime, endTime,
                            backType);
                    // Back days are sorted ascending by timestamp, so earlier periods are checked
                    // first. Long.compareTo is used instead of subtracting millis, which could
                    // overflow an int.
                    Collections.sort(backDays, new Comparator<Calendar>() {
                        @Override
                        public int compare(Calendar o1, Calendar o2) {
                            Long temp1 = o1.getTimeInMillis();
                            Long temp2 = o2.getTimeInMillis();
                            int flag = temp1.compareTo(temp2);
                            return flag;
                        }
                    });
                    for (Calendar cal : backDays) {
                        long temp = DateUtil.getDateNumber(cal.getTime());
                        // Only back days strictly before today are checked. Each one without
                        // feedback for this user, task and period adds its own row, so one
                        // supervise item can appear several times.
                        if (current > temp) {
                            String fdPeriodId = CycleDateUtil.getPeriodId(
                                    backType,
                                    cal);
                            boolean isBack = getKmSuperviseBackService()
                                    .isBack(
                                            user.getFdId(), task.getFdId(),
                                            fdPeriodId);
                            if (!isBack) {
                                JSONObject obj = new JSONObject();
                                obj.put("id", kmSuperviseMain.getFdId());
                                obj.put(
                                        "href",
                                        "/km/supervise/km_supervise_main/kmSuperviseMain.do?method=view&fdId="
                                                + kmSuperviseMain.getFdId());
                                obj.put("docSubject",
                                        kmSuperviseMain.getDocSubject());
                                obj.put("fdContent",
                                        kmSuperviseMain.getFdContent());
                                String concernNames = this
                                        .getLeadConcernNames(kmSuperviseMain);
                                if (StringUtil.isNotNull(concernNames)) {
                                    obj.put("isLeadConcern", true);
                                    obj.put("fdConcernNames",
                                            concernNames.toString());
                                }
                                String currentBackDay = DateUtil
                                        .convertDateToString(cal.getTime(),
                                                "date", locale);
                                obj.put("currentBackDay", currentBackDay);
                                obj.put("tasks", taskArray);
                                obj.put("isDelayNotBack", true);
                                rtnArray.add(obj);
                            }
                        }
                    }
                }
            }
        }
        return rtnArray;
    }

    /**
     * Rows for the charge, manage and concern views. An unknown fdType leaves the list empty. The
     * statuses "delay", "soonDelay" and "concern" filter the list; any other value keeps all
     * items.
     */
    private JSONArray getSuperviseData(String fdType, String fdStatus,
            Locale locale)
            throws Exception {
        JSONArray rtnArray = new JSONArray();
        List<KmSuperviseMain> lists = new ArrayList<KmSuperviseMain>();
        if ("myCharge".equals(fdType)) {
            lists = findMyCharge();
        } else if ("myManage".equals(fdType)) {
            lists = findMyManage();
        } else if ("myConcern".equals(fdType)) {
            lists = findMyConcern();
        }
        if ("delay".equals(fdStatus)) {
            lists = this.getDelay(lists);
        } else if ("soonDelay".equals(fdStatus)) {
            lists = this.getSoonDelay(lists);
        } else if ("concern".equals(fdStatus)) {
            lists = this.getLeadConcern(lists);
        }
        long current = DateUtil.getDateNumber(new Date());
        for (KmSuperviseMain main : lists) {
            JSONObject obj = new JSONObject();
            obj.put("href",
                    "/km/supervise/km_supervise_main/kmSuperviseMain.do?method=view&fdId="
                            + main.getFdId());
            obj.put("docSubject", main.getDocSubject());
            obj.put("fdContent", main.getFdContent());
            obj.put("fdStartTime", DateUtil.convertDateToString(
                    main.getFdStartTime(),
                    "date", locale));
            Date finishTime = main.getFdFinishTime();
            obj.put(
                    "fdFinishTime",
                    DateUtil.convertDateToString(
                            finishTime,
                            "date", locale));
            obj.put("fdStatus", main.getFdStatus());
            // The unit name comes from the system unit when fdSysUnitEnable is set, otherwise from
            // the organisation unit. If the chosen one is null, fdUnitName is omitted.
            if (main.getFdSysUnitEnable()) {
                KmImissiveUnit unit = main.getFdSysUnit();
                if (unit != null) {
                    obj.put("fdUnitName", unit.getFdName());
                }
            } else {
                SysOrgElement unit = main.getFdUnit();
                if (unit != null) {
                    obj.put("fdUnitName", unit.getFdName());
                }
            }
            String concernNames = this.getLeadConcernNames(main);
            if (StringUtil.isNotNull(concernNames)) {
                obj.put("isLeadConcern", true);
                obj.put("fdConcernNames", concernNames.toString());
            }
            List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
            JSONArray taskArray = new JSONArray();
            for (KmSuperviseTask task : tasks) {
                JSONObject taskObj = new JSONObject();
                String progress = task.getFdTaskProgress();
                long start = DateUtil.getDateNumber(task.getFdPlanStartTime());
                long end = DateUtil.getDateNumber(task.getFdPlanEndTime());
                // Tasks that have not started yet are left out of the list. Here a task counts as
                // delayed from its end day itself (>=), while the undertake views use the strict
                // day after (>).
                if (start <= current) {
                    taskObj.put("fdOrder", task.getFdOrder() + 1);
                    if (current >= end && !"100".equals(progress)) {
                        taskObj.put("isDelay", true);
                    } else {
                        taskObj.put("isDelay", false);
                    }
                    taskArray.add(taskObj);
                }
            }
            obj.put("tasks", taskArray);
            rtnArray.add(obj);
        }
        return rtnArray;
    }

    /**
     * Lead-concern rows carry only header fields and concern names. There is no task list and no
     * isLeadConcern flag, and "concern" is not accepted as a status.
     */
    private JSONArray getLeadConcerSuperviseDatas(String fdStatus,
            Locale locale)
            throws Exception {
        JSONArray rtnArray = new JSONArray();
        List<KmSuperviseMain> lists = findLeadConcern();
        if ("delay".equals(fdStatus)) {
            lists = this.getDelay(lists);
        } else if ("soonDelay".equals(fdStatus)) {
            lists = this.getSoonDelay(lists);
        }
        for (KmSuperviseMain main : lists) {
            JSONObject obj = new JSONObject();
            obj.put("href",
                    "/km/supervise/km_supervise_main/kmSuperviseMain.do?method=view&fdId="
                            + main.getFdId());
            obj.put("docSubject", main.getDocSubject());
            obj.put("fdContent", main.getFdContent());
            obj.put("fdStartTime", DateUtil.convertDateToString(
                    main.getFdStartTime(),
                    "date", locale));
            Date finishTime = main.getFdFinishTime();
            obj.put(
                    "fdFinishTime",
                    DateUtil.convertDateToString(
                            finishTime,
                            "date", locale));
            obj.put("fdStatus", main.getFdStatus());
            String concernNames = this.getLeadConcernNames(main);
            if (StringUtil.isNotNull(concernNames)) {
                obj.put("fdConcernNames", concernNames.toString());
            }
            rtnArray.add(obj);
        }
        return rtnArray;
    }

    @Override
    public String getLeadConcernNames(KmSuperviseMain main) throws Exception {
        String result = null;
        StringBuffer sb = new StringBuffer();
        List<SysOrgElement> leads = main.getFdLeads();
        List<String> valueList = new ArrayList<String>();
        if (leads != null) {
            for (SysOrgElement element : leads) {
                valueList.add(element.getFdId());
            }
        }
        // No leads means no query, and null is returned. Only leads who have a concern record for
        // this item are named.
        if (valueList != null && valueList.size() > 0) {
            HQLInfo hqlInfo = new HQLInfo();
            String whereBlock = "kmSuperviseConcern.fdSupervise.fdId=:fdId";
            whereBlock = StringUtil
                    .linkString(
                            whereBlock,
                            " and ",
                            HQLUtil.buildLogicIN(
                                    "kmSuperviseConcern.fdPerson.fdId",
                                    valueList));
            hqlInfo.setWhereBlock(whereBlock);
            hqlInfo.setParameter("fdId", main.getFdId());
            List<KmSuperviseConcern> concerns = kmSuperviseConcernService
                    .findList(hqlInfo);
            for (KmSuperviseConcern concern : concerns) {
                // Names are joined with "、". The trailing separator is cut off below, e.g. "A、B、"
                // becomes "A、B". If no concern rows are found, null is returned.
                sb.append(concern.getFdPerson().getFdName()).append("、");
            }
            if (sb.length() > 0) {
                result = sb.substring(0, sb.length() - 1);
            }
            return result;
        }
        return result;
    }

    public String getUndertakeStages(KmSuperviseMain main) throws Exception {
        String result = null;
        StringBuffer sb = new StringBuffer();
        SysOrgPerson user = UserUtil.getUser();
        List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
        for (KmSuperviseTask task : tasks) {
            KmImissiveUnit unit = task.getFdSysUnit();
            if (unit != null) {
                List<SysOrgElement> elements = unit.getFdSuperViseLiaison();
                if (elements.contains(user) || user.equals(task.getFdSponsor())) {
                    // Only tasks with a system unit are considered. The raw fdOrder is appended
                    // without the +1 used in the list views. The result is null when no task
                    // matches.
                    sb.append(task.getFdOrder()).append("、");
                }
            }
        }
        if (sb.length() > 0) {
            result = sb.substring(0, sb.length() - 1);
        }
        return result;
    }

    /**
     * This returns a one-element array holding all dashboard counts. Each count query runs against
     * the current user at call time.
     */
    @Override
    public JSONArray getNormalPanel() throws Exception {
        JSONArray rtnArray = new JSONArray();
        JSONObject obj = new JSONObject();
        List<KmSuperviseMain> myCharges = findMyCharge();
        obj.put("myChargeCount", myCharges.size());
        obj.put("myChargeSoonDelayCount",
                this.getSoonDelay(myCharges).size());
        obj.put("myChargeDelayCount", this.getDelay(myCharges).size());
        List<KmSuperviseMain> myUndertakes = findMyUndertake();
        obj.put("myUndertakeCount", myUndertakes.size());
        // The "soon back" count uses the same filter as the "notBack" status of the undertake
        // view.
        obj.put("myUndertakeSoonBackCount",
                this.getDealyUndertake(myUndertakes).size());
        obj.put("myUndertakeDelayBackCount",
                this.getDelayNotBack(myUndertakes).size());
        List<KmSuperviseMain> leadConcerns = findLeadConcern();
        obj.put("leadConcernCount", leadConcerns.size());
        obj.put("leadConcernSoonDelayCount",
                this.getSoonDelay(leadConcerns).size());
        obj.put("leadConcernDelayCount", this.getDelay(leadConcerns).size());
        List<KmSuperviseMain> myConcerns = findMyConcern();
        obj.put("myConcernCount", myConcerns.size());
        obj.put("myConcernSoonDelayCount",
                this.getSoonDelay(myConcerns).size());
        obj.put("myConcernDelayCount", this.getDelay(myConcerns).size());
        rtnArray.add(obj);
        return rtnArray;
    }

    /**
     * 督办承办阶段超期未反馈
     */
    private List<KmSuperviseMain> getDelayNotBack(List<KmSuperviseMain> lists)
            throws Exception {
        List<KmSuperviseMain> rtnList = new ArrayList<KmSuperviseMain>();
        long current = DateUtil.getDateNumber(new Date());
        SysOrgPerson user = UserUtil.getUser();
        for (KmSuperviseMain kmSuperviseMain : lists) {
            String backType = kmSuperviseMain.getFdBackType();
            List<KmSuperviseTask> tasks = kmSuperviseMain
                    .getFdSuperviseTask();
            JSONArray taskArray = new JSONArray();
            boolean flag = false;
            for (KmSuperviseTask task : tasks) {
                List<SysOrgElement> superviseLiaison = new ArrayList<SysOrgElement>();
                KmImissiveUnit unit = task.getFdSysUnit();
                if (unit != null) {
                    superviseLiaison.addAll(unit.getFdSuperViseLiaison());
                } else {
                    if (task.getFdUnit() != null) {
                        superviseLiaison.add(task.getFdUnit());
                    }
                }
                if (superviseLiaison.contains(user)
                        || user.equals(task.getFdSponsor())) {
                    long end = DateUtil.getDateNumber(task.getFdPlanEndTime());
                    JSONObject taskObj = new JSONObject();
                    String progress = task.getFdTaskProgress();
                    taskObj.put("fdOrder", task.getFdOrder() + 1);
                    if (current > end && !"100".equals(progress)) {
                        taskObj.put("isDelay", true);
                    } else {
                        taskObj.put("isDelay", false);
                    }
                    taskArray.add(taskObj);
                    Date endTime = task.getFdPlanEndTime();
                    Date startTime = task.getFdPlanStartTime();
                    List<Calendar> backDays = CycleDateUtil.getBackdays(
                            startTime, endTime,
                            backType);
                    Collections.sort(backDays, new Comparator<Calendar>() {
                        @Override
                        public int compare(Calendar o1, Calendar o2) {
                            Long temp1 = o1.getTimeInMillis();
                            Long temp2 = o2.getTimeInMillis();
                            int flag = temp1.compareTo(temp2);
                            return flag;
                        }
                    });
                    // Only back days before today are checked, earliest first. The first period
                    // without feedback marks the item and stops the scan.
                    for (Calendar cal : backDays) {
                        long temp = DateUtil.getDateNumber(cal.getTime());
                        if (current > temp) {
                            String fdPeriodId = CycleDateUtil.getPeriodId(
                                    backType,
                                    cal);
                            boolean isBack = getKmSuperviseBackService()
                                    .isBack(
                                            user.getFdId(), task.getFdId(),
                                            fdPeriodId);
                            if (!isBack) {
                                rtnList.add(kmSuperviseMain);
                                flag = true;
                                break;
                            }
                        }
                    }
                    // This leaves the task loop once the item is counted, so each supervise item
                    // is added at most once.
                    if (flag) {
                        break;
                    }
                }
            }
        }
        return rtnList;
    }

    /**
     * This finds items the current user is in charge of, either as liaison of the item's system
     * unit or as its sponsor, restricted to docStatus>=30.
     */
    public List<KmSuperviseMain> findMyCharge() throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        String whereBlock = hqlInfo.getWhereBlock();
        HQLInfo unitInfo = new HQLInfo();
        unitInfo.setSelectBlock("kmImissiveUnit.fdId");
        // This collects the ids of every system unit that has the current user as a supervise
        // liaison.
        unitInfo.setWhereBlock("kmImissiveUnit.fdSuperViseLiaison.fdId=:fdPersonId");
        unitInfo.setParameter("fdPersonId", UserUtil.getUser().getFdId());
        List unitList = kmImissiveUnitService.findList(unitInfo);
        if (unitList != null && unitList.size() > 0) {
            // With such units, an item matches when its system unit is one of them or the user is
            // its sponsor. The OR is wrapped in brackets so the later AND conditions apply to both
            // branches.
            whereBlock = StringUtil
                    .linkString(
                            whereBlock,
                            " and ",
                            new StringBuilder("(").append(HQLUtil
                                    .buildLogicIN("kmSuperviseMain.fdSysUnit.fdId",
                                            unitList)).append(
                                    " or kmSuperviseMain.fdSponsor.fdId=:fdSponsorId )")
                                    .toString());
            hqlInfo.setParameter("fdSponsorId", UserUtil.getUser().getFdId());
            // 正常状态下
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "kmSuperviseMain.docStatus>=30");
        } else {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "kmSuperviseMain.fdSponsor.fdId=:fdSponsorId");
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "kmSuperviseMain.docStatus>=30");
            hqlInfo.setParameter("fdSponsorId", UserUtil.getUser().getFdId());
        }
        whereBlock = StringUtil.linkString(whereBlock, " and ",
                "kmSuperviseMain.fdIsNew =:fdIsNew");
        // Items flagged as changed are excluded. A null flag is treated like false.
        whereBlock = StringUtil
                .linkString(
                        whereBlock,
                        " and ",
                        "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");
        hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
        // Only records marked as new are returned, newest start time first.
        hqlInfo.setParameter("fdIsNew", Boolean.TRUE);
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setOrderBy("kmSuperviseMain.fdStartTime desc");
        // The default AllCheck permission filter applies unless a check type was already set on
        // this query.
        if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
            hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck, SysAuthConstant.AllCheck.DEFAULT);
        }
        List<KmSuperviseMain> lists = findList(hqlInfo);
        return lists;
    }

}
