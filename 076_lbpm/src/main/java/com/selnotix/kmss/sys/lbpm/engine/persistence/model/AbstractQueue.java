/*
 * Holds the fields shared by every persisted work-queue entry: process and root-process ids, task,
 * activity type, user, distribute id, parameter, priority and creation time. Subclasses such as
 * LbpmErrorQueue add their own columns on top. Of these fields, only fdParameter passes through
 * the lazy-field hooks of InterceptFieldEnabled. Each of the others is a plain field with a direct
 * getter and setter.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;

@SuppressWarnings({ "serial" })
public abstract class AbstractQueue extends BaseModel implements InterceptFieldEnabled {
	private String fdProcessId;
	private String fdRootProcessId;
	private String fdTaskId;
	private String fdActivityType;
	private String fdUserId;
	private String fdDistributeId;
	private String fdParameter;

	// Priority starts at 0 rather than null, so a new entry has a number even if the setter is
	// never called.
	private Integer fdPriority = 0;

	// Kept as a Long, not a Date, and nothing here fills it, so it stays null until a caller
	// assigns it.
	private Long fdCreateTime;


	public String getFdProcessId() {
		return fdProcessId;
	}

	public void setFdProcessId(String fdProcessId) {
		this.fdProcessId = fdProcessId;
	}

	public String getFdRootProcessId() {
		return fdRootProcessId;
	}

	public void setFdRootProcessId(String fdRootProcessId) {
		this.fdRootProcessId = fdRootProcessId;
	}

	public String getFdTaskId() {
		return fdTaskId;
	}

	public void setFdTaskId(String fdTaskId) {
		this.fdTaskId = fdTaskId;
	}

	public String getFdActivityType() {
		return fdActivityType;
	}

	public void setFdActivityType(String fdActivityType) {
		this.fdActivityType = fdActivityType;
	}

	public String getFdUserId() {
		return fdUserId;
	}

	public void setFdUserId(String fdUserId) {
		this.fdUserId = fdUserId;
	}

	public String getFdDistributeId() {
		return fdDistributeId;
	}

	public void setFdDistributeId(String fdDistributeId) {
		this.fdDistributeId = fdDistributeId;
	}

	public String getFdParameter() {
		// The value goes through readLazyField with its property name, so read it only through
		// this getter and not from the raw field.
		return (String) readLazyField("fdParameter", fdParameter);
	}

	public void setFdParameter(String fdParameter) {
		// The field takes whatever writeLazyField returns for the old and new values, so assign it
		// only through this setter.
		this.fdParameter = (String) writeLazyField("fdParameter", this.fdParameter, fdParameter);
	}

	public Integer getFdPriority() {
		return fdPriority;
	}

	public void setFdPriority(Integer fdPriority) {
		this.fdPriority = fdPriority;
	}

	public Long getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Long fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	@Override
	public Class<?> getFormClass() {
		// Returns null, so no form class is bound to this model.
		return null;
	}
}
