package com.selnotix.kmss.sys.webservice2.thread;

/**
 * The log id and the caller's login name of the web service call running on this thread.
 */
public class SysWebserviceLogThreadLocal {

	private static final ThreadLocal<String> ID = new ThreadLocal<String>();

	private static final ThreadLocal<String> USERNAME = new ThreadLocal<String>();

	public static String getId() {
		return ID.get();
	}

	public static void setId(String id) {
		if (id == null) {
			ID.remove();
		} else {
			ID.set(id);
		}
	}

	public static String getUsername() {
		return USERNAME.get();
	}

	public static void setUsername(String username) {
		if (username == null) {
			USERNAME.remove();
		} else {
			USERNAME.set(username);
		}
	}
}
