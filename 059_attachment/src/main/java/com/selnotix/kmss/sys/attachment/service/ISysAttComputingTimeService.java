/*
 * Declares one operation: four string identifiers go in, a JSON object comes out, and any
 * exception may be thrown.
 */
package com.selnotix.kmss.sys.attachment.service;

import net.sf.json.JSONObject;

/**
 * 时间转换接口
 */
public interface ISysAttComputingTimeService {
	public JSONObject updateComputingTime(String  attId, String fieldId,String fieldName, String funcName)
			throws Exception;
}
