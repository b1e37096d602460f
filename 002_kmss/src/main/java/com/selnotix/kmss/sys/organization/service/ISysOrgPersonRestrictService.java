package com.selnotix.kmss.sys.organization.service;

/**
 * The licence limit on the number of users.
 */
public interface ISysOrgPersonRestrictService {

	/**
	 * Whether the person is beyond the licensed number of users, and so may not log in.
	 */
	public boolean isRestrict(String personId);

	/**
	 * Counts the users again against the licence.
	 */
	public void refreshPersonRestrict() throws Exception;
}
