/*
 * Reads the mall plugin extension points and turns them into data for callers. One method builds a
 * fresh JSON array on each call, giving each extension's key and its resolved message and
 * description texts. Portal parsers are resolved from Spring beans once, on first lookup, and then
 * served by key from a shared map.
 */
package com.selnotix.kmss.third.mall.util;

import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ThirdMallPluginUtil {

	/**
	 * Null until the first non-empty key lookup; volatile so a thread that sees the map sees it
	 * fully built.
	 */
	private static volatile Map<String, IXMLDataBean> portalExtensions;

	/**
	 * 获取插件
	 * 
	 * @return
	 */
	public static JSONArray getMallExtensions() {
		JSONArray data = new JSONArray();
		// Read on every call; nothing is cached.
		IExtension[] extensions = Plugin.getExtensions(
				"com.selnotix.kmss.third.mall", "*", "mallItem");
		if (extensions != null) {
			for (int i = 0; i < extensions.length; i++) {

				String fdKey = (String) Plugin.getParamValue(extensions[i],
						"fdKey");

				String messageKey = Plugin.getParamValueString(extensions[i],
						"messageKey");

				Plugin.getParamValueString(extensions[i], "imgSrc");

				String description = Plugin.getParamValueString(extensions[i],
						"description");

				JSONObject json = new JSONObject();
				json.accumulate("fdKey", fdKey);
				// messageKey and description are resource keys, resolved to display text here.
				json.accumulate("messageKey", ResourceUtil
						.getString(messageKey));
				json.accumulate("description", ResourceUtil
						.getString(description));
				data.add(json);
			}
			return data;
		}
		return data;
	}

	public static IXMLDataBean getPortalExtensions(String fdKey) {
		if (StringUtil.isNotNull(fdKey)) {
			if (portalExtensions == null) {
				initPortalExtensions();
			}
			// Returns null for a key with no registered parser.
			return portalExtensions.get(fdKey);
		}
		// A null or empty key returns null without triggering initialization.
		return null;
	}

	private static void initPortalExtensions() {
		// Filled as a local map and published in one assignment, so readers never see it
		// half-built; concurrent first calls may each build one, and the last assignment wins.
		Map<String, IXMLDataBean> map = new HashMap<String, IXMLDataBean>();
		IExtension[] extensions = Plugin.getExtensions(
				"com.selnotix.kmss.third.mall.portal", "*", "portalItem");
		if (extensions != null) {
			for (int i = 0; i < extensions.length; i++) {
				String fdKey = (String) Plugin.getParamValue(extensions[i],
						"fdKey");
				String parser = Plugin.getParamValueString(extensions[i],
						"parser");

				Object bean = SpringBeanUtil.getBean(parser);
				// Parser beans that do not implement IXMLDataBean are skipped; for a duplicate
				// fdKey the later extension replaces the earlier one.
				if (bean instanceof IXMLDataBean) {
					map.put(fdKey, (IXMLDataBean) bean);
				}
			}
		}
		portalExtensions = map;
	}
}
