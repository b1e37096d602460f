/*
 * Reads the registered history-version extensions afresh on each call and returns them keyed by
 * model name, in the order they were registered. Each entry is a data object carrying the model
 * name, key and name.
 */
package com.selnotix.kmss.sys.attachment.plugin;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Modules that keep attachment history versions themselves: the "historyVersion" extensions of
 * com.selnotix.kmss.sys.attachment.historyVersion whose "enabled" param is not "false".
 */
public class HistoryVersionPlugin {

	private static final String ID = "com.selnotix.kmss.sys.attachment.historyVersion";

	/** The enabled modules by model name. */
	public static Map<String, HistoryVersionPluginData> getEnabledModules() {
		Map<String, HistoryVersionPluginData> modules = new LinkedHashMap<String, HistoryVersionPluginData>();
		IExtension[] extensions = Plugin.getExtensions(ID, "*", "historyVersion");
		// With no extensions the result is an empty map, never null.
		if (extensions == null) {
			return modules;
		}
		for (IExtension extension : extensions) {
			String modelName = Plugin.getParamValueString(extension, "modelName");
			// An extension is skipped when its model name is empty or its enabled param is exactly
			// "false"; a missing enabled param counts as enabled.
			if (StringUtil.isNull(modelName) || "false".equals(Plugin.getParamValueString(extension, "enabled"))) {
				continue;
			}
			HistoryVersionPluginData data = new HistoryVersionPluginData();
			data.setModelName(modelName);
			data.setKey(Plugin.getParamValueString(extension, "key"));
			data.setName(Plugin.getParamValueString(extension, "name"));
			// When two extensions share a model name, the later one's data replaces the earlier
			// one's but keeps the first position in the map.
			modules.put(modelName, data);
		}
		return modules;
	}
}
