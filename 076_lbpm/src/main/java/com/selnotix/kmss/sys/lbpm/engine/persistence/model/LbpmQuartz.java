/*
 * Stores one scheduled trigger in a running process: the event and listener it belongs to, the
 * task it targets (its type and id, plus node and process ids), a subject and cron expression. It
 * also keeps execution bookkeeping: run count, suspend time, last-run time and creation time. The
 * repeat settings are a flag, a repeat count and day, hour and minute intervals. Their getters
 * turn a stored null into false or 0, so readers can unbox them directly, while the other getters
 * return stored values as they are.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

public class LbpmQuartz extends BaseModel {

    private String fdEventId; //事件ID
    private String fdListenerId; //监听者ID
    /**
     * Names the kind of task that fdTaskId identifies; the listed kinds are NodeTask, HandlerTask,
     * WorkitemTask and ProcessTask, and this class does not validate the string.
     */
    protected String fdTaskType;  //任务类型 NodeTask HandlerTask WorkitemTask ProcessTask
    protected String fdTaskId;  //任务id(工作项id,节点id,流程id)
    private String fdNodeId; //节点ID
    private String fdProcessId; //流程ID
    private String fdSubject; //标题
    /**
     * Kept as an unparsed string; no parsing or validation happens in this class.
     */
    private String fdCronExpression; //表达式


    public String getFdEventId() {
        return fdEventId;
    }

    public void setFdEventId(String fdEventId) {
        this.fdEventId = fdEventId;
    }

    public String getFdListenerId() {
        return fdListenerId;
    }

    public void setFdListenerId(String fdListenerId) {
        this.fdListenerId = fdListenerId;
    }

    public String getFdTaskType() {
        return fdTaskType;
    }

    public void setFdTaskType(String fdTaskType) {
        this.fdTaskType = fdTaskType;
    }

    public String getFdTaskId() {
        return fdTaskId;
    }

    public void setFdTaskId(String fdTaskId) {
        this.fdTaskId = fdTaskId;
    }

    public String getFdNodeId() {
        return fdNodeId;
    }

    public void setFdNodeId(String fdNodeId) {
        this.fdNodeId = fdNodeId;
    }

    public String getFdProcessId() {
        return fdProcessId;
    }

    public void setFdProcessId(String fdProcessId) {
        this.fdProcessId = fdProcessId;
    }

    public String getFdSubject() {
        return fdSubject;
    }

    public void setFdSubject(String fdSubject) {
        this.fdSubject = fdSubject;
    }

    public String getFdCronExpression() {
        return fdCronExpression;
    }

    public void setFdCronExpression(String fdCronExpression) {
        this.fdCronExpression = fdCronExpression;
    }



    /////////////////执行情况/////////////////////////

    private Integer fdTimes = 0; //执行次数
    private Date fdSuspendTime; //暂停时间
    private Date fdRunTime; //最近一次执行时间
    private Date fdCreateTime; //创建时间


    /**
     * Starts at 0 for a new object, but this getter has no null guard, so after setFdTimes(null)
     * it returns null and unboxing the result would throw a NullPointerException.
     */
    public Integer getFdTimes() {
        return fdTimes;
    }

    public void setFdTimes(Integer fdTimes) {
        this.fdTimes = fdTimes;
    }

    public Date getFdSuspendTime() {
        return fdSuspendTime;
    }

    public void setFdSuspendTime(Date fdSuspendTime) {
        this.fdSuspendTime = fdSuspendTime;
    }

    public Date getFdRunTime() {
        return fdRunTime;
    }

    public void setFdRunTime(Date fdRunTime) {
        this.fdRunTime = fdRunTime;
    }

    public Date getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(Date fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    @Override
    public Class<?> getFormClass() {
        return null;
    }

    private Boolean fdRepeat = false; //定时触发

    /**
     * A null flag, whether from the setter or from storage, reads as false, so callers can unbox
     * this without a null check.
     */
    public Boolean getFdRepeat() {
        if (this.fdRepeat == null) return false;
        return fdRepeat;
    }

    public void setFdRepeat(Boolean fdRepeat) {
        this.fdRepeat = fdRepeat;
    }

    private Integer fdRepeatTimes = 0; //重复次数
    /**
     * Returns 0 instead of null, so setFdRepeatTimes(null) followed by this getter yields 0.
     */
    public Integer getFdRepeatTimes() {
        if (this.fdRepeatTimes == null) return 0;
        return fdRepeatTimes;
    }

    public void setFdRepeatTimes(Integer fdRepeatTimes) {
        this.fdRepeatTimes = fdRepeatTimes;
    }

    private Integer fdIntervalDay = 0; //间隔-日
    /**
     * The day, hour and minute parts of the interval are kept separately, and each reads back as 0
     * when null. For example, day 1, hour null and minute 30 read as 1, 0 and 30.
     */
    public Integer getFdIntervalDay() {
        if (this.fdIntervalDay == null) return 0;
        return fdIntervalDay;
    }

    public void setFdIntervalDay(Integer fdIntervalDay) {
        this.fdIntervalDay = fdIntervalDay;
    }

    private Integer fdIntervalHour = 0; //间隔-时
    /**
     * Same null-to-0 rule as the day part.
     */
    public Integer getFdIntervalHour() {
        if (this.fdIntervalHour == null) return 0;
        return fdIntervalHour;
    }

    public void setFdIntervalHour(Integer fdIntervalHour) {
        this.fdIntervalHour = fdIntervalHour;
    }

    private Integer fdIntervalMinute = 0; //间隔-分
    /**
     * Same null-to-0 rule as the day and hour parts.
     */
    public Integer getFdIntervalMinute() {
        if (this.fdIntervalMinute == null) return 0;
        return fdIntervalMinute;
    }

    public void setFdIntervalMinute(Integer fdIntervalMinute) {
        this.fdIntervalMinute = fdIntervalMinute;
    }
}
