package com.selnotix.kmss.common.dto;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request whose parameters are the ones given (from a JSON body, say) instead of, or over,
 * the request's own; attributes and everything else are the request's.
 */
public class HttpRequestParameterWrapper extends HttpServletRequestWrapper {

	private final Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();

	/**
	 * @param keepOwn whether the request's own parameters stay (the given ones win)
	 */
	public HttpRequestParameterWrapper(HttpServletRequest request, boolean keepOwn) {
		super(request);
		if (keepOwn) {
			parameters.putAll(request.getParameterMap());
		}
	}

	public void putParameter(String name, String value) {
		parameters.put(name, value == null ? null : new String[] { value });
	}

	public void putParameter(String name, String[] values) {
		parameters.put(name, values);
	}

	@Override
	public String getParameter(String name) {
		String[] values = parameters.get(name);
		return values == null || values.length == 0 ? null : values[0];
	}

	@Override
	public String[] getParameterValues(String name) {
		return parameters.get(name);
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		return Collections.unmodifiableMap(parameters);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(parameters.keySet());
	}
}
