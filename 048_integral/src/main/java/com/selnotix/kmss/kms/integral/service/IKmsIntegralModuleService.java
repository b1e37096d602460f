/*
 * A module service that updates deployment status from a request context and returns every
 * module's weight as a map from String key to Float.
 */
package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;

import java.util.Map;

public interface IKmsIntegralModuleService extends IBaseService {
	
	/**
	 * Interface constants are implicitly public static final. This one is the float value 1.
	 */
	public static final float DEFAULT_BALANCE  = 1;
	
	/**
	 * 更新模块生效状态
	 * 
	 * @param context
	 * @throws Exception
	 */
	public void updateDeploy(RequestContext context) throws Exception;
	
	/**
	 * 取所有模块权重值
	 * @return
	 * @throws Exception
	 */
	public Map<String,Float> getAllModuleBalance() throws Exception;

	
	
}
