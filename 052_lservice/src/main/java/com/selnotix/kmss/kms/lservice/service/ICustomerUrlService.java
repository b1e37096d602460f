package com.selnotix.kmss.kms.lservice.service;

/**
 * Single method that builds a producer page URL from entry and model ids plus extra params.
 */
public interface ICustomerUrlService {

	/**
	 * 根据出品项目id，跳转到出品页面
	 * 
	 * @param EntryName
	 * @param EntryId
	 * @param modelName
	 * @param modelId
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public String url(String EntryName, String EntryId, String modelName,
			String modelId, String params) throws Exception;
}
