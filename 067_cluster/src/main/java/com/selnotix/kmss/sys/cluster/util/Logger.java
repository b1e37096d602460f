/*
 * Hands out two shared commons-logging loggers, one for general cluster messages and one for
 * heartbeats, so each can be configured on its own.
 */
package com.selnotix.kmss.sys.cluster.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class Logger {
	
	private static final Log logger = LogFactory.getLog("com.selnotix.kmss.sys.cluster.Logger");
	
	private static final Log heartbeat = LogFactory.getLog("com.selnotix.kmss.sys.cluster.Heartbeat");
	
	public static Log get() {
		return logger;
	}
	
	public static Log heartbeat() {
		return heartbeat;
	}
}
