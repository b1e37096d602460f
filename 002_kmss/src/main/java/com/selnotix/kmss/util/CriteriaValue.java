package com.selnotix.kmss.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The filter criteria of a list request: each parameter "q.name" under the key "name", with all
 * its values. Empty values are left out.
 */
public class CriteriaValue extends HashMap<String, String[]> {

	private static final long serialVersionUID = 1L;

	public static final String PREFIX = "q.";

	public CriteriaValue(HttpServletRequest request) {
		this(request == null ? null : request.getParameterMap());
	}

	/**
	 * From a parameter map whose values are String[] or String.
	 */
	public CriteriaValue(Map<?, ?> parameters) {
		if (parameters == null) {
			return;
		}
		for (Map.Entry<?, ?> entry : parameters.entrySet()) {
			String name = String.valueOf(entry.getKey());
			if (!name.startsWith(PREFIX) || name.length() == PREFIX.length()) {
				continue;
			}
			Object value = entry.getValue();
			String[] values = value instanceof String[] ? (String[]) value
					: new String[] { value == null ? null : value.toString() };
			List<String> kept = new ArrayList<String>();
			for (String v : values) {
				if (StringUtil.isNotNull(v)) {
					kept.add(v);
				}
			}
			if (!kept.isEmpty()) {
				put(name.substring(PREFIX.length()), kept.toArray(new String[kept.size()]));
			}
		}
	}

	/**
	 * Takes the criterion out and returns its first value, or null.
	 */
	public String poll(String key) {
		String[] values = remove(key);
		return values == null ? null : values[0];
	}

	/**
	 * Takes the criterion out and returns all its values, or null.
	 */
	public String[] polls(String key) {
		return remove(key);
	}
}
