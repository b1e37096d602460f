/*
 * Gates console logging on a level read once from the "kmss.authentication.logLevel" setting. WARN
 * turns on both debug and warn output, DEBUG turns on only debug, and any other value or a failed
 * read leaves both off. Messages go to System.out, and stack traces go to standard error.
 */
package com.selnotix.kmss.sys.authentication.user.validate;

import com.selnotix.kmss.util.ResourceUtil;

public abstract class LogUtils {

	private static int LEVEL = 0;

	static {
		try {
			String level = ResourceUtil
					.getKmssConfigString("kmss.authentication.logLevel");
			if ("WARN".equals(level))
				LEVEL = 2;
			else if ("DEBUG".equals(level))
				LEVEL = 1;
		} catch (Exception e) {
		}
	}

	public static boolean isDebugEnabled() {
		if (LEVEL > 0)
			return true;
		return false;
	}

	public static boolean isWarnEnabled() {
		if (LEVEL > 1)
			return true;
		return false;
	}

	public static void debug(String message) {
		debug(message, null);
	}

	public static void debug(String message, Throwable e) {
		if (isDebugEnabled()) {
			System.out.println("DEBUG: " + message);
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	public static void warn(String message) {
		warn(message, null);
	}

	public static void warn(String message, Throwable e) {
		if (isWarnEnabled()) {
			System.out.println("WARN: " + message);
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

}
