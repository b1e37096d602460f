package com.selnotix.kmss.sys.organization.model;

import com.selnotix.kmss.constant.SysOrgConstant;

/**
 * A dept (fdOrgType 2) under an org or another dept.
 */
public class SysOrgDept extends SysOrgElement {

	public SysOrgDept() {
		super();
		setFdOrgType(SysOrgConstant.ORG_TYPE_DEPT);
	}
}
