package com.selnotix.kmss.sys.organization.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * A role line: the named set of roles ({@link SysOrgRole#getFdRoleConf()}).
 */
public class SysOrgRoleConf extends BaseModel {

	private String fdName;

	private Boolean fdIsAvailable = Boolean.TRUE;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	/**
	 * No form class: the org models are not edited through the common form convertors here.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
