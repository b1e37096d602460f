package com.selnotix.kmss.sys.webservice2.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.webservice2.model.SysWebserviceUser;

/**
 * Accounts of web service callers (bean "sysWebserviceUserService").
 */
public interface ISysWebserviceUserService extends IBaseService {

	/**
	 * The account with the login name (and, when not empty, the user name), or null.
	 */
	public SysWebserviceUser findUser(String userName, String loginId) throws Exception;
}
