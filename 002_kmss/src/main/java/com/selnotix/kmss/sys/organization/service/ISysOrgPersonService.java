package com.selnotix.kmss.sys.organization.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.organization.model.SysOrgPersonPrivilege;

import javax.servlet.http.HttpServletRequest;

public interface ISysOrgPersonService extends ISysOrgElementService {

	/**
	 * The licence privilege of the person, or null when he has none.
	 */
	public SysOrgPersonPrivilege getByPerson(String personId) throws Exception;

	/**
	 * Marks a tripartite admin account as activated.
	 */
	public void updateTripartiteAdminActivation(String personId)
			throws Exception;

	/**
	 * Starts the second login check of the person: flags the session so that the login filter
	 * sends him to the check page. True when the check is required.
	 */
	public boolean doubleValidation(HttpServletRequest request, String personId)
			throws Exception;

	/**
	 * Stores a new password for the person, encoded, and the time of the change.
	 */
	public void saveNewPassword(String personId, String newPassword,
			RequestContext requestContext) throws Exception;
}
