package com.selnotix.kmss.sys.portal.cloud.util;

import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.web.util.RequestUtils;

/**
 * Helpers of the cloud portal, which serves several systems: urls carry the system's app name,
 * and the portlet data it has been sent is cached in the KmssCache region of this class.
 */
public class CloudPortalUtil {

	/** The uri prefixed with "/" and the app name of this system, e.g. "/kmss/data/...". */
	public static String addAppNameInUri(String uri) {
		String appName = RequestUtils.getAppName();
		String path = uri.startsWith("/") ? uri : "/" + uri;
		return appName == null || appName.isEmpty() ? path : "/" + appName + path;
	}

	/** Drops the cached cloud portal data, e.g. after portlets were registered. */
	public static void clearCache() {
		KmssCache cache = new KmssCache(CloudPortalUtil.class);
		cache.remove(cache.getCacheKeys());
	}
}
