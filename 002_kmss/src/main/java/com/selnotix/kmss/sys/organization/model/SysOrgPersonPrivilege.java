package com.selnotix.kmss.sys.organization.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * A person exempted from the licence user restriction (sys_org_person_privilege).
 */
public class SysOrgPersonPrivilege extends BaseModel {

	private SysOrgPerson fdPerson;

	public SysOrgPerson getFdPerson() {
		return fdPerson;
	}

	public void setFdPerson(SysOrgPerson fdPerson) {
		this.fdPerson = fdPerson;
	}

	/**
	 * No form class: the org models are not edited through the common form convertors here.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
