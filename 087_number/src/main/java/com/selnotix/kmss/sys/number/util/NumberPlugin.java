package com.selnotix.kmss.sys.number.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the "number" extensions of the number plug-in: one per module model that takes a number,
 * with its module name and the property of its template.
 */
public class NumberPlugin {

	private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.sys.number";

	private static final String ITEM_NAME = "number";

	private static final String[] PARAMS = { "moduleName", "templatePropertyName" };

	/**
	 * The extensions by model name; each entry holds modelName, moduleName and
	 * templatePropertyName.
	 */
	public static Map<String, Map<String, String>> getExtendMap() {
		Map<String, Map<String, String>> extendMap = new LinkedHashMap<String, Map<String, String>>();
		IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT_ID, "*", ITEM_NAME);
		if (extensions == null) {
			return extendMap;
		}
		for (IExtension extension : extensions) {
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("modelName", extension.getModel());
			for (String param : PARAMS) {
				valueMap.put(param, Plugin.getParamValueString(extension, param));
			}
			extendMap.put(extension.getModel(), valueMap);
		}
		return extendMap;
	}

	/**
	 * The extension of the model; an empty map when the model has none.
	 */
	public static Map<String, String> getModeCfgMap(String modelName) {
		Map<String, String> valueMap = getExtendMap().get(modelName);
		return valueMap == null ? new HashMap<String, String>() : valueMap;
	}
}
