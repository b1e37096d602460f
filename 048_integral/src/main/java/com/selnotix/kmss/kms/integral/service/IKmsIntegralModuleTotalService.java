/*
 * Loads module data from a JSONObject parameter and stores real-time module statistics given as a
 * JSONObject.
 */
package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.service.IBaseService;

import net.sf.json.JSONObject;

public interface IKmsIntegralModuleTotalService extends IBaseService {
	
	/**
	 * 加载模块数据
	 */
	public void loadModule(JSONObject jsonParam) throws Exception;
	
	/**
	 * 设置模块统计数据
	 * 
	 * @param realTimeTotalData
	 * @throws Exception
	 */
	public void setTotalJson(JSONObject realTimeTotalData) throws Exception;
	
	
}
