/*
 * Links one process to a queue and to the server handling it, with the time the link was created.
 * The class holds these four values only, each through a plain getter and setter, and ties no form
 * class to the model.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

public class LbpmQueueTask extends BaseModel {

    private static final long serialVersionUID = 7604982796303057605L;

    private String fdQueueId; //流程队列ID
    private String fdProcessId; //流程ID
    /**
     * Kept as a plain string; this class does not check it against anything.
     */
    private String fdServerId; //服务器ID
    private Date fdCreateTime; //创建时间
    
    public String getFdQueueId() {
        return fdQueueId;
    }
    public void setFdQueueId(String fdQueueId) {
        this.fdQueueId = fdQueueId;
    }
    public String getFdProcessId() {
        return fdProcessId;
    }
    public void setFdProcessId(String fdProcessId) {
        this.fdProcessId = fdProcessId;
    }
    public String getFdServerId() {
        return fdServerId;
    }
    public void setFdServerId(String fdServerId) {
        this.fdServerId = fdServerId;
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
}
