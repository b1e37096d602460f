package com.selnotix.kmss.sys.webservice2.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.webservice2.model.SysWebserviceMain;

/**
 * The web services the system publishes (bean "sysWebserviceMainService").
 */
public interface ISysWebserviceMainService extends IBaseService {

	/** The service of the bean, or null. */
	public SysWebserviceMain findByServiceBean(String serviceBean) throws Exception;

	/** Marks the service started, so that calls to it are accepted. */
	public void startService(SysWebserviceMain sysWebserviceMain) throws Exception;
}
