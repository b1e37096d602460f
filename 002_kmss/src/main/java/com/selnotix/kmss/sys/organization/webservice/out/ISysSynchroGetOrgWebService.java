package com.selnotix.kmss.sys.organization.webservice.out;

/**
 * Hands the organisation to other systems.
 */
public interface ISysSynchroGetOrgWebService {

	/**
	 * The elements changed since the time in the context, oldest change first.
	 */
	public SysSynchroOrgResult getUpdatedElements(SysSynchroGetOrgInfoContext context)
			throws Exception;
}
