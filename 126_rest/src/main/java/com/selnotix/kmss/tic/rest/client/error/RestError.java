package com.selnotix.kmss.tic.rest.client.error;

import com.alibaba.fastjson.JSONObject;

/**
 * API错误: the error code and message of an error response, and the response text itself.
 */
public class RestError {

	private String errorCode;

	private String errorMsg;

	private String json;

	/**
	 * Reads code and message from the fields named by keys; text that is no JSON object is kept
	 * as the message.
	 */
	public static RestError fromJson(String json, RestErrorKeys keys) {
		RestError error = new RestError();
		error.json = json;
		try {
			JSONObject jo = JSONObject.parseObject(json);
			if (jo != null && keys != null) {
				error.errorCode = jo.getString(keys.getErrorCodeKey());
				error.errorMsg = jo.getString(keys.getErrorMsgKey());
			}
		} catch (RuntimeException e) {
			error.errorMsg = json;
		}
		return error;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getJson() {
		return json;
	}

	@Override
	public String toString() {
		if (errorCode == null && errorMsg == null) {
			return json;
		}
		return "错误: Code=" + errorCode + ", Msg=" + errorMsg;
	}
}
