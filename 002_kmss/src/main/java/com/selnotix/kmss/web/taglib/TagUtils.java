package com.selnotix.kmss.web.taglib;

import com.selnotix.kmss.web.config.IActionConfig;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * Helpers of the tags: finding beans in a scope and naming action mappings.
 */
public class TagUtils {

	private static final TagUtils instance = new TagUtils();

	public static TagUtils getInstance() {
		return instance;
	}

	protected TagUtils() {
	}

	/**
	 * The bean of the name in the scope ("page", "request", "session", "application"), or in
	 * the first scope holding it when scope is null.
	 */
	public Object lookup(PageContext pageContext, String name, String scope)
			throws JspException {
		if (scope == null) {
			return pageContext.findAttribute(name);
		}
		return pageContext.getAttribute(name, getScope(scope));
	}

	private int getScope(String scope) throws JspException {
		if ("page".equalsIgnoreCase(scope)) {
			return PageContext.PAGE_SCOPE;
		} else if ("request".equalsIgnoreCase(scope)) {
			return PageContext.REQUEST_SCOPE;
		} else if ("session".equalsIgnoreCase(scope)) {
			return PageContext.SESSION_SCOPE;
		} else if ("application".equalsIgnoreCase(scope)) {
			return PageContext.APPLICATION_SCOPE;
		}
		throw new JspException("invalid scope " + scope);
	}

	/**
	 * The mapping name of an action path or bean name: no query, no ".do", a leading "/", e.g.
	 * "km/doc/kmDocMain.do?method=view" gives "/km/doc/kmDocMain".
	 */
	public String getActionMappingName(String action) {
		String value = action;
		int question = value.indexOf('?');
		if (question >= 0) {
			value = value.substring(0, question);
		}
		if (value.endsWith(IActionConfig.DEFAULT_URL_SUFFIX)) {
			value = value.substring(0, value.length()
					- IActionConfig.DEFAULT_URL_SUFFIX.length());
		}
		return value.startsWith("/") ? value : "/" + value;
	}
}
