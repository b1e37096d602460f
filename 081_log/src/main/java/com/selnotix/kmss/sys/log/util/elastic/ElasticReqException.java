/*
 * Checked exception for a failed Elasticsearch request; getSnapIndexs throws it with the raw
 * response text, and getRecoveryRate returns that message.
 */
package com.selnotix.kmss.sys.log.util.elastic;

public class ElasticReqException extends Exception {

	private static final long serialVersionUID = 1L;

	public ElasticReqException() {
		super();
	}

	public ElasticReqException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public ElasticReqException(String message, Throwable cause) {
		super(message, cause);
	}

	public ElasticReqException(String message) {
		super(message);
	}

	public ElasticReqException(Throwable cause) {
		super(cause);
	}
	

}
