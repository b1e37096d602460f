/*
 * Links one to-do to one organization element with the time it was finished, which defaults to the
 * moment of construction. getFormClass returns null, so no form class is bound.
 */
package com.selnotix.kmss.sys.notify.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 代办已办关联关系表
 * 
 */
public class SysNotifySystemTodoDone extends BaseModel {

	/**
	 * Set at construction, so a new link records a finish time without an explicit set.
	 */
	private Date fdFinishTime = new Date();

	public Date getFdFinishTime() {
		return this.fdFinishTime;
	}

	public void setFdFinishTime(Date fdFinishTime) {
		this.fdFinishTime = fdFinishTime;
	}

	/**
	 * The to-do this link belongs to; null until set.
	 */
	private SysNotifySystemTodo todo;

	public SysNotifySystemTodo getTodo() {
		return this.todo;
	}

	public void setTodo(SysNotifySystemTodo todo) {
		this.todo = todo;
	}

	private SysOrgElement orgElement;

	public SysOrgElement getOrgElement() {
		return this.orgElement;
	}

	public void setOrgElement(SysOrgElement orgElement) {
		this.orgElement = orgElement;
	}

	public Class getFormClass() {
		return null;
	}
}
