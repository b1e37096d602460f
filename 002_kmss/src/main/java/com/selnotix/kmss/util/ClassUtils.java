package com.selnotix.kmss.util;

/**
 * 类加载工具：classes are loaded through the thread's context class loader, which sees the
 * classes of every module of the web application.
 */
public class ClassUtils {

	@SuppressWarnings("rawtypes")
	public static Class forName(String className) throws ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = ClassUtils.class.getClassLoader();
		}
		return Class.forName(className, true, loader);
	}

	/**
	 * As forName, but null when the class is not there.
	 */
	@SuppressWarnings("rawtypes")
	public static Class forNameNullable(String className) {
		try {
			return forName(className);
		} catch (ClassNotFoundException | LinkageError e) {
			return null;
		}
	}
}
