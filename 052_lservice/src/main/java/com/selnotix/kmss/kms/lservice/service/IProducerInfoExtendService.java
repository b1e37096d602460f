/*
 * Service contract that builds a JSONObject result for a given ICustomer object.
 */
package com.selnotix.kmss.kms.lservice.service;

import com.selnotix.kmss.kms.lservice.model.ICustomer;

import net.sf.json.JSONObject;

public interface IProducerInfoExtendService {

	public JSONObject result(ICustomer main) throws Exception;
}
