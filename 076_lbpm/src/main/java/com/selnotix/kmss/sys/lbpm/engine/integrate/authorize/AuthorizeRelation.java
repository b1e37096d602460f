/*
 * Describes one authorization link: the element that grants, the element that receives, the
 * readers granted and a type fixed at construction. AuthorizeResult holds a list of these
 * relations.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.authorize;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

public class AuthorizeRelation {

	private SysOrgElement fdAuthorizer = null; // 授权人

	private SysOrgElement fdAuthorizedPerson = null; // 被授权人
	/**
	 * The empty list here is always replaced by whatever the constructor receives, which may be
	 * null; it is protected, so subclasses can reach it directly.
	 */
	protected List<SysOrgElement> fdAuthorizedReaders = new ArrayList<>(); // 授权权限

	/**
	 * Final with no setter, so the type cannot change after construction, unlike the three other
	 * fields.
	 */
	private final String type;

	public AuthorizeRelation(SysOrgElement fdAuthorizer, SysOrgElement fdAuthorizedPerson,
			List<SysOrgElement> fdAuthorizedReaders, String type) {
		this.fdAuthorizer = fdAuthorizer;
		this.fdAuthorizedPerson = fdAuthorizedPerson;
		this.fdAuthorizedReaders = fdAuthorizedReaders;
		this.type = type;
	}

	public SysOrgElement getFdAuthorizer() {
		return fdAuthorizer;
	}

	public void setFdAuthorizer(SysOrgElement fdAuthorizer) {
		this.fdAuthorizer = fdAuthorizer;
	}

	public SysOrgElement getFdAuthorizedPerson() {
		return fdAuthorizedPerson;
	}

	public void setFdAuthorizedPerson(SysOrgElement fdAuthorizedPerson) {
		this.fdAuthorizedPerson = fdAuthorizedPerson;
	}

	public List<SysOrgElement> getFdAuthorizedReaders() {
		return fdAuthorizedReaders;
	}

	public void setFdAuthorizedReaders(List<SysOrgElement> fdAuthorizedReaders) {
		this.fdAuthorizedReaders = fdAuthorizedReaders;
	}

	public String getType() {
		return type;
	}

}
