/*
 * A persisted record of one batch-delegation entry: it ties a process instance and a parent
 * delegation task to the handler who takes over, the original handler and a creation time. Every
 * field is a plain string id or a date, set through its setter with no checks or defaults, so each
 * one stays null until it is set.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

public class LbpmWorkitemAssignTemp extends BaseModel{
	
	/**
	 * 流程实例编号
	 */
	protected String fdProcessId;
	
	/**
	 * 批量委托父ID
	 */
	protected String fdAssignTaskId;
	
	/**
	 * 批量委托处理人Id
	 */
	protected String fdAssignHandlerId;
	
	/**
	 * 任务创建时间
	 */
	protected Date fdCreateTime;
	
	/**
	 * 任务原处理人Id
	 */
	protected String originalAssignerId;

	/**
	 * 批量委托父ID
	 * @return
	 */
	public String getFdAssignTaskId() {
		return fdAssignTaskId;
	}

	public void setFdAssignTaskId(String fdAssignTaskId) {
		this.fdAssignTaskId = fdAssignTaskId;
	}

	/**
	 * 批量委托处理人Id
	 * @return
	 */
	public String getFdAssignHandlerId() {
		return fdAssignHandlerId;
	}

	public void setFdAssignHandlerId(String fdAssignHandlerId) {
		this.fdAssignHandlerId = fdAssignHandlerId;
	}

	/**
	 * 任务创建时间
	 * @return
	 */
	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	/**
	 * 任务原处理人Id
	 * @return
	 */
	public String getOriginalAssignerId() {
		return originalAssignerId;
	}
	
	public void setOriginalAssignerId(String originalAssignerId) {
		this.originalAssignerId = originalAssignerId;
	}

	/**
	 * 流程实例编号
	 * @return
	 */
	public String getFdProcessId() {
		return fdProcessId;
	}
	
	public void setFdProcessId(String fdProcessId) {
		this.fdProcessId = fdProcessId;
	}
	
	/**
	 * Returns null, so no form class is paired with this model, and code that looks up a form for
	 * it gets nothing.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}

}
