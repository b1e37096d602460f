/*
 * Maps a type string to a service name taken from the serviceinfo extensions of one extension
 * point. The map is loaded on first use under a lock on the map itself, and an empty string is
 * returned for unknown types.
 */
package com.selnotix.kmss.kms.lservice.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.HashMap;
import java.util.Map;

public class PluginUtil {
	// 获取扩展点Id
	private static final String EXTENSION_POINT_ID = "kms.lservice.buildservice";
	private static final String ITEMNAME = "serviceinfo";
	// 获取扩展点Id参数
	private static final String SERVICENAME = "serviceName";
	private static final String TYPE = "type";

	// 初始化存储集合
	private static Map<String, String> itemMap = new HashMap<String, String>();

	/**
	 * 获取类型所对应的执行服务类名称
	 * 
	 * @param type
	 *            类型名称
	 * @return 服务类名称
	 */
	public static String getServiceName(String type) {
		String serviceName = "";
		synchronized (itemMap) {
			// The map is filled only while it is empty, so with no matching extensions it is
			// rescanned on each lookup.
			if (itemMap.isEmpty()) {
				loadItemMap();
			}
			if (itemMap.containsKey(type)) {
				serviceName = itemMap.get(type);
			}
		}
		return serviceName;
	}

	/**
	 * 装载类型与服务类的对应关系
	 */
	private static void loadItemMap() {
		IExtensionPoint exsionPoint = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
		for (IExtension e : exsionPoint.getExtensions()) {
			if (ITEMNAME.equals(e.getAttribute("name"))) {
				// A later extension with the same type overwrites the earlier one's service name.
				itemMap.put(Plugin.getParamValueString(e, TYPE), Plugin.getParamValueString(e, SERVICENAME));
			}
		}
	}
}
