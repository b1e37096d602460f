/*
 * Collects the search-engine extensions registered under this plugin's extension point and serves
 * their parameters as a cached lookup table keyed by search bean name. The parameter-name
 * constants are used both to read each extension and as the keys of each inner map.
 */
package com.selnotix.kmss.sys.relation;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * 关联信息插件处理类
 */
public class RelaPlugin {
	/**
	 * 扩展点ID
	 */
	public static final String ID = "com.selnotix.kmss.sys.relation";
	/**
	 * 搜索引擎扩展点名称
	 */
	public static final String SEARCH_ITEM_NAME = "searchEngine";

	/**
	 * 搜索引擎Bean参数名
	 */
	public static final String PARAM_SEARCH_BEAN = "searchBean";

	/**
	 * 搜索引擎名称
	 */
	public static final String PARAM_NAME = "name";

	/**
	 * 搜索引擎导入jsp参数名
	 */
	public static final String PARAM_SEARCH_CONFIG_IMPORT_JSP = "searchConfigImportJsp";

	/**
	 * 搜索引擎配置jsp参数名
	 */
	public static final String PARAM_SEARCH_CONFIG_JSP = "searchConfigJsp";

	/**
	 * 搜索jsp参数名
	 */
	public static final String PARAM_SEARCH_JSP = "searchJsp";

	/**
	 * 结果JSP参数名
	 */
	public static final String PARAM_RESULT_JSP = "resultJsp";

	/**
	 * Stays null until the first call to getSerachExtionMap, which fills it; every later call
	 * reuses it.
	 */
	private static Map<String, Map<String, String>> searchExtionMap = null;

	/**
	 * 获取搜索引擎扩展点参数
	 * 
	 * @return 以搜索Bean名为键的扩展参数表
	 */
	public static synchronized Map<String, Map<String, String>> getSerachExtionMap() {
		// The method is synchronized, so only the first caller builds the table. All callers get
		// the same instance, so a change one caller makes to it is seen by every other.
		if (searchExtionMap == null) {
			IExtension[] extensions = Plugin.getExtensions(ID, "*",
					SEARCH_ITEM_NAME);
			searchExtionMap = new HashMap<String, Map<String, String>>();
			// Each extension adds one inner map of five values. If two extensions share a
			// searchBean value, the one read later replaces the earlier entry.
			for (IExtension extension : extensions) {
				String beanName = Plugin.getParamValueString(extension,
						PARAM_SEARCH_BEAN);
				Map<String, String> valueMap = new HashMap<String, String>();
				String name = Plugin.getParamValueString(extension,
						PARAM_NAME);
				String serachConfigImportJsp = Plugin
						.getParamValueString(extension,
								PARAM_SEARCH_CONFIG_IMPORT_JSP);
				String serachConfigJsp = Plugin.getParamValueString(extension,
						PARAM_SEARCH_CONFIG_JSP);
				String serachJsp = Plugin.getParamValueString(extension,
						PARAM_SEARCH_JSP);
				String resultJsp = Plugin.getParamValueString(extension,
						PARAM_RESULT_JSP);
				valueMap.put(PARAM_NAME, name);
				valueMap.put(PARAM_SEARCH_CONFIG_IMPORT_JSP,
						serachConfigImportJsp);
				valueMap.put(PARAM_SEARCH_CONFIG_JSP, serachConfigJsp);
				valueMap.put(PARAM_SEARCH_JSP, serachJsp);
				valueMap.put(PARAM_RESULT_JSP, resultJsp);
				searchExtionMap.put(beanName, valueMap);
			}
		}
		return searchExtionMap;
	}

}
