/*
 * Holds one notice entry: a user as an organization element, the LbpmWorkitem it belongs to, a
 * process id and a data string. Fields only, with plain getters and setters.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

public class LbpmNoticeHandlers extends BaseModel {

	private static final long serialVersionUID = -8673226209689880637L;

	public Class<?> getFormClass() {
		return null;
	}

	/**
	 * The process is kept as an id string rather than a linked object, unlike fdWorkitem, so
	 * nothing here checks that it matches the work item's process.
	 */
	protected String fdProcessId;

	protected LbpmWorkitem fdWorkitem;

	/**
	 * Opaque string; this class does not parse it.
	 */
	protected String fdData;

	public String getFdData() {
		return fdData;
	}

	public void setFdData(String fdData) {
		this.fdData = fdData;
	}

	protected SysOrgElement fdUser = null;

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
