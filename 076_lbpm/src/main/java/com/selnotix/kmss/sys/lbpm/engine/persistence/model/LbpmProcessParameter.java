/*
 * A plain persisted model of five fields, each read and written through its own getter and setter
 * with no checks, so any value, null included, is stored as given. The owning process is held as
 * an object reference; the task is identified only by its type and id strings.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * One value of a process parameter, scoped to a task (fdTaskType + fdTaskId) of a process. A key
 * may hold several values.
 */
public class LbpmProcessParameter extends BaseModel {

	private static final long serialVersionUID = 1L;

	private LbpmProcess fdProcess;

	private String fdTaskType;

	private String fdTaskId;

	private String fdKey;

	private String fdValue;

	public LbpmProcess getFdProcess() {
		return fdProcess;
	}

	public void setFdProcess(LbpmProcess fdProcess) {
		this.fdProcess = fdProcess;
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

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdValue() {
		return fdValue;
	}

	public void setFdValue(String fdValue) {
		this.fdValue = fdValue;
	}

	/**
	 * No form class is paired with this model: the override returns null.
	 */
	@Override
	public Class<?> getFormClass() {
		return null;
	}
}
