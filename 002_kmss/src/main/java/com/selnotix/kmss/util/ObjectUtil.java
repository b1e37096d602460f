package com.selnotix.kmss.util;

import java.util.Objects;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * 对象工具类
 */
public class ObjectUtil {

	/**
	 * Null-safe equality: two nulls are equal.
	 */
	public static boolean equals(Object o1, Object o2) {
		return Objects.equals(o1, o2);
	}

	/**
	 * As equals(o1, o2); with ignoreCase, texts equal whatever their case.
	 */
	public static boolean equals(Object o1, Object o2, boolean ignoreCase) {
		if (ignoreCase && o1 instanceof String && o2 instanceof String) {
			return ((String) o1).equalsIgnoreCase((String) o2);
		}
		return equals(o1, o2);
	}

	/**
	 * A number or its text as Double; null or empty text gives null.
	 */
	public static Double parseDouble(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof Number) {
			return ((Number) obj).doubleValue();
		}
		String text = obj.toString().trim();
		return text.length() == 0 ? null : Double.valueOf(text);
	}

	/**
	 * A number or its text as Long; null or empty text gives null.
	 */
	public static Long parseLong(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof Number) {
			return ((Number) obj).longValue();
		}
		String text = obj.toString().trim();
		return text.length() == 0 ? null : Long.valueOf(text);
	}

	/**
	 * The value of a property path such as "docCreator.fdName"; null when a step on the way is
	 * null.
	 */
	public static Object getObjPropertyValue(Object obj, String property) {
		if (obj == null) {
			return null;
		}
		try {
			return PropertyUtils.getProperty(obj, property);
		} catch (NestedNullException e) {
			return null;
		} catch (Exception e) {
			throw new IllegalArgumentException(property, e);
		}
	}
}
