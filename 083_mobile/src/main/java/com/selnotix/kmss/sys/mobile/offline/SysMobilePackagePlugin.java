/*
 * Looks up the extensions registered for the mobile package point with item m-pkg. It caches both
 * the raw array and a map from each extension's appId to that extension, so later lookups skip the
 * plugin registry.
 */
package com.selnotix.kmss.sys.mobile.offline;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.HashMap;
import java.util.Map;

public class SysMobilePackagePlugin {

	private static final String PCK_POINT = "com.selnotix.kmss.sys.mobile.package";

	private static final String PCK_ITEM = "m-pkg";

	private static IExtension[] extensions = null;

	private static volatile Map<String, IExtension> extensionMap = null;

	public static IExtension[] getExtensions() {
		if (extensions == null) {
			extensions = Plugin.getExtensions(PCK_POINT, "*", PCK_ITEM);
		}
		return extensions;
	}

	public static Map<String, IExtension> getExtensionMap() {
		Map<String, IExtension> map = extensionMap;
		// The map is filled in a local variable and only then published to the volatile field, so
		// other threads see either null or a full map. With duplicate appIds, the last extension
		// read wins.
		if (map == null) {
			map = new HashMap<String, IExtension>();
			for (IExtension extension : getExtensions()) {
				String appId = Plugin.getParamValueString(extension, "appId");
				map.put(appId, extension);
			}
			extensionMap = map;
		}
		return map;
	}

	public static IExtension getExtension(String appId) {
		extensionMap = getExtensionMap();
		if (extensionMap != null) {
			if (extensionMap.get(appId) != null) {
				return extensionMap.get(appId);
			}
		}
		return null;
	}
}
