package com.selnotix.kmss.sys.organization.model;

import com.selnotix.kmss.constant.SysOrgConstant;

/**
 * A post (fdOrgType 4) in a dept; the persons holding it are fdPersons.
 */
public class SysOrgPost extends SysOrgElement {

	public SysOrgPost() {
		super();
		setFdOrgType(SysOrgConstant.ORG_TYPE_POST);
	}
}
