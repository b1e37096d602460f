/*
 * Records time-limit log entries for manual workflow nodes and reports how far a running node is
 * from its deadline, or how far past it. addOperationLog takes a snapshot of the node's limit
 * settings when an event fires and stores it. getRemainingTime works from a node XML snapshot, and
 * getDataList, as an XML data bean, works from request parameters. Both first check that the
 * process has scheduled limit jobs, then try a formula-based deadline, and otherwise add the
 * node's day, hour and minute limit in working hours to the creation time of each matching job.
 * parseTime turns the millisecond gap into a day, hour, minute and second map, and a status of -1,
 * 0 or 1 means no deadline, overdue, or time still remaining.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.calendar.ILbpmTimeCountService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.NoExecutionEnvironment;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQuartz;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessLimitTimeOperationLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessLimitTimeOperationLogService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.XMLUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程操作日志 服务器实现
 *
 */
public class LbpmProcessLimitTimeOperationLogServiceImp extends BaseServiceImp implements ILbpmProcessLimitTimeOperationLogService,IXMLDataBean {

    private static final Logger logger = LoggerFactory.getLogger( LbpmProcessLimitTimeOperationLogServiceImp.class);

    /**
     * Set through the setter and used by both query methods and their helpers for job, workitem,
     * node, org element and process lookups; addOperationLog reads through the execution's own
     * access manager instead.
     */
    private AccessManager accessManager;

    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }

    /**
     * Resolved once when the instance is built, so the named bean must already exist in the
     * container at that point; only the formula deadline path uses it, to load the process and its
     * business model.
     */
    private IBaseService baseService = (IBaseService) SpringBeanUtil
            .getBean("KmssBaseService");

    /**
     * Supplies the rule service whose provider evaluates the limit formula in both query methods.
     */
    private ProcessServiceManager processServiceManager = (ProcessServiceManager) SpringBeanUtil
            .getBean("lbpmProcessServiceManager");

    /**
     * Builds one log row from the event context and persists it through the inherited add, then
     * returns the saved object. The row holds the node and process identity, the node definition's
     * pass rule, its day, hour and minute limits, a creation time and the template model id. The
     * node definition is cast to ManualNodeDefinition, so the event must come from a manual node.
     */
    @Override
    public LbpmProcessLimitTimeOperationLog addOperationLog(EventExecutionContext execution) throws Exception {
        LbpmProcessLimitTimeOperationLog operationLog = new LbpmProcessLimitTimeOperationLog();
        ProcessInstance process = (ProcessInstance) execution.getProcessInstance();
        LbpmNode node = execution.getNodeInstance();
        ManualNodeDefinition nodeDef = (ManualNodeDefinition) execution
                .getNodeDefinition();

        operationLog.setFdNodeId(node.getFdId());
        operationLog.setFdProcess(execution.getProcessInstance());
        operationLog.setFdFactNodeId(node.getFdFactNodeId());
        operationLog.setFdFactNodeName(node.getFdFactNodeName());
        // 限制时间生效规则
        operationLog.setDayOfPassRuleType(nodeDef.getDayOfPassRule());
        // 日限制时间
        operationLog.setLimitSetDay(nodeDef.getDayOfLimit());
        // 时限制时间
        operationLog.setLimitSetHour(nodeDef.getHourOfLimit());
        // 分限制时间
        operationLog.setLimitSetMinu(nodeDef.getMinuteOfLimit());
        // 记录的时间去掉毫秒
        String pattern = ResourceUtil.getString("date.format.time.sec");
        // Formatting with the seconds-only pattern and parsing back drops the milliseconds, so
        // 10:15:30.742 becomes 10:15:30.
        operationLog.setDocCreateTime(DateUtil.convertStringToDate(
                DateUtil.convertDateToString(Calendar.getInstance().getTime(), pattern), pattern));
        // 模板id
        LbpmProcess lbpmProcess = execution.getAccessManager()
                .get(LbpmProcess.class, process.getFdId());
        // The template model id comes from the persisted process record loaded by the instance id,
        // not from the runtime instance object.
        operationLog.setFdTemplateModelId(lbpmProcess.getFdTemplateModelId());
        super.add(operationLog);
        return operationLog;
    }

    /**
     * Returns a map with status -1 when no deadline is found; otherwise the gap from parseTime,
     * with status 1 while time remains and 0 once the deadline has passed. The current node is
     * picked from fdCurNodeXML. Its tasks are searched for the one named by the request's
     * fdTaskInstanceId, else for one whose expected handler includes the current user. That task's
     * nodeId then selects the matching entry under nodes.
     */
    @Override
    @SuppressWarnings("unused")
    public Map<String, Object> getRemainingTime(String processId, String fdCurNodeXML) throws Exception {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", -1);
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("processId", processId);
        values.put("listenerId", new String[]{"lbpmDayOfLimitListener", "lbpmDayOfLimitTranListener"});
        // A deadline needs a pending limit job from either listener; with none, the -1 result is
        // returned before any XML is parsed.
        List<LbpmQuartz> quartzs = accessManager.find("LbpmQuartz.findByProcessIdAndListenerId", values);
        if(quartzs.size() == 0){
            return result;
        }
        Element node = null;
        try {
            // Any NullPointerException in this block ends the call with the -1 result, for example
            // a snapshot without a tasks or nodes element.
            Document document = XMLUtil.readXML(fdCurNodeXML);
            Element root = document.getRootElement();
            Element tasks = root.element("tasks");
            List<Element> taskEls = tasks.elements("task");
            // Outside a web request there is no task id, so only the handler-based search below
            // can find a task.
            HttpServletRequest currentRequest = Plugin.currentRequest();
            String fdTaskInstanceId = null;
            if(currentRequest != null){
                fdTaskInstanceId = currentRequest.getParameter("fdTaskInstanceId");
            }
            Element task = getTaskDomById(taskEls, fdTaskInstanceId);
            if(task == null){
                task = getTaskDomByHandler(taskEls);
            }

            if (task == null) {
                return result;
            } else {
                String nodeFactId = task.attributeValue("nodeId");

                Element nodes = root.element("nodes");
                List<Element> nodeEls = nodes.elements();
                for (Element nodeEl : nodeEls) {
                    // Nodes are matched on their id attribute against the task's nodeId, and the
                    // first match wins.
                    if(StringUtil.isNotNull(nodeFactId) && nodeFactId.equals(nodeEl.attributeValue("id"))){
                        node = nodeEl;
                        break;
                    }
                }

            }
        }catch (NullPointerException e){
            return result;
        }
        if(node == null){
            return result;
        }

        String ruleTimeType = node.attributeValue("ruleTimeType");
        String limitFormulaDefinition = node.attributeValue("limitFormulaDefinition");
        // A ruleTimeType of "1" selects a formula deadline. The formula runs against the business
        // document loaded by the process id under the process's model name, and it must yield a
        // datetime.
        if ("1".equals(ruleTimeType) && !"".equals(limitFormulaDefinition)) {
            IBaseModel baseModelProcess = baseService.findByPrimaryKey(
                    processId, LbpmProcess.class, true);
            IBaseModel baseModel = baseService.findByPrimaryKey(processId,
                    ((LbpmProcess) baseModelProcess).getFdModelName(), true);
            IRuleProvider ruleProvider = processServiceManager
                    .getRuleService().getRuleProvider(
                            new NoExecutionEnvironment(baseModel));
            ruleProvider.addRuleParser(LbpmFunction.class.getName());
            RuleFact fact = new RuleFact(baseModel);
            fact.setScript(limitFormulaDefinition);
            fact.setReturnType("datetime");

            Date limitDate = null;
            // Any exception while the formula is evaluated is swallowed. Both a failure and a null
            // result fall through to the fixed day, hour and minute limit below.
            try {
                limitDate = (Date) ruleProvider.executeRules(fact);
            } catch (Exception e) {
                limitDate = null;
            }
            if (limitDate != null) {
                Date nowDate = Calendar.getInstance().getTime();
                long remainingTime = 0;
                // Example: a deadline of 10:00 checked at 10:05 gives a gap of 300000 ms with
                // status 0; checked at 09:55, the same gap comes back with status 1.
                if (nowDate.getTime() >= limitDate.getTime()) {
                    remainingTime = nowDate.getTime() - limitDate.getTime();
                    result = parseTime(remainingTime);
                    result.put("status", 0);

                } else {
                    remainingTime = limitDate.getTime() - nowDate.getTime();
                    result = parseTime(remainingTime);
                    result.put("status", 1);
                }
                return result;
            }
        }
        String nodeFactId = node.attributeValue("id");
        // Missing limit attributes count as "0". All three values later go through
        // Integer.parseInt, so they must be whole numbers.
        String dayOflimit = node.attributeValue("dayOfLimit") == null ? "0" : node.attributeValue("dayOfLimit");
        String hourOflimit = node.attributeValue("hourOfLimit") == null ? "0" : node.attributeValue("hourOfLimit");
        String minuOflimit = node.attributeValue("minuteOfLimit") == null ? "0" : node.attributeValue("minuteOfLimit");
        // Without a node id, or with every limit at "0", there is no fixed deadline and the -1
        // result is returned.
        if (StringUtil.isNull(nodeFactId) || ("0".equals(dayOflimit) && "0".equals(hourOflimit)
                && "0".equals(minuOflimit))) {
            return result;
        }
        // Each job on the current node recomputes the result, so when several jobs match, the last
        // one in query order decides the returned map.
        for (LbpmQuartz lbpmQuartz : quartzs) {
            String fdTaskId = lbpmQuartz.getFdTaskId();
            String nodeId = lbpmQuartz.getFdNodeId();
            SysOrgElement handler = null;
            // When the job's task id differs from its node id, it names a workitem whose expected
            // handler supplies the working calendar; otherwise the process identity is used.
            if(StringUtil.isNotNull(fdTaskId) && !nodeId.equals(fdTaskId)){
                LbpmWorkitem workitem = accessManager.get(LbpmWorkitem.class, fdTaskId);
                if(workitem != null){
                    handler = workitem.getFdExpecter();
                }
            }
            LbpmNode lbpmNode = accessManager.get(LbpmNode.class, nodeId);
            if(lbpmNode.getFdFactNodeId().equals(nodeFactId)){
                Date startDate = lbpmQuartz.getFdCreateTime();
                ILbpmTimeCountService lbpmTimeCountService = (ILbpmTimeCountService) SpringBeanUtil
                        .getBean("lbpmTimeCountService");
                // The end time is the job's creation time plus the day, hour and minute limit,
                // counted by the time count service in the working hours of the chosen org
                // element.
                Date endDate = lbpmTimeCountService.getEndTimeForWorkingHours(handler != null ? handler : lbpmNode.getFdProcess()
                                .getFdIdentity(), startDate,
                        Integer.parseInt(dayOflimit), Integer.parseInt(hourOflimit), Integer
                                .parseInt(minuOflimit));

                Date nowDate = Calendar.getInstance().getTime();
                long remainingTime = 0;
                if (nowDate.getTime() >= endDate.getTime()) {
                    remainingTime = nowDate.getTime() - endDate.getTime();
                    result = parseTime(remainingTime);
                    result.put("status", 0);

                } else {
                    remainingTime = endDate.getTime() - nowDate.getTime();
                    result = parseTime(remainingTime);
                    result.put("status", 1);
                }
            }

        }
        return result;
    }

    /**
     * Finds the review or sign task whose id equals the given task instance id. It returns null
     * when that id is empty or nothing matches.
     */
    private Element getTaskDomById(List<Element> taskEls, String fdTaskInstanceId) {
        Element task = null;
        for (Element taskEl : taskEls) {
            String type = taskEl.attributeValue("type");
            String id = taskEl.attributeValue("id");
            if (("reviewWorkitem".equals(type) || "signWorkitem".equals(type))
                    && StringUtil.isNotNull(fdTaskInstanceId) && fdTaskInstanceId.equals(id)) {
                task = taskEl;
                break;
            }
        }
        return task;
    }

    /**
     * Finds the first review, sign or robtodo task whose expected handler covers the current user.
     * When the expected org element has type 4, the ids of its persons are appended to expectedId.
     * The current user's id is then looked for in that semicolon-joined string with a substring
     * check.
     */
    private Element getTaskDomByHandler(List<Element> taskEls) throws Exception {
        Element task = null;
        for (Element taskEl : taskEls) {
            String type = taskEl.attributeValue("type");
            if (("reviewWorkitem".equals(type) || "signWorkitem".equals(type) || "robtodoWorkitem".equals(type))) {
                String expectedId = taskEl.attributeValue("expectedId");
                SysOrgElement expected = accessManager.get(SysOrgElement.class, expectedId);
                if(expected != null && expected.getFdOrgType() == 4){
                    List<SysOrgElement> childs = expected.getFdPersons();
                    for(SysOrgElement child : childs){
                        expectedId += (";" + child.getFdId());
                    }
                }
                if (expectedId.contains(UserUtil.getUser().getFdId())){
                    task = taskEl;
                    break;
                }
            }
        }
        return task;
    }

    /**
     * Splits a millisecond span into whole days, hours, minutes and seconds, drops the leftover
     * milliseconds and keeps the raw span under total. Example: 93784000 ms gives 93784 s, so day
     * 1 (86400 s), hour 2 (7200 s), minute 3 (180 s) and second 4.
     */
    private Map<String, Object> parseTime(long time) {
        Map<String, Object> result = new HashMap<String, Object>();

        long second = time / 1000;
        int day = 0;
        int hour = 0;
        int minute = 0;

        day = (int) (second / (3600 * 24));
        second -= (day * 3600 * 24);
        hour = (int) (second / 3600);
        second -= hour * 3600;
        minute = (int) (second / 60);
        second -= minute * 60;

        // The format-and-parse round trip keeps the numeric value, so the map carries plain
        // integers such as 4, not "04".
        hour = Integer.parseInt(String.format("%02d", hour));
        minute = Integer.parseInt(String.format("%02d", minute));
        second = Integer.parseInt(String.format("%02d", second));

        result.put("day", day);
        result.put("hour", hour);
        result.put("minute", minute);
        result.put("second", (int) second);
        result.put("total", time);

        return result;
    }

    /**
     * Entry point as an XML data bean. It takes processId, nodeFactId and type from the request
     * and returns a list with at most one map, shaped as in getRemainingTime. The node's limit
     * settings come from the template's node definition XML found by getNodeDefine, not from a
     * runtime snapshot.
     */
    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        String processId = requestInfo.getParameter("processId");
        String nodeFactId = requestInfo.getParameter("nodeFactId");
        String type = requestInfo.getParameter("type");

        List rtnList = new ArrayList();
        Map<String, Object> elem = new HashMap<String, Object>();
        LbpmSetting lbpmSettingInfo = new LbpmSetting();
        // The display flag is read from a new LbpmSetting. Only when the flag equals "true" and
        // the type is a review or sign workitem is anything calculated; otherwise the list stays
        // empty.
        String isShowLimitTimeOperation = lbpmSettingInfo.getIsShowLimitTimeOperation();
        elem.put("status", -1);
        if ("true".equals(isShowLimitTimeOperation) && ("reviewWorkitem".equals(type) || "signWorkitem".equals(type))) {
            // Missing ids give a single -1 entry, whereas a process without limit jobs below gives
            // an empty list.
            if (!StringUtil.isNotNull(processId) || !StringUtil.isNotNull(nodeFactId)) {
                rtnList.add(elem);
                return rtnList;
            }
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("processId", processId);
            values.put("listenerId", new String[]{"lbpmDayOfLimitListener", "lbpmDayOfLimitTranListener"});
            List<LbpmQuartz> quartzs = accessManager.find("LbpmQuartz.findByProcessIdAndListenerId", values);
            if(quartzs.size() == 0){
                return rtnList;
            }
            String ruleTimeType = null;
            String limitFormulaDefinition = null;
            String nodeXml = getNodeDefine(processId, nodeFactId);
            if(StringUtil.isNotNull(nodeXml)){
                // The definition's root element holds the rule type, the formula and the limit
                // attributes. Without definition XML, the rule type and formula stay null and the
                // limits stay "0".
                Document document = XMLUtil.readXML(nodeXml);
                Element root = document.getRootElement();
                ruleTimeType = root.attributeValue("ruleTimeType");
                limitFormulaDefinition = root.attributeValue("limitFormulaDefinition");
            }
            if ("1".equals(ruleTimeType) && !"".equals(limitFormulaDefinition)) {
                IBaseModel baseModelProcess = baseService.findByPrimaryKey(
                        processId, LbpmProcess.class, true);
                IBaseModel baseModel = baseService.findByPrimaryKey(processId,
                        ((LbpmProcess) baseModelProcess).getFdModelName(), true);
                IRuleProvider ruleProvider = processServiceManager
                        .getRuleService().getRuleProvider(
                                new NoExecutionEnvironment(baseModel));
                ruleProvider.addRuleParser(LbpmFunction.class.getName());
                RuleFact fact = new RuleFact(baseModel);
                fact.setScript(limitFormulaDefinition);
                fact.setReturnType("datetime");

                Date limitDate = null;
                try {
                    limitDate = (Date) ruleProvider.executeRules(fact);
                } catch (Exception e) {
                    limitDate = null;
                }
                if (limitDate != null) {
                    Date nowDate = Calendar.getInstance().getTime();
                    long remainingTime = 0;
                    if (nowDate.getTime() >= limitDate.getTime()) {
                        remainingTime = nowDate.getTime() - limitDate.getTime();
                        elem = parseTime(remainingTime);
                        elem.put("status", 0);

                    } else {
                        remainingTime = limitDate.getTime() - nowDate.getTime();
                        elem = parseTime(remainingTime);
                        elem.put("status", 1);
                    }
                    rtnList.add(elem);
                    return rtnList;
                }
            }
            String dayOflimit = "0";
            String hourOflimit = "0";
            String minuOflimit = "0";
            if(StringUtil.isNotNull(nodeXml)){
                Document document = XMLUtil.readXML(nodeXml);
                Element root = document.getRootElement();
                dayOflimit = root.attributeValue("dayOfLimit") == null ? "0" : root.attributeValue("dayOfLimit");
                hourOflimit = root.attributeValue("hourOfLimit") == null ? "0" : root.attributeValue("hourOfLimit");
                minuOflimit = root.attributeValue("minuteOfLimit") == null ? "0" : root.attributeValue("minuteOfLimit");
            }

            // As in getRemainingTime, missing attributes are defaulted to "0", so this early
            // return fires when all three are missing or equal to "0".
            if(("0".equals(dayOflimit) && "0".equals(hourOflimit) && "0".equals(minuOflimit))){
                return rtnList;
            }
            // As in getRemainingTime, the last matching job overwrites elem. If no job matches
            // nodeFactId, the initial -1 entry is returned.
            for (LbpmQuartz lbpmQuartz : quartzs) {
                String fdTaskId = lbpmQuartz.getFdTaskId();
                String nodeId = lbpmQuartz.getFdNodeId();
                SysOrgElement handler = null;
                if(StringUtil.isNotNull(fdTaskId) && !nodeId.equals(fdTaskId)){
                    LbpmWorkitem workitem = accessManager.get(LbpmWorkitem.class, fdTaskId);
                    if(workitem != null){
                        handler = workitem.getFdExpecter();
                    }
                }
                LbpmNode lbpmNode = accessManager.get(LbpmNode.class, nodeId);
                if(lbpmNode.getFdFactNodeId().equals(nodeFactId)){
                    Date startDate = lbpmQuartz.getFdCreateTime();
                    ILbpmTimeCountService lbpmTimeCountService = (ILbpmTimeCountService) SpringBeanUtil
                            .getBean("lbpmTimeCountService");
                    Date endDate = lbpmTimeCountService.getEndTimeForWorkingHours(handler != null ? handler : lbpmNode.getFdProcess()
                                    .getFdIdentity(), startDate,
                            Integer.parseInt(dayOflimit), Integer.parseInt(hourOflimit), Integer
                                    .parseInt(minuOflimit));

                    Date nowDate = Calendar.getInstance().getTime();
                    long remainingTime = 0;
                    if (nowDate.getTime() >= endDate.getTime()) {
                        remainingTime = nowDate.getTime() - endDate.getTime();
                        elem = parseTime(remainingTime);
                        elem.put("status", 0);

                    } else {
                        remainingTime = endDate.getTime() - nowDate.getTime();
                        elem = parseTime(remainingTime);
                        elem.put("status", 1);
                    }
                }

            }
            rtnList.add(elem);
            return rtnList;
        }
        return rtnList;
    }

    /**
     * Looks up the process and takes its template id, then returns the content of the first node
     * definition of that template whose fact id matches. It returns null when the process itself
     * is not found.
     */
    private String getNodeDefine(String processId, String nodeFactId) {
        LbpmProcess lbpmProcess = accessManager.get(LbpmProcess.class, processId);
        String templateId = null;
        String nodeXml = null;
        LbpmNodeDefinition lbpmNodeDefinition = null;
        Map<String, Object> values = null;
        if(lbpmProcess != null){
            templateId = lbpmProcess.getFdTemplateId();
            values = new HashMap<String, Object>();
            values = new HashMap<String, Object>();
            values.put("definitionId", templateId);
            values.put("factId", nodeFactId);
            lbpmNodeDefinition = (LbpmNodeDefinition)accessManager.findFirst("LbpmNodeDefinition.findDefinitionByFactId",values);
            nodeXml = lbpmNodeDefinition.getFdContent();
        }
        return nodeXml;
    }

}
