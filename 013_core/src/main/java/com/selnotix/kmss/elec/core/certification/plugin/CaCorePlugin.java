/*
 * Discovers the certificate service extensions registered under the elec certification extension
 * point, turns each into a CaPluginData, and caches the list, sorted by order, for the whole
 * class. The list is built once, lazily, on the first call to either static method. getPluginData
 * then searches that shared list by provider name.
 */
package com.selnotix.kmss.elec.core.certification.plugin;

import com.selnotix.kmss.elec.core.ElecPlugin;
import com.selnotix.kmss.elec.core.certification.ICertificationService;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * CA插件
 *
 */
public class CaCorePlugin {

	private static final String ID = ElecPlugin.EXTENSION_ELEC_CERTIFICATION_SERVICE;

	private static Object all = new Object();

	/**
	 * Volatile so that a thread that sees the non-null list also sees its fully built contents; it
	 * is assigned only after sorting.
	 */
	private static volatile List<CaPluginData> extensionListAll = null;

	public static List<CaPluginData> getExtensionListAll() {
		if (extensionListAll == null) {
			synchronized (all) {
				if (extensionListAll == null) {
					IExtension[] exts = Plugin.getExtensions(ID, "*", "service");
					List<CaPluginData> list = new ArrayList<CaPluginData>();
					for (IExtension ext : exts) {
						CaPluginData pluginData = new CaPluginData();
						// 证书服务的Bean
						ICertificationService bean = (ICertificationService) Plugin.getParamValue(ext, "bean");
						pluginData.setBean(bean);
						pluginData.setProviderName(Plugin.getParamValueString(ext, "providerName"));
						pluginData.setProviderNameKey(Plugin.getParamValueString(ext, "providerNameKey"));
						pluginData.setProxy(bean.isProxy());
						pluginData.setConfigJspName(Plugin.getParamValueString(ext, "configJspName"));
						pluginData.setConfigJsp(Plugin.getParamValueString(ext, "configJsp"));
						pluginData.setParamInputJsp(Plugin.getParamValueString(ext, "paramInputJsp"));
						// A missing or non-numeric order parameter makes parseInt throw, so the
						// cache stays null and the next call retries the whole load.
						pluginData.setOrder(Integer.parseInt(Plugin.getParamValueString(ext, "order")));
						list.add(pluginData);
					}
					Collections.sort(list);
					extensionListAll = list;
				}
			}
		}
		return extensionListAll;
	}

	public static CaPluginData getPluginData(String providerName) {
		if(extensionListAll == null) {
			getExtensionListAll();
		}
		for (CaPluginData item : extensionListAll) {
			// Matches on the stored name, so a null argument simply finds nothing and yields null.
			if (item.getProviderName().equals(providerName)) {
				return item;
			}
		}
		return null;
	}
}
