/*
 * Wraps a servlet request for offline packaging, tagging two attributes as offline at construction
 * and reporting an empty context path so generated paths carry no prefix.
 */
package com.selnotix.kmss.sys.mobile.offline.wrapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class WrapperRequest extends HttpServletRequestWrapper {
	private static final String CONTEXTPATH = "";

	public WrapperRequest(HttpServletRequest request) {
		super(request);
		this.setAttribute("sys-mobile-for", "offline");
		this.setAttribute("sys-i18n-for", "offline");
	}

	@Override
	public String getContextPath() {
		return CONTEXTPATH;
	}

}
