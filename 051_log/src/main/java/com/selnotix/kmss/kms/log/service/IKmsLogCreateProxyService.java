/*
 * Pluggable log writer that KmsLogCreateService looks up by bean name when a rule names a service
 * bean.
 */
package com.selnotix.kmss.kms.log.service;

import com.selnotix.kmss.kms.log.model.KmsLogGenerateRule;

import java.lang.reflect.Method;

public interface IKmsLogCreateProxyService {
	
	public void createLog(Method method, Object[] param, Object service, KmsLogGenerateRule rule , IKmsLogAppService kmsLogAppService) throws Exception;

}
