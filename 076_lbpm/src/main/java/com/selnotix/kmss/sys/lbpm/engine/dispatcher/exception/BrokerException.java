package com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception;

/**
 * The peer answered a request with an error code (any code other than 0) and its remark.
 */
public class BrokerException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int responseCode;

	public BrokerException(int responseCode, String remark) {
		super("CODE: " + responseCode + " DESC: " + remark);
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
