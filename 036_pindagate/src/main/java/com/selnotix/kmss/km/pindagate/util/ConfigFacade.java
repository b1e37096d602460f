/*
 * A registry of survey question types, read from the plugin extension point. getChildrenProperties
 * collects every extension listed under an item name and keys it by its type parameter.
 * getQuestionName and getUrl look up one question type and read a single parameter from it.
 * Nothing is cached, so each lookup lists the extensions again.
 */
package com.selnotix.kmss.km.pindagate.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 调查题型的注册表：各题型以扩展点 com.selnotix.kmss.km.pindagate 的 questiontype 扩展项登记，
 * 参数 type 为题型标识，name 为题型名称，其余参数（edit、preview、response、results-view、
 * data-analysis、helper-className、statistic-className 等）为该题型的页面地址或实现类
 */
public class ConfigFacade {

	private static final String EXTENSION_POINT = "com.selnotix.kmss.km.pindagate";

	private static final String PARAM_TYPE = "type";

	private static final String PARAM_NAME = "name";

	/**
	 * 扩展项 itemName 下登记的题型，键为题型标识，值为其扩展
	 */
	public static Map<String, IExtension> getChildrenProperties(String itemName) {
		// A LinkedHashMap keeps the extensions in the order the plugin framework returns them. If
		// two extensions share a type, the later one replaces the value but stays at the first
		// one's position.
		Map<String, IExtension> rtnMap = new LinkedHashMap<String, IExtension>();
		IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT, "*",
				itemName);
		if (extensions != null) {
			for (IExtension extension : extensions) {
				// The key is the extension's type parameter, not its name, so lookups must use the
				// type string.
				rtnMap.put(Plugin.getParamValueString(extension, PARAM_TYPE),
						extension);
			}
		}
		return rtnMap;
	}

	/**
	 * 题型名称，未登记的题型返回null
	 */
	public static String getQuestionName(String type) {
		// This rebuilds the whole map for one lookup; an unknown type gives null from get, and
		// that turns into the null result.
		IExtension extension = getChildrenProperties("questiontype").get(type);
		return extension == null ? null
				: (String) Plugin.getParamValue(extension, PARAM_NAME);
	}

	/**
	 * 题型的参数 key 的值，未登记的题型返回null
	 */
	public static String getUrl(String type, String key) {
		IExtension extension = getChildrenProperties("questiontype").get(type);
		return extension == null ? null
				: Plugin.getParamValueString(extension, key);
	}
}
