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
	
	private static Map<String, SysFormMyData> extensionMap = null;

	private synchronized static void buildExtensionMap() {
		// modelName:数据id fields:字段集合
		IExtension[] extensions = Plugin.getExtensions(ID, "*", "config");
		extensionMap = new HashMap<>();
		for (IExtension extension : extensions) {
			SysFormMyData formMyData = new SysFormMyData();
			formMyData.setModelName(Plugin.getParamValueString(extension, "modelName"));
			String fields = Plugin.getParamValueString(extension, "fields");
			formMyData.setFields(Arrays.asList(fields.split("\\s*[;,]\\s*")));
			extensionMap.put(formMyData.getModelName(), formMyData);
		}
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
