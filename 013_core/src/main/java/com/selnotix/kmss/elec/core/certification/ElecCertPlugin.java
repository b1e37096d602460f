/*
 * Reads the certification service extensions registered with the plugin framework and keeps one
 * map per extension, with keys bean, providerName, providerNameKey, configJspName and configJsp,
 * in a static list shared by all instances. getElecCertPluginInfoList fills that list on first
 * use, and initExecutorBeanNames fills it directly. Both add to the same list, so the order in
 * which they run decides what it holds.
 */
package com.selnotix.kmss.elec.core.certification;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElecCertPlugin {
	
	private static Logger logger = LoggerFactory.getLogger(ElecCertPlugin.class);
	private static List<Map<String, String>> elecCertPluginInfoList = new ArrayList<>();
	private static List<Map<String, String>> elecCertBindPluginInfoList = new ArrayList<>();
	
	/**
	 * Appends one map per extension without clearing the list first, so a run after the list is
	 * already filled, or a second run, lists each extension again.
	 */
	public void initExecutorBeanNames() {
		String point = "com.selnotix.kmss.elec.core.certification";
		IExtension[] extensions = Plugin.getExtensions(point, "*", "service");

		for (IExtension ext : extensions) {
			String bean = Plugin.getParamValueString(ext, "bean");
			String providerName = Plugin.getParamValueString(ext, "providerName");
			String providerNameKey = Plugin.getParamValueString(ext, "providerNameKey");
			String configJspName = Plugin.getParamValueString(ext, "configJspName");
			String configJsp = Plugin.getParamValueString(ext, "configJsp");

			Map<String, String> map = new HashMap<>();
			map.put("bean", bean);
			map.put("providerName", providerName);
			map.put("providerNameKey", providerNameKey);
			map.put("configJspName", configJspName);
			map.put("configJsp", configJsp);

			elecCertPluginInfoList.add(map);
		}
	}
	
	/**
	 * Scans only while the list is empty and checks again inside the lock, so two threads that
	 * arrive together fill it once. It returns the shared list itself, so callers see any entries
	 * added later. If no extensions are found, the list stays empty and every call scans again.
	 */
	public static List<Map<String, String>> getElecCertPluginInfoList() {
		if (elecCertPluginInfoList.isEmpty()) {
			synchronized (elecCertPluginInfoList) {
				if (elecCertPluginInfoList.isEmpty()) {
					String point = "com.selnotix.kmss.elec.core.certification";
					IExtension[] extensions = Plugin.getExtensions(point, "*", "service");
					for (IExtension ext : extensions) {
						String bean = Plugin.getParamValueString(ext, "bean");
						String providerName = Plugin.getParamValueString(ext, "providerName");
						String providerNameKey = Plugin.getParamValueString(ext, "providerNameKey");
						String configJspName = Plugin.getParamValueString(ext, "configJspName");
						String configJsp = Plugin.getParamValueString(ext, "configJsp");

						Map<String, String> map = new HashMap<>();
						map.put("bean", bean);
						map.put("providerName", providerName);
						map.put("providerNameKey", providerNameKey);
						map.put("configJspName", configJspName);
						map.put("configJsp", configJsp);

						elecCertPluginInfoList.add(map);
					}
				}
			}
		}
		return elecCertPluginInfoList;
	}
	
	
}
