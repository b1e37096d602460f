package com.selnotix.kmss.sys.log.util;

/**
 * The location of a client address when a log is written. Only a local access is known at once;
 * other addresses are left null here, and the location task (SysLogJobServiceImp) fills in those
 * logs through the location service, so no outside lookup slows down a login.
 */
public class LocationUtil {

	public static final String LOCAL_ACCESS = "本机访问";

	public static String getLocation(String ip) {
		if ("127.0.0.1".equals(ip) || "0:0:0:0:0:0:0:1".equals(ip)
				|| "::1".equals(ip)) {
			return LOCAL_ACCESS;
		}
		return null;
	}
}
