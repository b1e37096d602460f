/*
 * A persisted piece of string data attached to one workitem, which also carries the process id as
 * a plain string and an optional user; all fields are set through setters with no checks.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

public class LbpmWorkitemData extends BaseModel {
	/**
	 * Kept as a bare id next to the fdWorkitem reference, and nothing here keeps the two
	 * consistent.
	 */
	protected String fdProcessId;
	/**
	 * 任务实例编号
	 */
	protected LbpmWorkitem fdWorkitem;

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -8673226209689880637L;

	/**
	 * 数据
	 */
	protected String fdData;

	/**
	 * Starts as null and stays null until setFdUser is called.
	 */
	protected SysOrgElement fdUser = null;

	@Override
	public Class<?> getFormClass() {
		return null;
	}

	/**
	 * 数据
	 * 
	 * @return
	 */
	public String getFdData() {
		return fdData;
	}

	public void setFdData(String fdData) {
		this.fdData = fdData;
	}

	public LbpmWorkitem getFdWorkitem() {
		return fdWorkitem;
	}

	public void setFdWorkitem(LbpmWorkitem fdWorkitem) {
		this.fdWorkitem = fdWorkitem;
	}

	public SysOrgElement getFdUser() {
		return fdUser;
	}

	public void setFdUser(SysOrgElement fdUser) {
		this.fdUser = fdUser;
	}

	public String getFdProcessId() {
		return fdProcessId;
	}

	public void setFdProcessId(String fdProcessId) {
		this.fdProcessId = fdProcessId;
	}

}
