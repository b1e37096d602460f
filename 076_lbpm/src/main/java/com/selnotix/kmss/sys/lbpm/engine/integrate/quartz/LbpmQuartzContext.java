/*
 * Carries the ids a scheduled process job needs: subject, event id and process id, plus task id,
 * task type and node id when a task is involved. It also holds an optional listener id, cron
 * expression and repeat settings. Three constructors fill the ids from an event execution context,
 * a process instance or a task instance, and the process-instance one leaves task and node ids
 * null. The cron expression can be set as a string or derived from a Date or Calendar through
 * SysQuartzModelContext.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;

import java.util.Calendar;
import java.util.Date;

/**
 * 描述：框架内部执行流程Quartz的位置点
 *
 */
public class LbpmQuartzContext {

    private final String subject;

    private final String eventId;

    private String listenerId;

    private final String processId;

    private String taskId;

    private String taskType;

    private String nodeId;

    private String cronExpression;

    /**
     * Null until set; callers must check for null before reading repeat settings.
     */
    private RepeatHolder repeatHolder = null;

    /**
     * The process id always comes from the context's process instance. Task type, task id and node
     * id are filled only when the context has an event source; otherwise they stay null. The node
     * id is read from the node instance, not from the event source.
     */
    public LbpmQuartzContext(String subject, String eventId, EventExecutionContext context) {
        this.subject = subject;
        this.eventId = eventId;
        this.processId = context.getProcessInstance().getFdId();
        if (context.getEventSource() != null) {
            this.taskType = context.getEventSource().getFdActivityType();
            this.taskId = context.getEventSource().getFdId();
            this.nodeId = context.getNodeInstance().getFdId();
        }
    }

    /**
     * Process-level job: node, task and task type are set to null explicitly, so consumers see no
     * task scope.
     */
    public LbpmQuartzContext(String subject, String eventId, ProcessInstance instance) {
        this.subject = subject;
        this.eventId = eventId;
        this.processId = instance.getFdId();
        this.nodeId = null;
        this.taskId = null;
        this.taskType = null;
    }

    /**
     * Process and node ids are read through the task, so a task with no process or node throws
     * NullPointerException here.
     */
    public LbpmQuartzContext(String subject, String eventId, TaskInstance instance) {
        this.subject = subject;
        this.eventId = eventId;
        this.processId = instance.getFdProcess().getFdId();
        this.nodeId = instance.getFdNode().getFdId();
        this.taskId = instance.getFdId();
        this.taskType = instance.getFdActivityType();
    }

    public String getSubject() {
        return subject;
    }

    public String getEventId() {
        return eventId;
    }

    public String getListenerId() {
        return listenerId;
    }

    public void setListenerId(String listenerId) {
        this.listenerId = listenerId;
    }

    public String getProcessId() {
        return processId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    /**
     * Converts the date with SysQuartzModelContext.getCronExpression and stores the result,
     * replacing any expression set earlier.
     */
    public void setCronExpression(Date date) {
        setCronExpression(SysQuartzModelContext.getCronExpression(date));
    }

    /**
     * Same as the Date overload but converts from a Calendar.
     */
    public void setCronExpression(Calendar calender) {
        setCronExpression(SysQuartzModelContext.getCronExpression(calender));
    }

    public RepeatHolder getRepeatHolder() {
        return repeatHolder;
    }

    public void setRepeatHolder(RepeatHolder repeatHolder) {
        this.repeatHolder = repeatHolder;
    }

}
