/*
 * Holds one scheduled-job run record: start and end times, subject, job class name, success flag
 * and messages, and names SysLogJobForm as its form class. Only the messages property goes through
 * the base model's lazy-field hooks; every other accessor reads or writes its field directly.
 */
package com.selnotix.kmss.sys.log.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.log.forms.SysLogJobForm;

import java.io.Serializable;
import java.util.Date;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 计划任务日志
 */
public class BaseSysLogJob extends BaseModel implements Serializable,InterceptFieldEnabled{

	
	/**
	 * Comma-separated property names in this order; keep it in step with the fields below when one
	 * is added or renamed.
	 */
	public static final String FIELDS = "fdId,fdStartTime,fdEndTime,fdSubject,fdJobClass,fdSuccess,fdMessages" ;
	/**
	 * 开始时间
	 */
    private Date fdStartTime;
    public Date getFdStartTime() {
        return fdStartTime;
    }
    public void setFdStartTime(Date fdStartTime) {
        this.fdStartTime = fdStartTime;
    }
    
    /**
     * 结束时间
     */
    private Date fdEndTime;
    public Date getFdEndTime() {
        return fdEndTime;
    }
    public void setFdEndTime(Date fdEndTime) {
        this.fdEndTime = fdEndTime;
    }
    
    /**
     * 任务名
     */
    private String fdSubject;
    public String getFdSubject() {
        return fdSubject;
    }
    public void setFdSubject(String fdSubject) {
        this.fdSubject = fdSubject;
    }
    
    /**
     * 任务类
     */
    private String fdJobClass;
    public String getFdJobClass() {
        return fdJobClass;
    }
    public void setFdJobClass(String fdJobClass) {
        this.fdJobClass = fdJobClass;
    }
    
    /**
     * 是否成功
     */
    private Boolean fdSuccess;
    /**
     * Boxed, so this is null until an outcome has been set.
     */
    public Boolean getFdSuccess() {
        return fdSuccess;
    }
    public void setFdSuccess(Boolean fdSuccess) {
        this.fdSuccess = fdSuccess;
    }
    
    /**
     * 消息
     */
    private String fdMessages;
    public String getFdMessages() {
        // Returns whatever readLazyField yields for the fdMessages key and the stored value, not
        // the field itself.
        return (String)readLazyField("fdMessages",this.fdMessages);
    }
    public void setFdMessages(String fdMessages) {
        this.fdMessages = (String)writeLazyField("fdMessages", this.fdMessages, fdMessages);
    }
    
    public Class getFormClass() {
		return SysLogJobForm.class;
	}
}
