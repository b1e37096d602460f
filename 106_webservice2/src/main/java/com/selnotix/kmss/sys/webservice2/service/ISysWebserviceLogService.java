package com.selnotix.kmss.sys.webservice2.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * Logs of web service calls (bean "sysWebserviceLogService").
 */
public interface ISysWebserviceLogService extends IBaseService {

	/** Calls of the service by the caller (login name) logged since the start of today. */
	public int countAccessFrequency(String serviceBean, String userName) throws Exception;
}
