/*
 * Accepts one integral cost detail as a JSON object and adds it.
 */
package com.selnotix.kmss.kms.common.interfaces;

import net.sf.json.JSONObject;

public interface IKmsCommonIntegralCostService {

	public void addCostDetail(JSONObject costDetail) throws Exception;

}
