/*
 * Finds cogroup configuration services that are registered as plugin extensions. On first use it
 * builds a map, keyed by model, from the cogroup extension point's extensions whose name attribute
 * is "config". getConfig then returns the matching extension's "service" parameter as an
 * ICogroupConfigService.
 */
package com.selnotix.kmss.km.cogroup.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.km.cogroup.interfaces.ICogroupConfigService;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class PluginUtil {
	
	private static Logger logger = Logger.getLogger(PluginUtil.class);

	private static final String PERSON_EXTENSION_POINT_ID = "com.selnotix.kmss.km.cogroup";

	private static String CONFIG = "config";

	private static String SERVICE = "service";

	private static volatile Map<String, IExtension> cogroupMap = new HashMap<String, IExtension>();

	private static IExtension getCogroupMap(String modelName) {
		return getCogroupMap().get(modelName);
	}

	public static ICogroupConfigService getConfig(String modelName) {
		return (ICogroupConfigService) Plugin.getParamValue(getCogroupMap(modelName), SERVICE);
	}

	private static Map<String, IExtension> getCogroupMap() {
		// Double-checked locking: the map is filled in a local and then published by the volatile
		// write, so readers never see a half-built map. If no extension matches, the map stays
		// empty and is rebuilt on every call.
		if (cogroupMap.isEmpty()) {
			synchronized (PluginUtil.class) {
				if (cogroupMap.isEmpty()) {
					Map<String, IExtension> map = new HashMap<String, IExtension>();
					IExtensionPoint point = Plugin.getExtensionPoint(PERSON_EXTENSION_POINT_ID);
					for (IExtension extension : point.getExtensions()) {
						if (CONFIG.equals(extension.getAttribute("name"))) {
							map.put(extension.getModel(), extension);
						}
					}
					cogroupMap = map;
				}
			}
		}
		
		logger.info(cogroupMap);
		return cogroupMap;
	}
}
