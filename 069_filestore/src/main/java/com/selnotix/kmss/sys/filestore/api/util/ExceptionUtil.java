package com.selnotix.kmss.sys.filestore.api.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns exceptions into text for converter logs and status messages.
 */
public class ExceptionUtil {

	/** The exception's stack trace, causes included. */
	public static String getExceptionString(Throwable e) {
		if (e == null) {
			return "";
		}
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
