/*
 * Reads every extension registered for the subordinate point's config element and caches them in
 * two static maps: one keyed by model name and one grouping items by module message key. Each
 * getter builds both maps lazily on first use. Nothing in this class clears or rebuilds them
 * afterwards.
 */
package com.selnotix.kmss.sys.subordinate.plugin;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginUtil {

	private static final String POINT = "com.selnotix.kmss.sys.subordinate";

	private static final String CONFIG_ITEM = "config";

	private static Map<String, PluginItem> configMap = null;

	private static Map<String, List<PluginItem>> moduleMap = null;

	/**
	 * Synchronized and rechecks configMap, so concurrent first callers build the maps only once;
	 * both maps are filled in local variables and assigned only after the loop finishes.
	 */
	private static synchronized void init() {
		if (configMap == null) {
			Map<String, PluginItem> temp = new HashMap<String, PluginItem>();
			Map<String, List<PluginItem>> moduleTemp = new HashMap<String, List<PluginItem>>();
			IExtension[] extensions = Plugin.getExtensions(POINT, "*",
					CONFIG_ITEM);
			// With no extensions both maps end up empty rather than null, so the getters never
			// call init again.
			if (extensions != null && extensions.length > 0) {
				for (IExtension extension : extensions) {
					PluginItem item = new PluginItem();
					String modelName = (String) Plugin.getParamValue(extension,
							"modelName");
					String messageKey = (String) Plugin.getParamValue(extension,
							"messageKey");
					String moduleMessageKey = (String) Plugin.getParamValue(
							extension, "moduleMessageKey");
					String type = (String) Plugin.getParamValue(extension,
							"type");
					String indexPath = (String) Plugin.getParamValue(extension,
							"indexPath");
					String listPath = (String) Plugin.getParamValue(extension,
							"listPath");
					String viewPath = (String) Plugin.getParamValue(extension,
							"viewPath");
					AbstractSubordinateProvider provider = (AbstractSubordinateProvider) Plugin
							.getParamValue(extension, "provider");
					item.setModelName(modelName);
					item.setMessageKey(messageKey);
					item.setModuleMessageKey(moduleMessageKey);
					item.setType(type);
					item.setIndexPath(indexPath);
					item.setListPath(listPath);
					item.setViewPath(viewPath);
					item.setProvider(provider);
					// A second extension with the same modelName replaces the first in this map,
					// but both stay in the module list.
					temp.put(modelName, item);
					List<PluginItem> list = moduleTemp.get(moduleMessageKey);
					if (list == null) {
						list = new ArrayList<PluginItem>();
						moduleTemp.put(moduleMessageKey, list);
					}
					list.add(item);
				}
			}
			configMap = temp;
			moduleMap = moduleTemp;
		}
	}

	public static Map<String, List<PluginItem>> getModuleMap() {
		if (moduleMap == null) {
			init();
		}
		return moduleMap;
	}

	public static Map<String, PluginItem> getConfigMap() {
		if (configMap == null) {
			init();
		}
		return configMap;
	}

	public static PluginItem getPluginItem(String modelName) {
		return getConfigMap().get(modelName);
	}

}
