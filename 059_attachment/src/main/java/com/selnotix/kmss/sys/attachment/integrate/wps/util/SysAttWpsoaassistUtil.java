package com.selnotix.kmss.sys.attachment.integrate.wps.util;

import com.selnotix.kmss.sys.appconfig.model.BaseAppconfigCache;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Settings of the WPS add-in (WPS office assistant) in ThirdWpsConfig: whether it is switched on
 * (thirdWpsOaassistEnabled) and whether documents open embedded in the page
 * (thirdWpsOaassistEmbed).
 */
public class SysAttWpsoaassistUtil {

	public static final String CONFIG_CLASS = "com.selnotix.kmss.third.wps.model.ThirdWpsConfig";

	private static String config(String key) {
		Map<String, String> data = BaseAppconfigCache.getCacheData(CONFIG_CLASS);
		return data == null ? null : data.get(key);
	}

	public static boolean isEnable() {
		return "true".equals(config("thirdWpsOaassistEnabled"));
	}

	public static boolean isWPSOAassistEmbed() {
		return isEnable() && "true".equals(config("thirdWpsOaassistEmbed"));
	}

	/** Embedded mode for the request: as above, on desktop browsers only. */
	public static boolean isWPSOAassistEmbed(HttpServletRequest request) {
		String agent = request.getHeader("User-Agent");
		boolean mobile = agent != null && (agent.contains("Mobile") || agent.contains("Android"));
		return !mobile && isWPSOAassistEmbed();
	}
}
