package com.selnotix.kmss.util;

/**
 * 异常工具类
 */
public class ExceptionUtil {

	/**
	 * The exception with its stack trace and causes, as printStackTrace writes it.
	 */
	public static String getExceptionString(Throwable e) {
		return StringUtil.getStackTrace(e);
	}
}
