package com.selnotix.kmss.sys.restservice.server.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.restservice.server.model.SysRestserviceServerMain;

/**
 * 对外开放的REST服务的服务。
 */
public interface ISysRestserviceServerMainService extends IBaseService {

	/**
	 * The service registered under the bean name, null when there is none.
	 */
	public SysRestserviceServerMain findByServiceBean(String beanName) throws Exception;
}
