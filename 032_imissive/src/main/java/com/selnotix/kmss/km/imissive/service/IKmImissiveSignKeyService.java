package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignKey;

import java.util.List;

/**
 * Every method takes modelId before modelName. getSignByModel declares no checked exception, and
 * validateSign needs a token in addition to the key.
 */
public interface IKmImissiveSignKeyService extends IBaseService {

	/**
	 * 生成签章
	 * 
	 * @param modelName
	 * @param modelId
	 * @return
	 * @throws Exception
	 */
	public String generateSign(String modelId, String modelName)
			throws Exception;

	/**
	 * 获取签章信息
	 * 
	 * @param modelName
	 * @param modelId
	 * @return
	 */
	public List<KmImissiveSignKey> getSignByModel(String modelId,
			String modelName);

	/**
	 * 校验签章
	 * 
	 * @param modelName
	 * @param modelId
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public boolean validateSign(String modelId, String modelName, String key, String token)
			throws Exception;

	/**
	 * 清除签章
	 * 
	 * @param modelName
	 * @param modelId
	 * @throws Exception
	 */
	public void deleteSign(String modelId, String modelName) throws Exception;

}
