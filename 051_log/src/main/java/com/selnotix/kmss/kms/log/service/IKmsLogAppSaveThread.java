/*
 * Contract for processing a batch of JSON log records in one call.
 */
package com.selnotix.kmss.kms.log.service;

import java.util.List;

import net.sf.json.JSONObject;

public interface IKmsLogAppSaveThread {

	public void updateThreadInfo(List<JSONObject> jsonList) throws Exception;
}
