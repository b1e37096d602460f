/*
 * Passes an organization-sync request for updated elements to a platform web service, logs the
 * message of the result it returns, and returns that result. Both service beans are looked up from
 * Spring by name the first time their getter runs. Any exception from the call reaches the caller
 * as a KmssRuntimeException.
 */
package com.selnotix.kmss.third.ywork.service.spring;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.sys.organization.webservice.out.ISysSynchroGetOrgWebService;
import com.selnotix.kmss.sys.organization.webservice.out.SysSynchroGetOrgInfoContext;
import com.selnotix.kmss.sys.organization.webservice.out.SysSynchroOrgResult;
import com.selnotix.kmss.sys.webservice2.service.ISysWebserviceMainService;
import com.selnotix.kmss.third.ywork.service.IYWorkWebserviceService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 通讯录同步接口定义
 */

public class YWorkWebserviceServiceImpl implements IYWorkWebserviceService {

	private static final Log logger = LogFactory
			.getLog(YWorkWebserviceServiceImpl.class);

	/**
	 * Stays null until the first getter call, then holds the bean so later calls skip the lookup.
	 */
	private ISysSynchroGetOrgWebService sysSynchroGetOrgWebService;
	
	private ISysWebserviceMainService sysWebserviceMainService;
	
	public ISysSynchroGetOrgWebService getSysSynchroGetOrgWebService() {
		// The bean is resolved by name only while the field is still null, so it is looked up once
		// per instance.
		if (sysSynchroGetOrgWebService == null) {
			sysSynchroGetOrgWebService = (ISysSynchroGetOrgWebService) SpringBeanUtil
					.getBean("sysSynchroGetOrgWebService");
		}
		return sysSynchroGetOrgWebService;
	}

	public ISysWebserviceMainService getSysWebserviceMainService() {
		if (sysWebserviceMainService == null) {
			sysWebserviceMainService = (ISysWebserviceMainService) SpringBeanUtil
					.getBean("sysWebserviceMainService");
		}
		return sysWebserviceMainService;
	}

	@Override
    public SysSynchroOrgResult getUpdatedElements(
            SysSynchroGetOrgInfoContext sysSynchroGetOrgInfoContext) {
    	SysSynchroOrgResult orgResult = null;
    	try {
    		orgResult = getSysSynchroGetOrgWebService().getUpdatedElements(
                    sysSynchroGetOrgInfoContext);
    		// A null result throws here, and that is caught below and wrapped like any other
    		// failure.
    		logger.info(orgResult.getMessage());
    		return orgResult;
		} catch (Exception e) {
			// Checked and runtime exceptions alike are added as an error to a KmssMessages and
			// rethrown unchecked.
			logger.info(e);
			KmssMessages messages = new KmssMessages();
			messages.addError(e);  			
			throw new KmssRuntimeException(messages);
		}
    }
 
}
