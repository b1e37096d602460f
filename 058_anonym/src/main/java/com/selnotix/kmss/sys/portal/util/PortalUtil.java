package com.selnotix.kmss.sys.portal.util;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The portal page of a request. The page chosen in the session (attribute SESSION_KEY) wins;
 * otherwise the default page of the settings is used (sys.portal.default.url: a url to redirect
 * to, else the home page; sys.portal.anonymous.url for visitors who are not logged in).
 */
public class PortalUtil {

	public static final String SESSION_KEY = "SYS_PORTAL_INFO";

	/** The page chosen in the session, else the default page. */
	public static SysPortalInfo getPortalInfo(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		Object info = session == null ? null : session.getAttribute(SESSION_KEY);
		return info instanceof SysPortalInfo ? (SysPortalInfo) info : viewDefaultPortalInfo(request);
	}

	public static SysPortalInfo viewDefaultPortalInfo(HttpServletRequest request) {
		return buildInfo("sys.portal.default.url", "default");
	}

	public static SysPortalInfo viewAnonymousPortalInfo(HttpServletRequest request) {
		return buildInfo("sys.portal.anonymous.url", "anonymous");
	}

	private static SysPortalInfo buildInfo(String urlKey, String id) {
		SysPortalInfo info = new SysPortalInfo();
		info.setPortalId(id);
		info.setPortalPageId(id);
		info.setPortalName(ResourceUtil.getString("sys.portal." + id, "sys-portal"));
		info.setPortalPageName(info.getPortalName());
		info.setLogo(ResourceUtil.getKmssConfigString("sys.portal.logo"));
		String url = ResourceUtil.getKmssConfigString(urlKey);
		if (StringUtil.isNotNull(url)) {
			info.setPageType("2");
			info.setPageUrl(url);
		} else {
			info.setPageType("1");
			info.setPageUrl("/");
		}
		return info;
	}

	/** The url as it is when absolute, else prefixed with the request's context path. */
	public static String formatUrl(HttpServletRequest request, String url) {
		if (StringUtil.isNull(url) || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		return request.getContextPath() + (url.startsWith("/") ? url : "/" + url);
	}
}
