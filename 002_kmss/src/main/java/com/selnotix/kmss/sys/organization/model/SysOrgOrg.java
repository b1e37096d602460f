package com.selnotix.kmss.sys.organization.model;

import com.selnotix.kmss.constant.SysOrgConstant;

/**
 * An org (fdOrgType 1): the top of a branch of the tree; depts, posts and persons hang below it.
 */
public class SysOrgOrg extends SysOrgElement {

	public SysOrgOrg() {
		super();
		setFdOrgType(SysOrgConstant.ORG_TYPE_ORG);
	}
}
