/*
 * Checked exception for a request that no handler serves; it copies the HTTP method and URI from
 * the request when built, so callers need no request.
 */
package com.selnotix.kmss.common.exception;

import javax.servlet.http.HttpServletRequest;

/**
 * No handler answers the request's URI and method.
 */
public class NoSuchRequestHandlingMethodException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String method;

	private final String uri;

	public NoSuchRequestHandlingMethodException(HttpServletRequest request) {
		// The text reads, for example, "No handler for GET /list".
		super("No handler for " + request.getMethod() + " " + request.getRequestURI());
		this.method = request.getMethod();
		this.uri = request.getRequestURI();
	}

	public String getMethod() {
		return method;
	}

	public String getUri() {
		return uri;
	}
}
