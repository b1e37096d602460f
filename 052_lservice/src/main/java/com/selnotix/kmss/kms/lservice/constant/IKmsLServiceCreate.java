/*
 * Contract that adds service info for a main id and type, returning JSON.
 */
package com.selnotix.kmss.kms.lservice.constant;

import net.sf.json.JSONObject;

public interface IKmsLServiceCreate {
	public JSONObject addServiceInfo(String fdMainId, String fdType, JSONObject config) throws Exception;
}
