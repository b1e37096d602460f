package com.selnotix.elasticsearch.rest.client;

/**
 * No server of the cluster could be reached (or none was configured).
 */
public class NoNodeAvailableException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NoNodeAvailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
