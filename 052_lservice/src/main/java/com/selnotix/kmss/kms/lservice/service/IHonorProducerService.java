/*
 * Service contract that loads relation info for one honor id as JSON and reports, as a string map,
 * whether a model may be deleted for a producer.
 */
package com.selnotix.kmss.kms.lservice.service;

import java.util.Map;

import net.sf.json.JSONObject;

public interface IHonorProducerService {


	public JSONObject findRelaInfo(String honorId ) throws Exception;

	public Map<String, String> checkEnableDeleteByModelId(String modelId, String producerId)
			throws Exception;

}
