package com.selnotix.kmss.tic.rest.client.error;

/**
 * Names of the error code and error message fields in an error response of the called API.
 */
public class RestErrorKeys {

	private String errorCodeKey;

	private String errorMsgKey;

	public RestErrorKeys(String errorCodeKey, String errorMsgKey) {
		this.errorCodeKey = errorCodeKey;
		this.errorMsgKey = errorMsgKey;
	}

	public String getErrorCodeKey() {
		return errorCodeKey;
	}

	public String getErrorMsgKey() {
		return errorMsgKey;
	}
}
