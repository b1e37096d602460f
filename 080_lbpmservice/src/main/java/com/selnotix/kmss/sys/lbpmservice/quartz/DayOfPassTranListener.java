/*
 * Moves an active manual-node workitem along its default transition once a configured span of
 * working time has passed. supports decides whether the listener applies to an event.
 * scheduleQuartzJob turns the node's day, hour and minute settings into a trigger time.
 * handleEvent runs when the job fires: it checks status again, removes the pending notification,
 * takes the default transition, writes an audit note, notifies the node's active handlers, and
 * records an operation log and an operator log. getExtNote4Lang builds the note text used whenever
 * the system default note is chosen.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.sys.lbpm.engine.builder.ExtAttribute;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.queue.ProcessQueueTaskTrack;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperationLog;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOverTimeOperationLogService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOverTimeOperatorLogService;
import com.selnotix.kmss.sys.lbpmservice.support.util.DayOfPassAuditNoteUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 审批节点通过时长值影响的跳过策略
 * 相应时长后自动流转到下一个节点，越过当前节点的审批。
 */
public class DayOfPassTranListener extends AbstractQuartzListener implements HandlerQuartzListener {

    private static final Logger logger = LoggerFactory.getLogger(DayOfPassTranListener.class);

    /**
     * Gets the end time by adding the node's pass duration to the current time, counted over the
     * working hours of the workitem's current expecter. The trigger is then set one second past
     * that end time.
     */
    @Override
    public void scheduleQuartzJob(EventExecutionContext execution) {
        if (logger.isDebugEnabled()) {
            logger.debug("DayOfPassTranListener end start");
        }
        // 工作项作业时长配置
        ManualNodeDefinition node = (ManualNodeDefinition) execution
                .getNodeDefinition();
        Date date = execution.getServiceManager().getLbpmTimeCountService()
                .getEndTimeForWorkingHours(
                        execution.getWorkitem().getFdExpecter(), new Date(),
                        node.getDayOfPass(), node.getHourOfPass(),
                        node.getMinuteOfPass());

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // The extra second places the trigger strictly after the computed end time, so an end time
        // of 18:00:00 fires at 18:00:01.
        calendar.add(Calendar.SECOND, 1);
        if (logger.isDebugEnabled()) {
            logger.debug("DayOfPassTranListener jutishijian calendar "
                    + calendar.getTime().getTime());
        }
        doScheduleQuartzJob(execution, calendar);
        if (logger.isDebugEnabled()) {
            logger.debug("DayOfPassTranListener jutishijian end");
        }

    }

    @Override
    protected LbpmQuartzContext createContext(EventExecutionContext execution) {
        // Labels the job with the localized dayOfPassTran resource string and passes null as the
        // second argument.
        return new LbpmQuartzContext(ResourceUtil
                .getString("sys-lbpmservice:lbpm.quartz.dayOfPassTran"), null,
                execution);
    }

