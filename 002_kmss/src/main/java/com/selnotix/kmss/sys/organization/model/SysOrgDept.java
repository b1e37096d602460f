package com.selnotix.kmss.sys.organization.model;

/**
 * A dept (fdOrgType 2) under an org or another dept.
 */
public class SysOrgDept extends SysOrgElement {

	public SysOrgDept() {
		super();
		setFdOrgType(2);
	}
}
