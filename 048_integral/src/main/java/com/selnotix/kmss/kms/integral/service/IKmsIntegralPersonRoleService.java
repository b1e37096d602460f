package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.Map;

/**
 * Gives a primitive float for one person, or every person's value at once keyed by person id.
 */
public interface IKmsIntegralPersonRoleService extends IBaseService {
	
	/**
	 * 获得用户的角色权重值
	 * @param personId
	 * @return
	 */
	public float findRoleBalance(String personId);

	/**
	 * 获取所有用户的角色权重值
	 * @return Map key:personId
	 */
	public Map<String, Float> findAllRoleBalance() throws Exception;
	
}
