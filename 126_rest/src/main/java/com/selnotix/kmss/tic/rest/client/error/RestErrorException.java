/*
 * Checked exception that carries a RestError and uses the error's text as its message.
 */
package com.selnotix.kmss.tic.rest.client.error;

/**
 * API错误异常.
 */
public class RestErrorException extends Exception {

	private static final long serialVersionUID = -6357149550353160810L;

	private RestError error;

	/**
	 * The error must not be null, since toString is called on it before the field is set.
	 */
	public RestErrorException(RestError error) {
		super(error.toString());
		this.error = error;
	}

	public RestErrorException(RestError error, Throwable cause) {
		super(error.toString(), cause);
		this.error = error;
	}

	public RestError getError() {
		return this.error;
	}

}
