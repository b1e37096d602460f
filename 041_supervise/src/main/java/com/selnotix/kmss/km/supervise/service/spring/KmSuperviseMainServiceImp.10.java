package com.selnotix.kmss.km.supervise.service.spring;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMainFinish;
import com.selnotix.kmss.km.supervise.model.KmSuperviseParamConfig;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainFinishService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.springframework.context.ApplicationListener;

/**
 * Service for supervise plans. It builds the status and unit/lead statistics for overview pages
 * and sends the notifications when a plan is issued.
 */
public class KmSuperviseMainServiceImp extends ExtendDataServiceImp implements
        IKmSuperviseMainService, ApplicationListener {

    private ISysOrgCoreService sysOrgCoreService;

    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    /**
     * 即将开始
     * 
     * @return
     */
    private List<KmSuperviseMain> getSoonStart(List<KmSuperviseMain> lists)
            throws Exception {
        List<KmSuperviseMain> rtnList = new ArrayList<KmSuperviseMain>();
        Date current = new Date();
        for (KmSuperviseMain main : lists) {
            Date start = main.getFdStartTime();
            // Start time must be strictly in the future, whatever the status. A plan with no start
            // time is never counted here.
            if (start != null && start.getTime() > current.getTime()) {
                rtnList.add(main);
            }
        }
        return rtnList;
    }

    /**
     * 正常(按期)
     * 
     * @return
     */
    private List<KmSuperviseMain> getNormal(List<KmSuperviseMain> lists) {
        List<KmSuperviseMain> rtnList = new ArrayList<KmSuperviseMain>();
        Date current = new Date();
        for (KmSuperviseMain main : lists) {
            String fdStatus = main.getFdStatus();
            Date start = main.getFdStartTime();
            // Start must be strictly in the past and the status "10". A plan starting exactly now
            // falls into neither this list nor getSoonStart.
            if (start != null && start.getTime() < current.getTime()
                    && "10".equals(fdStatus)) {
                rtnList.add(main);
            }
        }
        return rtnList;
    }

    /**
     * 延期(逾期)
     * 
     * @return
     */
    private List<KmSuperviseMain> getDelay(List<KmSuperviseMain> lists) {
        List<KmSuperviseMain> rtnList = new ArrayList<KmSuperviseMain>();
        for (KmSuperviseMain main : lists) {
            String fdStatus = main.getFdStatus();
            if ("30".equals(fdStatus)) {
                rtnList.add(main);
            }
        }
        return rtnList;
    }

    /**
     * 即将逾期
     * 
     * @return
     */
    private List<KmSuperviseMain> getSoonDelay(List<KmSuperviseMain> lists)
            throws Exception {
        List<KmSuperviseMain> rtnList = new ArrayList<KmSuperviseMain>();
        for (KmSuperviseMain main : lists) {
            String fdStatus = main.getFdStatus();
            if ("20".equals(fdStatus)) {
                rtnList.add(main);
            }
        }
        return rtnList;
    }

    /**
     * 暂停
     * 
     * @return
     */
    private List<KmSuperviseMain> getStop(List<KmSuperviseMain> lists) {
        List<KmSuperviseMain> rtnList = new ArrayList<KmSuperviseMain>();
        for (KmSuperviseMain main : lists) {
            String fdStatus = main.getFdStatus();
            if ("50".equals(fdStatus)) {
                rtnList.add(main);
            }
        }
        return rtnList;
    }

    /**
     * 完成
     * 
     * @return
     */
    private List<KmSuperviseMain> getFinish(List<KmSuperviseMain> lists) {
        List<KmSuperviseMain> rtnList = new ArrayList<KmSuperviseMain>();
        for (KmSuperviseMain main : lists) {
            String fdStatus = main.getFdStatus();
            if ("40".equals(fdStatus)) {
                rtnList.add(main);
            }
        }
        return rtnList;
    }

    @Override
    public JSONArray getLeaderTopCount() throws Exception {
        JSONArray rtnArray = new JSONArray();
        JSONObject obj = new JSONObject();
        List<KmSuperviseMain> allLists = findAll();
        List<KmSuperviseMain> exaimeList = findExamine();
        // 总体统计情况
        obj.put("allCount", allLists.size() + exaimeList.size());
        obj.put("examineCount", exaimeList.size());
        obj.put("soonStartCount", getSoonStart(allLists).size());
        obj.put("normalCount", getNormal(allLists).size());
        obj.put("soonDelayCount", getSoonDelay(allLists).size());
        obj.put("delayCount", getDelay(allLists).size());
        obj.put("stopCount", getStop(allLists).size());
        obj.put("finishCount", getFinish(allLists).size());
        obj.put("changeCount", getChange(allLists).size());
        obj.put("normalFinshCount", getNormalFinsh(allLists).size());
        obj.put("delayFinshCount", getDelayFinsh(allLists).size());
        rtnArray.add(obj);
        return rtnArray;
    }

    @Override
    public List<KmSuperviseMain> getDelayFinsh(List<KmSuperviseMain> lists)
            throws Exception {

        List<KmSuperviseMain> rtnList = new ArrayList<KmSuperviseMain>();

        // Returns an empty list for null or empty input, and skips null entries as well as plans
        // without a finish record.
        if (lists == null || lists.size() <= 0) {
            return rtnList;
        }

        for (Iterator<KmSuperviseMain> iter = lists.iterator(); iter.hasNext();) {
            KmSuperviseMain main = iter.next();
            if (main == null)
                continue;
            String fdStatus = main.getFdStatus();
            // 完成状态的计划
            if ("40".equals(fdStatus)) {
                List<KmSuperviseMainFinish> list = ((IKmSuperviseMainFinishService) SpringBeanUtil
                        .getBean("kmSuperviseMainFinishService"))
                                .findKmSuperviseMainFinishByMainId(
                                        main.getFdId());

                if (list == null || list.size() == 0) {
                    continue;
                } else {
                    KmSuperviseMainFinish kmSuperviseMainFinish = list.get(0);
                    if (kmSuperviseMainFinish == null)
                        continue;
                    Date fdFinishTime = main.getFdFinishTime();
                    Date fdRealFinishTime = kmSuperviseMainFinish
                            .getFdRealFinishTime();
                    // Finish records are only read for status "40" plans, and only the first
                    // record is used. A real finish later than the planned finish counts as a
                    // delay. The matching check in getNormalFinsh uses <=, so each finished plan
                    // with a record falls into exactly one of the two lists.
                    if (fdRealFinishTime.getTime() > fdFinishTime.getTime()) {

                        // 完成延期
                        main.setFdIsDelay("35");
                        rtnList.add(main);
                    }
                }
            }
        }
        return rtnList;
    }

    @Override
    public List<KmSuperviseMain> getNormalFinsh(List<KmSuperviseMain> lists)
            throws Exception {

        List<KmSuperviseMain> rtnList = new ArrayList<KmSuperviseMain>();

        if (lists == null || lists.size() <= 0) {
            return rtnList;
        }

        for (Iterator<KmSuperviseMain> iter = lists.iterator(); iter.hasNext();) {
            KmSuperviseMain main = iter.next();
            if (main == null)
                continue;
            String fdStatus = main.getFdStatus();
            // 完成状态的计划
            if ("40".equals(fdStatus)) {
                List<KmSuperviseMainFinish> list = ((IKmSuperviseMainFinishService) SpringBeanUtil
                        .getBean("kmSuperviseMainFinishService"))
                                .findKmSuperviseMainFinishByMainId(
                                        main.getFdId());

                if (list == null || list.size() == 0) {
                    continue;
                } else {
                    KmSuperviseMainFinish kmSuperviseMainFinish = list.get(0);
                    if (kmSuperviseMainFinish == null)
                        continue;
                    Date fdFinishTime = main.getFdFinishTime();
                    Date fdRealFinishTime = kmSuperviseMainFinish
                            .getFdRealFinishTime();
                    if (fdRealFinishTime.getTime() <= fdFinishTime.getTime()) {

                        // 完成按期
                        main.setFdIsDelay("38");
                        rtnList.add(main);
                    }
                }
            }
        }
        return rtnList;
    }

    /**
     * 变更
     *
     * @return
     */
    private List<KmSuperviseMain> getChange(List<KmSuperviseMain> lists) {
        List<KmSuperviseMain> rtnList = new ArrayList<KmSuperviseMain>();
        for (KmSuperviseMain main : lists) {
            String fdStatus = main.getFdStatus();
            if ("60".equals(fdStatus)) {
                rtnList.add(main);
            }
        }
        return rtnList;
    }

    /**
     * 加载待审批(新建)的计划
     * 
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    private List<KmSuperviseMain> findExamine() throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        String whereBlock = hqlInfo.getWhereBlock();

        // 新建的
        whereBlock = StringUtil.linkString(whereBlock, " and ",
                "kmSuperviseMain.fdIsNew =:fdIsNew and kmSuperviseMain.docStatus = '20' ");
        // 非变更
        whereBlock = StringUtil.linkString(whereBlock, " and ",
                "(kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null)");

        hqlInfo.setParameter("fdChangeFlag", Boolean.FALSE);
        hqlInfo.setParameter("fdIsNew", Boolean.TRUE);

        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setOrderBy("kmSuperviseMain.fdStartTime desc");
        // The HQLInfo is new, so this always applies the default permission check before the
        // query.
        if (hqlInfo.getCheckParam(SysAuthConstant.CheckType.AllCheck) == null) {
            hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
                    SysAuthConstant.AllCheck.DEFAULT);
        }
        List<KmSuperviseMain> lists = findList(hqlInfo);

        return lists;
    }

    /**
     * 查询部门情况
     * 
     * @return
     */
    @Override
    public JSONArray getSysUnitCount() throws Exception {
        JSONArray rtnArray = new JSONArray();
        List<KmSuperviseMain> allLists = findAll();
        Map<String, Integer> map = new HashMap<String, Integer>();
        int allCount = 0;
        for (KmSuperviseMain main : allLists) {
            // 是否维护主办单位信息
            boolean fdSysUnitEnable = main.getFdSysUnitEnable();
            // A plan is counted under its host unit when host units are enabled, and otherwise
            // under its organisation department. A plan with no unit on the relevant side is left
            // out of every count.
            if (fdSysUnitEnable) {// 虚拟组织
                KmImissiveUnit unit = main.getFdSysUnit();
                if (unit != null) {
                    allCount++;
                    // The key joins id and name, so two units with the same name but different ids
                    // get separate entries. Only the part after ":" is shown as the name.
                    String key = unit.getFdId() + ":" + unit.getFdName();
                    if (map.containsKey(key)) {
                        map.put(key, map.get(key) + 1);
                    } else {
                        map.put(key, 1);
                    }
                }
            } else { // 机构部门
                SysOrgElement element = main.getFdUnit();
                if (element != null) {
                    allCount++;
                    String key = element.getFdId() + ":" + element.getFdName();
                    if (map.containsKey(key)) {
                        map.put(key, map.get(key) + 1);
                    } else {
                        map.put(key, 1);
                    }
                }
            }
        }
        Set<String> keys = map.keySet();
        for (String key : keys) {
            JSONObject obj = new JSONObject();
            int count = map.get(key);
            String[] str = key.split(":");
            obj.put("fdName", str[1]);
            obj.put("count", count);
            // allCount includes only plans that have a unit, so these shares cover just those
            // plans. After rounding they add up to about 100.
            obj.put("percentage", bs(count, allCount) + "%");
            rtnArray.add(obj);
        }
        return rtnArray;
    }

    /**
     * 查询领导情况
     * 
     * @return
     */
    @Override
    public JSONArray getLeadCount() throws Exception {
        JSONArray rtnArray = new JSONArray();
        List<KmSuperviseMain> allLists = findAll();
        // Leads are grouped by SysOrgElement equality, so repeated leads are merged only as far as
        // that class's equals and hashCode treat them as the same.
        Map<SysOrgElement, Integer> map = new HashMap<SysOrgElement, Integer>();
        for (KmSuperviseMain main : allLists) {
            List<SysOrgElement> leads = main.getFdLeads();
            for (SysOrgElement lead : leads) {
                if (map.containsKey(lead)) {
                    map.put(lead, map.get(lead) + 1);
                } else {
                    map.put(lead, 1);
                }
            }
        }
        int allCount = allLists.size();
        Set<SysOrgElement> keys = map.keySet();
        for (SysOrgElement key : keys) {
            JSONObject obj = new JSONObject();
            int count = map.get(key);
            obj.put("fdLeadId", key.getFdId());
            obj.put("fdLeadName", key.getFdName());
            obj.put("count", count);
            // The denominator is the number of plans, but one plan can name several leads. Each
            // lead is counted once per plan, so these percentages can add up to more than 100.
            obj.put("percentage", bs(count, allCount) + "%");
            rtnArray.add(obj);
        }
        return rtnArray;
    }

    /**
     * 求百分比
     * 
     * @param a
     *            分子
     * @param b
     *            分母
     * @return
     */
    private int bs(int a, int b) {
        // Rounds a/b to two decimals (half up) before scaling, so the result is a whole percent:
        // 1/3 gives 0.33 and then 33, and 2/3 gives 0.67 and then 67. The callers only reach this
        // with b above zero, because a map key exists only after allCount or the list size has
        // been counted.
        return (int) (new BigDecimal((float) a / b).setScale(2,
                BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
    }

    @Override
    public void sendMakePlanNotify(KmSuperviseMain main) throws Exception {
        main.getFdSysUnitEnable().booleanValue();
        /**1-向任务负责人推送待办**/
        sendNotifyToStagePerson(main);
        /**2-向计划联络员推送已阅**/
        sendNotifyReadToPlanLiaison(main);
        /**3-为本次办理维护预警信息**/
        superviseWarn(main);
    }

    /**
     * 向每个任务发起人（任务签收主要负责人）推送
     * 
     * @param main
     * @throws Exception
     */
    private void sendNotifyToPlanSponsor(KmSuperviseMain main)
            throws Exception {
        boolean fdSysUnitEnable = main.getFdSysUnitEnable();
        List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
        for (KmSuperviseTask task : tasks) {
            // 通知上下文
            NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
                    "km-supervise:kmSuperviseMain.send.notify.plan.sponsor");
            List<SysOrgElement> tempListNotify = new ArrayList<SysOrgElement>();
            // 任务发起人
            SysOrgPerson fdSponsor = task.getFdSponsor();
            if (fdSponsor != null) {
                tempListNotify.add(fdSponsor);
            }
            // 反馈功能开关
            KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
            String feedbackEnable = paramConfig.getFeedbackEnable();
            String fdFeedbackEnable = main.getFdFeedbackEnable();
            if (StringUtil.isNull(fdFeedbackEnable)) {
                fdFeedbackEnable = feedbackEnable;
            }
            // 启用反馈功能时，需要把其他单位的签收联络员添加到接收对象
            if ("true".equals(fdFeedbackEnable) && fdSysUnitEnable) {
                List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
                for (KmImissiveUnit unit : fdOtherUnits) {
                    List<SysOrgElement> fdSuperViseLiaison = unit
                            .getFdSuperViseLiaison();
                    if (fdSuperViseLiaison != null
                            && fdSuperViseLiaison.size() > 0) {
                        ArrayUtil.concatTwoList(
                                fdSuperViseLiaison, tempListNotify);
                    }
                }
            }
            notifyContext.setNotifyTarget(tempListNotify);
            notifyContext.setKey("task_" + task.getFdId());
            notifyContext.setFlag(1);
            notifyContext.setNotifyType("todo");
            SysOrgPerson fdOperator = null;
            if (main.getFdOperator() != null) {
                fdOperator = (SysOrgPerson) sysOrgCoreService
                        .format(main.getFdOperator());
            } else {
                fdOperator = main.getDocCreator();
            }
            notifyContext.setDocCreator(fdOperator);
            // 消息替换内容信息
            HashMap replaceMap = new HashMap();
            replaceMap.put("km-supervise:kmSuperviseMain.docSubject",
                    main.getDocSubject());
            replaceMap.put("km-supervise:kmSuperviseTask.docSubject",
                    task.getDocSubject());
            replaceMap.put("km-supervise:kmSuperviseMain.docCreator",
                    fdOperator.getFdName());
            // 发送待办
            sysNotifyMainCoreService.send(main, notifyContext, replaceMap);
        }
    }

    /**
     * 向参与人推送待办
     * 
     * @param main
     * @throws Exception
     */
    private void sendNotifyToStagePerson(KmSuperviseMain main)
            throws Exception {

        ISysOrgPersonService sysOrgPersonService = ((ISysOrgPersonService) SpringBeanUtil
                .getBean("sysOrgPersonService"));

        Map<String, String> map = getStagePersonMap(main);

        Set<String> keys = map.keySet();

        for (String key : keys) {
            // 通知上下文
            NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
                    "km-supervise:kmSuperviseMain.send.notify.stage.person");
            String taskIds = map.get(key);
            String[] taskIdArr = taskIds.split(";");

            List<SysOrgElement> tempListNotify = new ArrayList<SysOrgElement>();
            // 参与人
            SysOrgPerson person = ((SysOrgPerson) sysOrgPersonService
                    .findByPrimaryKey(key));
            tempListNotify.add(person);

            notifyContext.setNotifyTarget(tempListNotify);
            notifyContext.setKey("task_" + key);
            notifyContext.setFlag(1);
            notifyContext.setNotifyType("todo");
            SysOrgPerson fdOperator = null;
            // The notice names the operator when one is set, and otherwise the document creator.
            // The same choice appears in every sender here.
            if (main.getFdOperator() != null) {
                fdOperator = (SysOrgPerson) sysOrgCoreService
                        .format(main.getFdOperator());
            } else {
                fdOperator = main.getDocCreator();
            }
            notifyContext.setDocCreator(fdOperator);
            // 消息替换内容信息
            HashMap replaceMap = new HashMap();
            replaceMap.put("km-supervise:kmSuperviseMain.docSubject",
                    main.getDocSubject());
            replaceMap.put("km-supervise:kmSuperviseMain.docCreator",
                    fdOperator.getFdName());
            replaceMap.put("km-supervise:kmSuperviseTask.count",
                    String.valueOf(taskIdArr.length));
            // 发送待办
            sysNotifyMainCoreService.send(main, notifyContext, replaceMap);
        }

    }

    /**
     * Maps each person id to the ids of the tasks that person must handle, joined by ";". Task
     * sponsors are always included. Liaisons of other units are expanded to individual persons and
     * added only when feedback is on and host units are kept.
     */
    @Override
    public Map<String, String> getStagePersonMap(KmSuperviseMain main)
            throws Exception {

        boolean fdSysUnitEnable = main.getFdSysUnitEnable();

        Map<String, String> map = new HashMap<String, String>();

        List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
        for (KmSuperviseTask task : tasks) {
            // 任务发起人
            SysOrgPerson fdSponsor = task.getFdSponsor();
            if (fdSponsor != null) {
                if (map.containsKey(fdSponsor.getFdId())) {
                    String taskIds = map.get(fdSponsor.getFdId());
                    // Stops the same task id from being added twice for one person. For example, a
                    // sponsor of T1 and T2 ends up with "T1;T2".
                    if (!taskIds.contains(task.getFdId())) {
                        taskIds = StringUtil.linkString(taskIds, ";",
                                task.getFdId());
                        map.put(fdSponsor.getFdId(), taskIds);
                    }
                } else {
                    map.put(fdSponsor.getFdId(), task.getFdId());
                }
            }
            // 反馈功能开关
            KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
            String feedbackEnable = paramConfig.getFeedbackEnable();
            String fdFeedbackEnable = main.getFdFeedbackEnable();
            // The plan's own feedback setting wins. The global parameter applies only when the
            // plan's value is null or empty.
            if (StringUtil.isNull(fdFeedbackEnable)) {
                fdFeedbackEnable = feedbackEnable;
            }
            // 启用反馈功能时，需要把其他单位的签收联络员添加到接收对象
            if ("true".equals(fdFeedbackEnable) && fdSysUnitEnable) {
                List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
                for (KmImissiveUnit unit : fdOtherUnits) {
                    List<SysOrgElement> fdSuperViseLiaison = unit
                            .getFdSuperViseLiaison();
                    if (fdSuperViseLiaison != null
                            && fdSuperViseLiaison.size() > 0) {
                        List<SysOrgElement> targets = sysOrgCoreService
                                .expandToPerson(fdSuperViseLiaison);
                        for (SysOrgElement sysOrgElement : targets) {
                            if (map.containsKey(sysOrgElement.getFdId())) {
                                String taskIds = map
                                        .get(sysOrgElement.getFdId());
                                if (!taskIds.contains(task.getFdId())) {
                                    taskIds = StringUtil.linkString(taskIds,
                                            ";", task.getFdId());
                                    map.put(sysOrgElement.getFdId(), taskIds);
                                }
                            } else {
                                map.put(sysOrgElement.getFdId(),
                                        task.getFdId());
                            }
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * 向计划涉及单位签收负责人推送已阅消息
     * 
     * @param main
     * @throws Exception
     */
    private void sendNotifyReadToPlanLiaison(KmSuperviseMain main)
            throws Exception {
        NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
                "km-supervise:kmSuperviseMain.send.notify.plan.liaison");
        List<SysOrgElement> tempListNotify = new ArrayList<SysOrgElement>();
        // 是否维护主办单位信息
        boolean fdSysUnitEnable = main.getFdSysUnitEnable();
        // 反馈功能开关
        KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
        String feedbackEnable = paramConfig.getFeedbackEnable();
        String fdFeedbackEnable = main.getFdFeedbackEnable();
        if (StringUtil.isNull(fdFeedbackEnable)) {
            fdFeedbackEnable = feedbackEnable;
        }
        // 流程签收单位人员
        List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
        for (KmSuperviseTask task : tasks) {
            if (fdSysUnitEnable) {
                // 主办单位
                KmImissiveUnit fdUnit = task.getFdSysUnit();
                if (fdUnit != null) {
                    List<SysOrgElement> superviseLiaison = fdUnit
                            .getFdSuperViseLiaison();
                    if (superviseLiaison != null
                            && superviseLiaison.size() > 0) {
                        ArrayUtil
                                .concatTwoList(superviseLiaison, tempListNotify);
                    }
                }
                // 不启用反馈功能时，需要把涉及单位的签收联络员添加到接收对象
                if (!"true".equals(fdFeedbackEnable)) {
                    List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
                    for (KmImissiveUnit unit : fdOtherUnits) {
                        List<SysOrgElement> fdSuperViseLiaison = unit
                                .getFdSuperViseLiaison();
                        if (fdSuperViseLiaison != null
                                && fdSuperViseLiaison.size() > 0) {
                            ArrayUtil.concatTwoList(
                                    fdSuperViseLiaison, tempListNotify);
                        }
                    }
                }
            } else {
                // Without host units, the task's organisation units are notified directly as
                // elements, with no liaison lookup.
                List<SysOrgElement> fdOUnits = task.getFdOUnits();
                if (fdOUnits != null && !fdOUnits.isEmpty()) {
                    ArrayUtil.concatTwoList(fdOUnits,
                            tempListNotify);
                }
            }
        }
        notifyContext.setNotifyTarget(tempListNotify);
        // flag 为2代表发送已阅消息
        notifyContext.setFlag(2);
        notifyContext.setNotifyType("todo");
        SysOrgPerson fdOperator = null;
        if (main.getFdOperator() != null) {
            fdOperator = (SysOrgPerson) sysOrgCoreService
                    .format(main.getFdOperator());
        } else {
            fdOperator = main.getDocCreator();
        }
        notifyContext.setDocCreator(fdOperator);
        // 消息替换内容信息
        HashMap replaceMap = new HashMap();
        replaceMap.put("km-supervise:kmSuperviseMain.docCreator",
                fdOperator.getFdName());
        replaceMap.put("km-supervise:kmSuperviseMain.docSubject",
                main.getDocSubject());
        // 发送待办
        sysNotifyMainCoreService.send(main, notifyContext, replaceMap);

    }

}
