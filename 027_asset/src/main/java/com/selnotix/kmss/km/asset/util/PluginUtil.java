/*
 * Reads the name-to-value parameters of each extension under an extension point, keeping the order
 * of the extensions.
 */
package com.selnotix.kmss.km.asset.util;

import com.selnotix.kmss.framework.plugin.core.config.IConfigurationElement;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资产模块扩展点的读取
 */
public class PluginUtil {

	/**
	 * 扩展点下每个扩展的参数（参数名 → 值），按扩展的顺序
	 */
	public static List<Map<String, String>> getConfig(String extensionPointId) {
		List<Map<String, String>> configs = new ArrayList<>();
		for (IExtension extension : Plugin.getExtensionPoint(extensionPointId).getExtensions()) {
			// Each extension gets its own map, even when it has no parameters, so the list holds
			// one map per extension.
			Map<String, String> config = new HashMap<>();
			for (IConfigurationElement element : extension.getChildren()) {
				// Only children named param are read, and their values are taken from
				// Plugin.getParamValueString. When a name repeats, the last value wins.
				if ("param".equals(element.getName())) {
					String name = element.getAttribute("name");
					config.put(name, Plugin.getParamValueString(extension, name));
				}
			}
			configs.add(config);
		}
		return configs;
	}
}
