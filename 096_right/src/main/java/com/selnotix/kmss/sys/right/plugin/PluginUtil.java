/*
 * Maps module names to IDisplayProvider instances read from the display extension point, and
 * builds that map lazily, once per class load, before reusing it. getDisplayLabel triggers the
 * build on first use and hands the label lookup to the provider registered for the given module.
 */
package com.selnotix.kmss.sys.right.plugin;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * 权限中心查询服务重用接口类
 * 
 *
 */
public class PluginUtil {

	// 扩展点
	private static final String DISPLAY_POINT = "com.selnotix.kmss.sys.right.change.display";

	private static final String DISPLAY_CONFIG_ITEM = "config";

	/**
	 * Volatile, so a thread that sees a non-null map also sees its entries; it is assigned only
	 * after the map is fully filled.
	 */
	private static volatile Map<String, IDisplayProvider> displayConfigMap = null;

	/**
	 * 初始化配置
	 */
	private static synchronized void init() {
		if (displayConfigMap == null) {
			Map<String, IDisplayProvider> map = new HashMap<String, IDisplayProvider>();
			IExtension[] exts = Plugin.getExtensions(DISPLAY_POINT, "*",
					DISPLAY_CONFIG_ITEM);
			if (exts == null || exts.length <= 0) {
				displayConfigMap = map;
				return;
			}
			for (IExtension extension : exts) {
				String modelName = (String) Plugin.getParamValue(extension,
						"modelName");
				IDisplayProvider provider = (IDisplayProvider) Plugin
						.getParamValue(extension, "provider");
				// When two extensions declare the same modelName, the later one replaces the
				// earlier one.
				map.put(modelName, provider);
			}
			displayConfigMap = map;
		}
	}

	/**
	 * 获取前台显示的名称信息
	 * 
	 * @param modelName
	 *            模块名
	 * @param proName
	 *            人员ID
	 * @return
	 */
	public static String getDisplayLabel(String modelName, String proName) {
		if (displayConfigMap == null) {
			init();
		}

		if (displayConfigMap.containsKey(modelName)) {
			return displayConfigMap.get(modelName).getDisplayLabel(proName);
		} else {
			// A module with no registered provider yields null rather than a default label.
			return null;
		}
	}

}
