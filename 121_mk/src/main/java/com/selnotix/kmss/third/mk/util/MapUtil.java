/*
 * Looks up a string in a map that may be null. It returns the default when the map is null or
 * empty, the key is missing, or StringUtil.isNotNull rejects the value. The two-argument form uses
 * null as the default.
 */
package com.selnotix.kmss.third.mk.util;

import com.selnotix.kmss.util.StringUtil;

import java.util.Map;

public class MapUtil {

	public static String getValueFromMap(Map<String, String> params,
			String key) {
		return getValueFromMap(params, key, null);
	}

	public static String getValueFromMap(Map<String, String> params, String key,
			String def) {
		if (params == null || params.size() <= 0) {
			return def;
		}
		if (params.containsKey(key) && StringUtil.isNotNull(params.get(key))) {
			return params.get(key);
		}
		return def;
	}
}
