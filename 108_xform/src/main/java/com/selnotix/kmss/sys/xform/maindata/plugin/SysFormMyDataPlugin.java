/*
 * Lazily builds one shared map from model name to SysFormMyData, using the "config" extensions of
 * extension point ID. Each extension supplies a modelName and a delimited fields list. Both public
 * getters trigger the synchronized build on first use and then read the same static map.
 */
package com.selnotix.kmss.sys.xform.maindata.plugin;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 构建扩展类容易
 * 
 * 
 */
public class SysFormMyDataPlugin {

	private final static String ID = "com.selnotix.kmss.sys.xform.maindata.rtf";
	
	/**
	 * Volatile, so threads reading without the lock see either null or the fully built map.
	 */
	private static volatile Map<String, SysFormMyData> extensionMap = null;

	private synchronized static void buildExtensionMap() {
		// modelName:数据id fields:字段集合
		if (extensionMap != null) {
			// Rechecked under the lock so concurrent first callers build the map only once.
			return;
		}
		IExtension[] extensions = Plugin.getExtensions(ID, "*", "config");
		Map<String, SysFormMyData> map = new HashMap<>();
		for (IExtension extension : extensions) {
			SysFormMyData formMyData = new SysFormMyData();
			formMyData.setModelName(Plugin.getParamValueString(extension, "modelName"));
			String fields = Plugin.getParamValueString(extension, "fields");
			// Splits on ';' or ',' and trims spaces around them, e.g. "a, b ;c" gives [a, b, c].
			formMyData.setFields(Arrays.asList(fields.split("\\s*[;,]\\s*")));
			// A later extension with the same modelName replaces the earlier entry.
			map.put(formMyData.getModelName(), formMyData);
		}
		extensionMap = map;
	}
	
	public static Map<String, SysFormMyData> getExtensionMap() {
		if(extensionMap == null){
			buildExtensionMap();
		}
		return extensionMap;
	}

	public static SysFormMyData getFormMyDataPluginData(String modelName) {
		if(extensionMap == null){
			getExtensionMap();
		}
		return extensionMap.get(modelName);
	}
}
