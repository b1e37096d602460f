/*
 * Reads a bean property by name through Commons BeanUtils. A name of the form list:field instead
 * reads a collection property and joins one field of each element with ';'. Errors give null for
 * plain names and an empty string for collection names.
 */
package com.selnotix.kmss.third.ftsearch.indexer.support;

import com.selnotix.kmss.third.ftsearch.indexer.PropertyGetterStrategy;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.beanutils.PropertyUtils;

public class DefaultPropertyGetterStrategyImpl implements PropertyGetterStrategy {
	/**
	 * 获取indexer中指定的属性
	 */
	public Object getter(Object bean, String name) {
		try {
			// Because the test is indexOf <= 0, names with no colon and names that start with one
			// both go to a direct lookup. For example, "docSubject" reads that property as it is.
			if (name.indexOf(':') <= 0)
				return PropertyUtils.getProperty(bean, name);
			String[] names = name.split(":");
			if (names.length <= 0)
				return "";
			String listName = names[0];
			String valueName = null;
			// Only an exact two-part name sets a field. "a:b:c" and "list:" both leave valueName
			// null, because split drops the trailing empty part of "list:", so the elements
			// themselves are joined.
			if (names.length == 2)
				valueName = names[1];
			try {
				Collection list = (Collection) PropertyUtils.getProperty(bean,
						listName);
				return getListValueByString(list, valueName);

			} catch (Exception e) {
				return "";
			}
		} catch (Exception e) {
			return null;
		}
	}

	private String getListValueByString(Collection list, String valueName)
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		if (list == null || list.size() <= 0)
			return "";
		StringBuffer sb = new StringBuffer();
		for (Iterator it = list.iterator(); it.hasNext();) {
			Object bean = it.next();
			if (bean == null)
				continue;
			Object value = getListValue(bean, valueName);
			if (value == null)
				continue;
			// Null elements and null values are skipped. Each value gets a leading ';' that is cut
			// off at the end, so values x and y give "x;y".
			sb.append(";").append(value);
		}
		if (sb.length() > 0)
			return sb.substring(1);
		return "";
	}

	private Object getListValue(Object bean, String valueName)
			throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException {
		if (valueName == null)
			return bean;
		return PropertyUtils.getProperty(bean, valueName);
	}
}
