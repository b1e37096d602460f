/*
 * Records one run of a queued task in a process: the process and task it ran for, the task type,
 * when it was queued, started and stopped, how long it took, which server ran it, and whether it
 * succeeded. Every field is a plain value with a getter and setter, and nothing here computes one
 * field from another.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

public class LbpmQueueLog extends BaseModel {

    /**
     * Returns null, so no form class is tied to this log model.
     */
    public Class<?> getFormClass() {
        return null;
    }
    
    private String fdProcessId; //流程实例ID
    private String fdTaskId; //任务ID
    private String fdTaskType; //任务类型
    private Date fdQueueTime; //排队时间
    private Date fdStartTime; //开始执行时间
    private Date fdStopTime; //结束执行时间
    /**
     * Stored as given; nothing in this class derives it from the start and stop times. A start at
     * 10:00:00.000 and a stop at 10:00:01.500 leave it unset unless the caller sets 1500.
     */
    private Long fdDurationInMillis; //耗时
    private String fdServerId; //执行端标识
   
    public String getFdProcessId() {
        return fdProcessId;
    }
    public void setFdProcessId(String fdProcessId) {
        this.fdProcessId = fdProcessId;
    }
    public String getFdTaskId() {
        return fdTaskId;
    }
    public void setFdTaskId(String fdTaskId) {
        this.fdTaskId = fdTaskId;
    }
    public String getFdTaskType() {
        return fdTaskType;
    }
    public void setFdTaskType(String fdTaskType) {
        this.fdTaskType = fdTaskType;
    }
    public Date getFdQueueTime() {
        return fdQueueTime;
    }
    public void setFdQueueTime(Date fdQueueTime) {
        this.fdQueueTime = fdQueueTime;
    }
    public Date getFdStartTime() {
        return fdStartTime;
    }
    public void setFdStartTime(Date fdStartTime) {
        this.fdStartTime = fdStartTime;
    }
    public Date getFdStopTime() {
        return fdStopTime;
    }
    public void setFdStopTime(Date fdStopTime) {
        this.fdStopTime = fdStopTime;
    }
    public Long getFdDurationInMillis() {
        return fdDurationInMillis;
    }
    public void setFdDurationInMillis(Long fdDurationInMillis) {
        this.fdDurationInMillis = fdDurationInMillis;
    }
    public String getFdServerId() {
        return fdServerId;
    }
    public void setFdServerId(String fdServerId) {
        this.fdServerId = fdServerId;
    }
    
    /**
     * A new log entry counts as successful until setFdIsSucc(false) is called.
     */
    private Boolean fdIsSucc = Boolean.TRUE; //是否成功
    public Boolean getFdIsSucc() {
        return fdIsSucc;
    }
    
    public void setFdIsSucc(Boolean fdIsSucc) {
        this.fdIsSucc = fdIsSucc;
    }
}
