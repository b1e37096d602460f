/*
 * Service contract that returns a list of relation ids for a user, a model id and a model name.
 */
package com.selnotix.kmss.kms.lservice.service;

import java.util.List;

public interface IHonorCustomerService {

	/**
	 * 判断  授权和模块名称
	 * @return
	 */
	public List<String> findRelaIdInfo(String userId, String fdModelId, String modelName)throws Exception;
}
