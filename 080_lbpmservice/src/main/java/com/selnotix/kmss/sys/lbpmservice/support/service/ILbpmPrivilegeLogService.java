/*
 * Persists privilege logs; savePrivilegeLog takes any base model and may throw a checked
 * Exception.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;

public interface ILbpmPrivilegeLogService extends IBaseService {
	
	public void savePrivilegeLog(IBaseModel model)throws Exception;
}
