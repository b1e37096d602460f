package com.selnotix.kmss.sys.organization.webservice.out;

import com.selnotix.kmss.sys.webservice2.interfaces.ISysWebservice;

import javax.jws.WebService;

/**
 * Hands the organisation to other systems (the SOAP service at /sys/webservice/sysSynchroGetOrgWebService, which
 * 109's account is given).
 */
@WebService
public interface ISysSynchroGetOrgWebService extends ISysWebservice {

	/**
	 * The elements changed since the time in the context, oldest change first.
	 */
	public SysSynchroOrgResult getUpdatedElements(SysSynchroGetOrgInfoContext context)
			throws Exception;
}
