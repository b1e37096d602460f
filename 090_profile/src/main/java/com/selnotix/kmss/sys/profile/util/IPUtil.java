package com.selnotix.kmss.sys.profile.util;

import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * The client address of a request.
 */
public class IPUtil {

	/**
	 * The x-forwarded-for header (the client and the proxies it passed), else the remote address.
	 */
	public static String getIpAddr(HttpServletRequest request) {
		String ip = request.getHeader("x-forwarded-for");
		if (StringUtil.isNull(ip)) {
			ip = request.getRemoteAddr();
		}
		return ip;
	}
}
