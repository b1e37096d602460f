/*
 * Stores a scheduled trigger defined on a process template rather than on a running process: the
 * event and its type, the listener type, subject, cron expression, and the definition and template
 * it belongs to. It also keeps a run count and creation time. Fields are plain values behind
 * getters and setters, and unlike the per-process trigger model, no getter here replaces a null.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

public class LbpmTemplateQuartz extends BaseModel {
    
    private static final long serialVersionUID = -6373958115416288606L;
    
    private String fdEventId; //事件ID
    private String fdSubject; //标题
    /**
     * The cron schedule is kept as an unparsed string; this class neither validates it nor
     * computes run times from it.
     */
    private String fdCronExpression; //表达式
    private String fdDefinitionId; //流程定义ID
    private String fdTemplateName; //流程模板名称
    private String fdTemplateId; //流程模板ID
    private String fdEventType; //事件类型
    private String fdListenerType; //监听类型
    
    private Integer fdTimes = 0; //执行次数
    private Date fdCreateTime; //创建时间
    
    public String getFdEventId() {
        return fdEventId;
    }

    public void setFdEventId(String fdEventId) {
        this.fdEventId = fdEventId;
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

    public String getFdDefinitionId() {
        return fdDefinitionId;
    }

    public void setFdDefinitionId(String fdDefinitionId) {
        this.fdDefinitionId = fdDefinitionId;
    }

    public String getFdTemplateName() {
        return fdTemplateName;
    }

    public void setFdTemplateName(String fdTemplateName) {
        this.fdTemplateName = fdTemplateName;
    }

    
    public String getFdTemplateId() {
        return fdTemplateId;
    }

    public void setFdTemplateId(String fdTemplateId) {
        this.fdTemplateId = fdTemplateId;
    }

    public String getFdEventType() {
        return fdEventType;
    }

    public void setFdEventType(String fdEventType) {
        this.fdEventType = fdEventType;
    }

    public String getFdListenerType() {
        return fdListenerType;
    }

    public void setFdListenerType(String fdListenerType) {
        this.fdListenerType = fdListenerType;
    }

    /**
     * Starts at 0 for a new object but has no null guard, so setFdTimes(null) makes this return
     * null, and unboxing that result throws a NullPointerException.
     */
    public Integer getFdTimes() {
        return fdTimes;
    }

    public void setFdTimes(Integer fdTimes) {
        this.fdTimes = fdTimes;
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
