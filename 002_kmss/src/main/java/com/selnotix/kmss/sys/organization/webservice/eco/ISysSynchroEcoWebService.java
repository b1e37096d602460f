package com.selnotix.kmss.sys.organization.webservice.eco;

public interface ISysSynchroEcoWebService {

	/**
	 * Creates or changes the external elements of the context, in order.
	 */
	public SysSynchroEcoResult saveEcoElement(SysSynchroEcoContext context)
			throws Exception;
}
