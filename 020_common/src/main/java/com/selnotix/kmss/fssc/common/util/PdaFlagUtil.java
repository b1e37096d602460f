/*
 * Classifies a request as mobile when its lowercased User-Agent contains any listed substring; a
 * null request or a missing header counts as not mobile.
 */
package com.selnotix.kmss.fssc.common.util;

import javax.servlet.http.HttpServletRequest;

/**
 * 是否为移动端（PDA）的请求：按浏览器标识判断
 */
public class PdaFlagUtil {

	private static final String[] MOBILE_AGENTS = { "android", "iphone", "ipad", "ipod", "mobile",
			"windows phone" };

	public static boolean checkIsPdaLogin(HttpServletRequest request) {
		if (request == null) {
			return false;
		}
		String agent = request.getHeader("User-Agent");
		if (agent == null) {
			return false;
		}
		agent = agent.toLowerCase();
		for (String mobile : MOBILE_AGENTS) {
			if (agent.contains(mobile)) {
				return true;
			}
		}
		return false;
	}
}