    /**
     * Accepts only workitem events that are not communicate workitems, on a manual node with
     * process type 0, pass rule 1 and pass type 1. At least one of the day, hour or minute
     * settings must also be positive. For example, 0 days, 2 hours and 0 minutes qualifies, but
     * all zeros returns false, so no zero-length job is scheduled.
     */
    @Override
    public boolean supports(ObservableElement element,
            EventExecutionContext context) {
        if (logger.isDebugEnabled()) {
            logger.debug("DayOfPassTranListener end supports");
        }
        // The instanceof test runs first and short-circuits, so the activity-type check only ever
        // sees workitem sources.
        if (!(context.getEventSource() instanceof WorkitemInstance)
                || "communicateWorkitem"
                        .equals(context.getEventSource().getFdActivityType())) {
            return false;
        }
        NodeDefinition node = context.getNodeDefinition();
        if (node instanceof ManualNodeDefinition) {
            ManualNodeDefinition _node = (ManualNodeDefinition) node;
            if (_node.getProcessType() == 0
                    && _node.getDayOfPassRule() == 1
                    && _node.getDayOfPassType() == 1) {
                // 有超时才触发
                if (_node.getDayOfPass() > 0 || _node.getHourOfPass() > 0
                        || _node.getMinuteOfPass() > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * State can change between scheduling and firing, so checkStatus runs first and the handler
     * returns without any side effect when it fails. The remaining steps only run for an active
     * node in an active process.
     */
    public void handleEvent(EventExecutionContext context, String dispatchJobId)
            throws Exception {
        if (!checkStatus(context)) {
            return;
        }
        // Turns off exception retry for the current queue task before any step that changes state.
        ProcessQueueTaskTrack.disabledExceptionRetry();
        // The workitem's pending notification is removed before the default transition is taken,
        // so it does not stay behind for a step that has already moved on.
        context.getServiceManager().getNotifyService().remove(
                context.getMainModel(), context.getWorkitem());
        context.takeDefaultTransition();

        // The pattern holds two placeholders, followed after "%%" by the two semicolon-separated
        // i18n keys that fill them. The second key is also passed on its own as operTypeI18nKey.
        String operType = "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.system;sys-lbpmservice:lbpmOperations.fdOperType.system.expiredjumpTransaction";
        String operTypeI18nKey = "sys-lbpmservice:lbpmOperations.fdOperType.system.expiredjumpTransaction";
        com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition manualNodeDefinition =
                (com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition) context
                        .getNodeDefinition();
        // 是否启用自定义语法
        String isLbpmCustomizeContent = "";
        // Looks for isLbpmCustomizeContent among the node's extended attributes. Values rejected
        // by StringUtil.isNotNull and the literal "undefined" are ignored. The first usable match
        // ends the loop.
        List<ExtAttribute> extAttributes = manualNodeDefinition
                .getExtAttributes();
        for (ExtAttribute extAttribute : extAttributes) {
            String key = extAttribute.getName();
            String value = extAttribute.getValue();
            if (StringUtil.isNotNull(value) && !"undefined".equals(value)) {
                if ("isLbpmCustomizeContent".equals(key)) {
                    isLbpmCustomizeContent = value;

                    break;
                }
            }
        }
        DayOfPassAuditNoteUtil util = new DayOfPassAuditNoteUtil();
        // A value of "1" selects the customized timeout note, and any other value, including none,
        // uses the standard one. In both branches a result of "systemTimeOut" falls back to the
        // system note from getExtNote4Lang. Any other result is passed in directly as the note
        // text.
        if (StringUtil.isNotNull(isLbpmCustomizeContent)
                && "1".equals(isLbpmCustomizeContent)) {
            String auditNodeInfo = util.getCustomizTimeOutAuditNote(
                    manualNodeDefinition);
            if ("systemTimeOut".equals(auditNodeInfo)) {
                // 按照系统默认处理
                AuditNoteContext noteContext = new AuditNoteContext(context,
                        "lbpmQuartzOperation", operType, operTypeI18nKey, null,
                        getExtNote4Lang(context));
                context.getServiceManager().getLbpmAuditNoteAccessService()
                        .add(noteContext);
            } else {
                AuditNoteContext noteContext = new AuditNoteContext(context,
                        "lbpmQuartzOperation", operType, operTypeI18nKey,
                        auditNodeInfo);
                context.getServiceManager().getLbpmAuditNoteAccessService()
                        .add(noteContext);

            }
        } else {
            String auditNodeInfo = util
                    .getTimeOutAuditNote(manualNodeDefinition);
            if ("systemTimeOut".equals(auditNodeInfo)) {
                // 按照系统默认处理
                AuditNoteContext noteContext = new AuditNoteContext(context,
                        "lbpmQuartzOperation", operType, operTypeI18nKey, null,
                        getExtNote4Lang(context));
                context.getServiceManager().getLbpmAuditNoteAccessService()
                        .add(noteContext);
            } else {
                AuditNoteContext noteContext = new AuditNoteContext(context,
                        "lbpmQuartzOperation", operType, operTypeI18nKey,
                        auditNodeInfo);
                context.getServiceManager().getLbpmAuditNoteAccessService()
                        .add(noteContext);

            }
        }

        // The message uses the system notify type, the constant 2, the event source and the
        // context's notify level. The admin person is set as document creator.
        String notifyType = new LbpmBaseInfo().getSystemNotifyType();
        NotifyContext notifyContext = new NotifyContext(context.getMainModel(),
                getNotifyTargets(context), notifyType, 2,
                context.getEventSource(), context.getNotifyLevel());
        notifyContext.setNotifyMessageKey(getNotifyMessageKey(context));
        notifyContext.setDocCreator(context.getServiceManager()
                .getOrgParseService().getAdminPerson());

        context.getServiceManager().getNotifyService().send(notifyContext);

        // 记录超时通过流日志
        ILbpmProcessOverTimeOperationLogService lbpmProcessOverTimeOperationLogService = (ILbpmProcessOverTimeOperationLogService) SpringBeanUtil
                .getBean("lbpmProcessOverTimeOperationLogService");
        // The operation log is written first because the record it returns is passed to the
        // operator log below. It is tagged with type 1 and the listener's bean-style name.
        LbpmProcessOverTimeOperationLog log = lbpmProcessOverTimeOperationLogService
                .addOperationLog(context, 1, "lbpmDayOfPassTranListener");

        // 记录超时通过操作人日志
        ILbpmProcessOverTimeOperatorLogService lbpmProcessOverTimeOperatorLogService = (ILbpmProcessOverTimeOperatorLogService) SpringBeanUtil
                .getBean("lbpmProcessOverTimeOperatorLogService");
        lbpmProcessOverTimeOperatorLogService.addOperatorLog(context, log);
    }

    /**
     * Allows the skip only when both the node instance and the process instance have status "20"
     * and the workitem's status is not "51". In any other case it returns false after a debug log,
     * and the caller then does nothing.
     */
    private boolean checkStatus(EventExecutionContext context) {
        LbpmNode nodeInstance = context.getNodeInstance();
        if (!"20".equals(nodeInstance.getFdStatus())) {
            if (logger.isDebugEnabled()) {
                logger.debug("流程任务：" + nodeInstance.getFdId() + "没有激活，不进行自动跳过");
            }
            return false;
        }
        LbpmProcess processInstance = context.getProcessInstance();
        if (!"20"
                .equals(processInstance.getFdStatus())) {
            if (logger.isDebugEnabled()) {
                logger.debug("流程实例：" + processInstance.getFdId() + "没有激活，不进行自动跳过");
            }
            return false;
        }
        String workitemStatus = context.getWorkitem().getFdStatus();
        if ("51".equals(workitemStatus)) {
            if (logger.isDebugEnabled()) {
                logger.debug("工作项：" + context.getWorkitem().getFdId()
                        + "加签中，不进行自动跳过");
            }
            return false;
        }
        return true;
    }

    private NotifyMessageKey getNotifyMessageKey(
            EventExecutionContext context) {
        // The message key is fixed and does not depend on the context.
        return new NotifyMessageKey(
                "sys-lbpmservice:lbpmProcess.system.stop.notify.passTransaction");

    }

    /**
     * Collects the handler of each active expecter log for this process and this node's fact id. A
     * null or empty query result gives an empty list. Handlers are appended in result order
     * without removing duplicates.
     */
    private List<SysOrgElement> getNotifyTargets(
            EventExecutionContext context) {

        List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
        Map<String, Object> paramsMap = new HashMap<String, Object>(3);
        paramsMap.put("fdProcessId", context.getProcessInstance().getFdId());
        paramsMap.put("fdFactId", context.getNodeInstance().getFdFactNodeId());
        paramsMap.put("fdIsActive", true);
        List<LbpmExpecterLog> logList = context.getAccessManager().find(
                "LbpmExpecterLog.findLogByNodeFactIdAndActive", paramsMap);
        if (!CollectionUtils.isEmpty(logList)) {
            for (LbpmExpecterLog log : logList) {
                targets.add(log.getFdHandler());
            }
        }
        return targets;
    }

    /*
     * 构造超时跳过的扩展审批意见：处理人信息及超时的天、时、分
     */
    protected String getExtNote4Lang(EventExecutionContext execution) {
        // Builds the expecter part of the note. With multi-language support it is a JSON parseOrg
        // request holding the expecter id, plus that id's person ids joined by ";" when the org
        // type is 4. Without it, the plain name is used, with the person names in parentheses
        // joined by "/". For example, a type-4 expecter named Team with persons A and B gives
        // "Team(A/B)".
        String param1 = "";
        SysOrgElement fdExpecter = execution.getWorkitem().getFdExpecter();
        if (NodeInstanceUtils.isLangSuportEnabled()) {
            JSONObject param = new JSONObject();
            JSONObject parseMap = new JSONObject();
            param.accumulate("type", "parseOrg");

            if (fdExpecter.getFdOrgType().intValue() == 4) {
                List<?> fdPersons = fdExpecter.getFdPersons();
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < fdPersons.size(); i++) {
                    if (i > 0) {
                        builder.append(";");
                    }
                    SysOrgElement p = (SysOrgElement) fdPersons.get(i);
                    builder.append(p.getFdId());
                }

                // When a type-4 expecter has no persons, no entry is added and parseMap stays
                // empty.
                if (builder.length() > 0) {
                    parseMap.accumulate(fdExpecter.getFdId(),
                            builder.toString());
                }

            }
            param.accumulate("parseMap", parseMap);
            param.accumulate("value", fdExpecter.getFdId());
            param1 = param.toString();
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(fdExpecter.getFdName());
            if (fdExpecter.getFdOrgType().intValue() == 4) {
                List<?> fdPersons = fdExpecter.getFdPersons();
                if (fdPersons.size() > 0) {
                    sb.append("(");
                }

                for (int i = 0; i < fdPersons.size(); i++) {
                    if (i > 0) {
                        sb.append("/");
                    }
                    SysOrgElement p = (SysOrgElement) fdPersons.get(i);
                    sb.append(p.getFdName());
                }
                if (fdPersons.size() > 0) {
                    sb.append(")");
                }
            }
            param1 = sb.toString();
        }

        // The duration is read only from manual node definitions; any other node type keeps all
        // three values at zero.
        NodeDefinition nodeDefinition = execution.getNodeDefinition();
        int day = 0;
        int hour = 0;
        int minute = 0;
        if (nodeDefinition instanceof ManualNodeDefinition) {
            ManualNodeDefinition mnd = (ManualNodeDefinition) nodeDefinition;
            day = mnd.getDayOfPass();
            hour = mnd.getHourOfPass();
            minute = mnd.getMinuteOfPass();
        }

        // Picks the i18n key by which units are non-zero and appends those values after "##"
        // separators in day, hour, minute order. For example, 1 day, 0 hours and 30 minutes
        // selects minuteDay and ends in "##1##30". All three zero returns an empty string.
        if (day != 0) {
            if (hour != 0) {
                if (minute != 0) {
                    return "sys-lbpmservice:lbpmOperations.fdOperType.system.expiredjump.minuteHourDay.extNoteInfo%%"+param1 + "##" + day+"##" + hour+"##" + minute;
                }
                return "sys-lbpmservice:lbpmOperations.fdOperType.system.expiredjump.hourDay.extNoteInfo%%"+param1 + "##" + day+"##" + hour;
            } else {
                if (minute != 0) {
                    return "sys-lbpmservice:lbpmOperations.fdOperType.system.expiredjump.minuteDay.extNoteInfo%%"+param1 + "##" + day+"##" + minute;
                }
                return "sys-lbpmservice:lbpmOperations.fdOperType.system.expiredjump.day.extNoteInfo%%"+param1 + "##" + day;
            }   
        } else {
            if (hour != 0) {
                if (minute != 0) {
                    return "sys-lbpmservice:lbpmOperations.fdOperType.system.expiredjump.minuteHour.extNoteInfo%%"+param1 + "##" + hour+"##" + minute;
                }
                return "sys-lbpmservice:lbpmOperations.fdOperType.system.expiredjump.hour.extNoteInfo%%"+param1 + "##" + hour;
            } else {
                if (minute != 0) {
                    return "sys-lbpmservice:lbpmOperations.fdOperType.system.expiredjump.minute.extNoteInfo%%"+param1 + "##" + minute;
                }
            }
        }
        return "";
    }
}
