package com.selnotix.kmss.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;

/**
 * Static access to the running Spring context, which the code that starts the context hands in
 * through setApplicationContext.
 */
public class SpringBeanUtil {

	private static ApplicationContext applicationContext;

	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public static void setApplicationContext(ApplicationContext context) {
		applicationContext = context;
	}

	public static boolean isInit() {
		return applicationContext != null;
	}

	/**
	 * The bean of that name, or null when there is no such bean (its callers test for null); throws
	 * when there is no context.
	 */
	public static Object getBean(String name) {
		if (applicationContext == null) {
			throw new IllegalStateException("Spring context is not started, bean: " + name);
		}
		return applicationContext.containsBean(name) ? applicationContext.getBean(name) : null;
	}

	/**
	 * All beans of the type, in the context's order. An empty list when there is no context.
	 */
	public static <T> List<T> getBeansForType(Class<T> type) {
		return getBeansForType(type, null);
	}

	/**
	 * All beans of the type except the one named exclude (usually the caller itself).
	 */
	public static <T> List<T> getBeansForType(Class<T> type, String exclude) {
		List<T> rtn = new ArrayList<T>();
		if (applicationContext == null) {
			return rtn;
		}
		Map<String, T> beans = applicationContext.getBeansOfType(type);
		for (Map.Entry<String, T> entry : beans.entrySet()) {
			if (!entry.getKey().equals(exclude)) {
				rtn.add(entry.getValue());
			}
		}
		return rtn;
	}
}
