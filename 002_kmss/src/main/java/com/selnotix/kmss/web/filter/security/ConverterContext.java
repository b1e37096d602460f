package com.selnotix.kmss.web.filter.security;

import javax.servlet.http.HttpServletRequest;

/**
 * The parameter whose value is being converted and the request it came with.
 */
public class ConverterContext {

	private final String parameter;

	private final HttpServletRequest request;

	public ConverterContext(String parameter, HttpServletRequest request) {
		this.parameter = parameter;
		this.request = request;
	}

	public String getParameter() {
		return parameter;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * The request URI without the context path.
	 */
	public String getRequestURI() {
		if (request == null) {
			return null;
		}
		String uri = request.getRequestURI();
		String contextPath = request.getContextPath();
		if (contextPath != null && contextPath.length() > 0
				&& uri.startsWith(contextPath)) {
			uri = uri.substring(contextPath.length());
		}
		return uri;
	}
}
