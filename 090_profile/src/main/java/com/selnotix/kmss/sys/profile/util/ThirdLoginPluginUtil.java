/*
 * Finds third-party login plugins registered at a fixed extension point and indexes them by the
 * key of each extension's "bean" parameter, an IThirdLogin. The extension array and the key map
 * are both filled on first use and kept in static fields, so plugins registered afterwards are not
 * seen.
 */
package com.selnotix.kmss.sys.profile.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.profile.interfaces.IThirdLogin;

import java.util.HashMap;
import java.util.Map;

public class ThirdLoginPluginUtil {
	private static String THIRDLOGIN_POINT = "com.selnotix.kmss.sys.profile.login.third";
	private static String THIRDLOGIN_ITEM = "config";

	private static IExtension[] extensions = null;

	private static volatile Map<String, IExtension> extensionMap = null;

	public static IExtension[] getExtensions() {
		if (extensions == null) {
			extensions = Plugin.getExtensions(THIRDLOGIN_POINT, "*",
					THIRDLOGIN_ITEM);
		}
		return extensions;
	}

	public static Map<String, IExtension> getExtensionMap() {
		if (extensionMap == null) {
			// The map is filled locally and published to the volatile field only when complete; an
			// extension whose key repeats replaces the earlier one.
			Map<String, IExtension> map = new HashMap<String, IExtension>();
			IExtension[] extensions = getExtensions();
			for (IExtension extension : extensions) {
				IThirdLogin bean = (IThirdLogin) Plugin.getParamValue(
						extension, "bean");
				map.put(bean.key(), extension);
			}
			extensionMap = map;
		}
		return extensionMap;
	}

	/**
	 * Returns null when the key matches no registered plugin.
	 */
	public static IExtension getExtension(String key) {
		extensionMap = getExtensionMap();
		if (extensionMap != null && extensionMap.get(key) != null) {
			return extensionMap.get(key);
		}
		return null;
	}
}
