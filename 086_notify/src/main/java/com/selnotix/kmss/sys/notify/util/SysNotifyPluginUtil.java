package com.selnotix.kmss.sys.notify.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyConfigService;
import com.selnotix.kmss.sys.notify.provider.ISysNotifyProvider;
import com.selnotix.kmss.sys.notify.provider.ISysNotifyTodoProviderExtend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SysNotifyPluginUtil {

	private static volatile boolean isInit = false;

	/**
	 * Providers keyed by each notifyType extension's key; a later extension with the same key
	 * replaces an earlier one.
	 */
	private static final Map<String, ISysNotifyProvider> providerMap = new HashMap<String, ISysNotifyProvider>();

	public static Map<String, ISysNotifyProvider> getProviderMap() {

		// Double-checked initialization: the volatile flag is set only after the map is filled, so
		// a thread that sees it true also sees the entries.
		if (!isInit) {
			synchronized (providerMap) {
				if (!isInit) {
					IExtension[] extensions = Plugin.getExtensions("com.selnotix.kmss.sys.notify",
							"*", "notifyType");
					if (extensions != null) {
						for (int i = 0; i < extensions.length; i++) {
							//判断集成方配置的service是否为空，或者是否返回默认值为true
                            ISysNotifyConfigService configService= (ISysNotifyConfigService) Plugin.getParamValue(extensions[i], "service");
                            if (configService != null) {
                                boolean enable = configService.getNotifyType();
                                // Providers whose service reports false are left out; extensions
                                // without a service are always added.
                                if(!enable){continue;}
                            }
							String key = Plugin.getParamValueString(
									extensions[i], "key");
							providerMap.put(key, (ISysNotifyProvider) Plugin
									.getParamValue(extensions[i], "bean"));
						}
					}
					isInit = true;
				}
			}
		}
		return providerMap;
	}

	private static volatile boolean isExtendInit = false;

	private static final List<ISysNotifyTodoProviderExtend> providerExtendList = new ArrayList<ISysNotifyTodoProviderExtend>();

	public static List<ISysNotifyTodoProviderExtend> getProviderExtendList() {

		if (!isExtendInit) {
			synchronized (providerExtendList) {
				// Same double-checked pattern as the provider map; beans are added in the order
				// the extensions are returned.
				if (!isExtendInit) {
					IExtension[] extensions = Plugin.getExtensions("com.selnotix.kmss.sys.notify",
							"*", "todoExtend");
					if (extensions != null) {
						for (int i = 0; i < extensions.length; i++) {
							providerExtendList
									.add((ISysNotifyTodoProviderExtend) Plugin.getParamValue(extensions[i], "bean"));
						}
					}
					isExtendInit = true;
				}
			}
		}
		return providerExtendList;
	}
}
