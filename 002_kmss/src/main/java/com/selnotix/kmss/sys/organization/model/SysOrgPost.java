package com.selnotix.kmss.sys.organization.model;

/**
 * A post (fdOrgType 4) in a dept; the persons holding it are fdPersons.
 */
public class SysOrgPost extends SysOrgElement {

	public SysOrgPost() {
		super();
		setFdOrgType(4);
	}
}
