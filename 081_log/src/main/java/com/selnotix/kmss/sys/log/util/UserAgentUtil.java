/*
 * Describes the client of the current request from its User-Agent header, giving a browser name
 * and an operating-system or device label. Each call parses a new UserAgent from
 * Plugin.currentRequest, and MobileUtil's client type decides the suffix added to the label.
 */
package com.selnotix.kmss.sys.log.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.log.util.ua.UserAgent;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 获取userAgent工具类
 */
public class UserAgentUtil {

	public static String getBrowser() {
		return getUserAgent().getBrowser().getName();
	}

	public static String getOperatingSystem() {
		UserAgent ua = getUserAgent();
		String equipment = ua.getOperatingSystem().getName();
		HttpServletRequest request = Plugin.currentRequest();
		// 99 matches no case, so when there is no request the default branch is used.
		int type = 99;
		if (request != null) {
			type = MobileUtil.getClientType(request);
		}
		switch (type) {
		case -2:
			equipment += "(KK)";
			break;
		case 6:
			equipment += "(\u5fae\u4fe1)";
			break;
		case 7:
		case 8:
		case 9:
		case 10:
			// Types 7 to 10 can only come from MobileUtil, so request is non-null here.
			equipment += "(KK"
					+ MobileUtil.getKKVersion(new RequestContext(request))
					+ ")";
			break;
		case 11:
			equipment += "(\u9489\u9489)";
			break;
		default:
			// The default replaces the plain OS name with "deviceType(osName)".
			equipment = ua.getOperatingSystem().getDeviceType().getName() + "("
					+ ua.getOperatingSystem().getName() + ")";
			break;
		}
		return equipment;
	}

	private static UserAgent getUserAgent() {
		return new UserAgent(getUserAgentStr());
	}

	public static String getUserAgentStr() {
		HttpServletRequest request = Plugin.currentRequest();
		String uaStr = "";
		if (request != null) {
			// If the header is absent, null is passed to UserAgent.
			uaStr = request.getHeader("user-agent");
		}
		return uaStr;
	}
}
