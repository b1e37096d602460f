/*
 * isCanEdit checks whether the free-flow version found by model id may be edited and answers in
 * JSON.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;

import net.sf.json.JSONObject;

public interface ILbpmFreeflowVersionService extends IBaseService{
	/**
	 * 校验某个流程版本能否编辑
	 * @param modelId
	 * @return
	 * @throws Exception
	 */
	public JSONObject isCanEdit(String modelId) throws Exception;
}
