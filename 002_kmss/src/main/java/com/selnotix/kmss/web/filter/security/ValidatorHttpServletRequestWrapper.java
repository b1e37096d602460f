/*
 * Each parameter read goes through ValidatorRule.convert with a new ConverterContext naming the
 * parameter. getParameterMap fills its values from getParameterValues, so single values, arrays
 * and the map all come out converted.
 */
package com.selnotix.kmss.web.filter.security;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The request as the application reads it: every parameter value passes ValidatorRule.convert,
 * which decodes encoded values and rejects forbidden ones.
 */
public class ValidatorHttpServletRequestWrapper extends HttpServletRequestWrapper {

	public ValidatorHttpServletRequestWrapper(HttpServletRequest request) {
		super(request);
	}

	/**
	 * The wrapped request is passed, not this wrapper, so a converter reading parameters from it
	 * sees the raw values.
	 */
	private ConverterContext context(String name) {
		return new ConverterContext(name, (HttpServletRequest) getRequest());
	}

	@Override
	public String getParameter(String name) {
		return ValidatorRule.convert(super.getParameter(name), context(name));
	}

	@Override
	public String[] getParameterValues(String name) {
		String[] values = super.getParameterValues(name);
		// An absent parameter stays null rather than becoming an empty array.
		if (values == null) {
			return null;
		}
		String[] converted = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			converted[i] = ValidatorRule.convert(values[i], context(name));
		}
		return converted;
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		Map<String, String[]> map = new LinkedHashMap<String, String[]>();
		// Only the keys of the wrapped map are used, and each value is converted again through
		// getParameterValues.
		for (String name : super.getParameterMap().keySet()) {
			map.put(name, getParameterValues(name));
		}
		return Collections.unmodifiableMap(map);
	}
}
