/*
 * Loads the agenda label extension points once into a static cache and serves them from it. Each
 * extension becomes a map of its labelName, labelColor and modelName parameters. getPluginData
 * returns the first map whose modelName equals the argument, or null. Nothing here resets the
 * cache.
 */
package com.selnotix.kmss.sys.agenda.label;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgendaLabelPlugin {

	private final static String ID = "com.selnotix.kmss.sys.agenda.label";

	/**
	 * Null until the first load; volatile so the unsynchronized check in getPluginData sees the
	 * list once it is published.
	 */
	private static volatile List<Map<String, String>> extensionList = null;

	/**
	 * 读取标签扩展点，首次调用时加载并缓存
	 *
	 * @return
	 */
	public static synchronized List<Map<String, String>> getExtensionList() {
		if (extensionList == null) {
			IExtension[] extensions = Plugin.getExtensions(ID, "*");
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (IExtension extension : extensions) {
				Map<String, String> extensionData = new HashMap<String, String>();
				extensionData.put("labelName",
						Plugin.getParamValueString(extension, "labelName"));
				extensionData.put("labelColor",
						Plugin.getParamValueString(extension, "labelColor"));
				extensionData.put("modelName",
						Plugin.getParamValueString(extension, "modelName"));
				list.add(extensionData);
			}
			// Published only after every map is added, so no reader sees a partly built list.
			extensionList = list;
		}
		return extensionList;
	}

	/**
	 * 获取扩展数据
	 *
	 * @param modelName
	 * @return
	 */
	public static Map<String, String> getPluginData(String modelName) {
		if (extensionList == null) {
			getExtensionList();
		}
		for (Map<String, String> extensionData : extensionList) {
			if (modelName.equals(extensionData.get("modelName"))) {
				return extensionData;
			}
		}
		return null;
	}

}
