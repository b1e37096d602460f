/*
 * Builds a JSON object holding only the named bean properties, keyed by the names as given. With
 * no names it returns an empty object.
 */
package com.selnotix.kmss.sys.cluster.util;

import java.lang.reflect.InvocationTargetException;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * JSON工具
 */
public abstract class JSONUtil {

	public static JSONObject fromObject(Object object, String... properties)
			throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		JSONObject json = new JSONObject();
		for (String property : properties) {
			Object value = PropertyUtils.getProperty(object, property);
			json.put(property, value);
		}
		return json;
	}
}
