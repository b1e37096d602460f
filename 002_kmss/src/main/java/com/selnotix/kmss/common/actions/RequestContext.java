package com.selnotix.kmss.common.actions;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.Globals;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The request as the services see it: parameters, attributes, locale and a few request facts.
 * It may wrap an HttpServletRequest or stand alone (a call from a job or another service), and
 * parameters may be set on it; once one is set, the context keeps its own copy of the parameters
 * and the request's are no longer read.
 */
public class RequestContext {

	private HttpServletRequest request;

	/**
	 * Own parameters (name -> String[]); null while the request's are used.
	 */
	private Map<String, String[]> parameterMap;

	/**
	 * Attributes of a context without request.
	 */
	private Map<String, Object> attributes;

	private boolean cloud = false;

	private String contextPath;

	private String method;

	public RequestContext() {
	}

	public RequestContext(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * @param isCloud
	 *            true when the data is asked for by a cloud (portlet/API) client, which wants
	 *            structured values
	 */
	public RequestContext(HttpServletRequest request, boolean isCloud) {
		this.request = request;
		this.cloud = isCloud;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public boolean isCloud() {
		return cloud;
	}

	public String getParameter(String name) {
		String[] values = getParameterValues(name);
		return values == null || values.length == 0 ? null : values[0];
	}

	public String[] getParameterValues(String name) {
		if (parameterMap == null) {
			return request == null ? null : request.getParameterValues(name);
		}
		Object value = ((Map) parameterMap).get(name);
		if (value == null || value instanceof String[]) {
			return (String[]) value;
		}
		return new String[] { value.toString() };
	}

	/**
	 * @return the parameters of this context; changes to the map change them
	 */
	public Map<String, String[]> getParameterMap() {
		return ownParameters();
	}

	public void setParameterMap(Map parameterMap) {
		this.parameterMap = parameterMap;
	}

	public void setParameter(String name, String value) {
		ownParameters().put(name, value == null ? null : new String[] { value });
	}

	private Map<String, String[]> ownParameters() {
		if (parameterMap == null) {
			parameterMap = new HashMap<String, String[]>();
			if (request != null) {
				parameterMap.putAll(request.getParameterMap());
			}
		}
		return parameterMap;
	}

	public Object getAttribute(String name) {
		if (request != null) {
			return request.getAttribute(name);
		}
		return attributes == null ? null : attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		if (request != null) {
			request.setAttribute(name, value);
			return;
		}
		if (attributes == null) {
			attributes = new HashMap<String, Object>();
		}
		attributes.put(name, value);
	}

	public void removeAttribute(String name) {
		if (request != null) {
			request.removeAttribute(name);
		} else if (attributes != null) {
			attributes.remove(name);
		}
	}

	/**
	 * The locale chosen in the session, else the current user's.
	 */
	public Locale getLocale() {
		if (request != null) {
			HttpSession session = request.getSession(false);
			if (session != null) {
				Object locale = session.getAttribute(Globals.LOCALE_KEY);
				if (locale instanceof Locale) {
					return (Locale) locale;
				}
			}
		}
		return ResourceUtil.getLocaleByUser();
	}

	public String getContextPath() {
		if (contextPath != null) {
			return contextPath;
		}
		return request == null ? "" : request.getContextPath();
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	public String getRemoteAddr() {
		return request == null ? null : request.getRemoteAddr();
	}

	public String getHeader(String name) {
		return request == null ? null : request.getHeader(name);
	}

	/**
	 * The HTTP method (GET, POST, ...).
	 */
	public String getMethod() {
		if (method != null) {
			return method;
		}
		return request == null ? null : request.getMethod();
	}

	public void setMethod(String method) {
		this.method = method;
	}
}
