package com.selnotix.kmss.web.filter.security;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads every parameter of the (validating) request once before the request goes on, so a
 * forbidden value is rejected before any handler runs.
 */
public class EscapeParam {

	private final HttpServletRequest request;

	public EscapeParam(HttpServletRequest request) {
		this.request = request;
	}

	public void init() {
		for (Enumeration<String> names = request.getParameterNames(); names
				.hasMoreElements();) {
			request.getParameterValues(names.nextElement());
		}
	}
}
