/*
 * Builds the list of person-search plugins that the person-search configuration enables.
 * getExtension fetches all extensions of the person name search point. getPersonSearchs keeps
 * those whose module matches a configured module and copies each match's path and seven additional
 * field names into a map of its own.
 */
package com.selnotix.kmss.sys.ftsearch.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPersonPluginUtil {

	/**
	 * 获得配置的插件
	 * 
	 * @return
	 */
	public static List<Map<String, String>> getPersonSearchs() throws Exception {
		List<Map<String, String>> personSearchs = new ArrayList<Map<String, String>>();
		IExtension extensions[] = getExtension();
		// The configuration is read before the null check below, so a read error is thrown even
		// when no plugins are registered.
		List<String> list = PersonSearchConfigUtil.getPersonSearchModule();
		if (extensions == null) {
			// Null means no extensions are registered, while an empty list means no config file
			// exists or nothing matched.
			return null;
		}
		for (int i = 0; i < extensions.length; i++) {
			String module = (String) Plugin.getParamValue(extensions[i],
					"module");
			String outSystem = (String) Plugin.getParamValue(extensions[i],
					"outSystem");
			// External-system plugins are matched as "outSystem@module", for example "crm@person",
			// so the configured module list must use the same form.
			if(StringUtil.isNotNull(outSystem)){
				module = outSystem + "@"
						+ module;
			}
			// 配置文件不存在时没有已配置的模块
			if (list != null) {
				// A module listed twice in the configuration adds two identical maps.
				for (int j = 0; j < list.size(); j++) {
					if (module.equals(list.get(j))) {
						Map<String, String> personsMap = new HashMap<String, String>();
						personsMap.put("module", module);
						personsMap.put("path", (String) Plugin.getParamValue(
								extensions[i], "path"));
						personsMap.put("addFieldName1",
								(String) Plugin.getParamValue(extensions[i],
										"addFieldName1"));
						personsMap.put("addFieldName2",
								(String) Plugin.getParamValue(extensions[i],
										"addFieldName2"));
						personsMap.put("addFieldName3",
								(String) Plugin.getParamValue(extensions[i],
										"addFieldName3"));
						personsMap.put("addFieldName4",
								(String) Plugin.getParamValue(extensions[i],
										"addFieldName4"));
						personsMap.put("addFieldName5",
								(String) Plugin.getParamValue(extensions[i],
										"addFieldName5"));
						personsMap.put("addFieldName6",
								(String) Plugin.getParamValue(extensions[i],
										"addFieldName6"));
						personsMap.put("addFieldName7",
								(String) Plugin.getParamValue(extensions[i],
										"addFieldName7"));
						personSearchs.add(personsMap);
					}
				}
			}
		}
		return personSearchs;
	}

	/**
	 * 获取插件对象
	 * 
	 * @return
	 */
	public static IExtension[] getExtension() {
		IExtension extensions[] = Plugin.getExtensions(
				"com.selnotix.kmss.sys.ftsearch.personNameSearch", "*",
				"personSearchs");
		if (extensions == null) {
			return null;
		} else {
			return extensions;
		}
	}

}
