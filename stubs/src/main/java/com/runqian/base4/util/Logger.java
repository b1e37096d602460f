/*
 * Stand-in for the Runqian report library's logger (not on Maven Central): only the member this
 * project calls. It writes through commons-logging.
 */
package com.runqian.base4.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Logger {

	private static final Log LOG = LogFactory.getLog(Logger.class);

	public static void warn(Object message) {
		LOG.warn(message);
	}
}
