/*
 * Reads the database-checker extension point once and caches each "config" extension as a map of
 * model, unid, name, bean and priority, sorted by MapComparator. SchemaTools iterates this list to
 * choose which checker classes to instantiate.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginUtil {

	private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.sys.admin.dbchecker";

	private static final String ITEM = "config";

	private static final String MODEL = "model";

	public static final String PARAM_UUID = "unid";

	public static final String PARAM_NAME = "name";

	public static final String PARAM_BEAN = "bean";

	public static final String PARAM_PRIORITY = "priority";

	/**
	 * Volatile, so a thread reading outside the lock sees either the initial empty list or the
	 * fully built, sorted replacement.
	 */
	private static volatile List<Map<String, String>> configs = new ArrayList<Map<String, String>>();

	public static List<Map<String, String>> getConfigs() {
		// Uses double-checked loading: the list is filled into a local and published in a single
		// assignment. If no extension matches, the list stays empty and the extension point is
		// read again on every call.
		if (configs.isEmpty()) {
			synchronized (PluginUtil.class) {
				if (configs.isEmpty()) {
					List<Map<String, String>> loaded = new ArrayList<Map<String, String>>();
					final IExtensionPoint point = Plugin
							.getExtensionPoint(EXTENSION_POINT_ID);
					for (IExtension extension : point.getExtensions()) {
						if (ITEM.equals(extension.getAttribute("name"))) {
							Map<String, String> params = new HashMap<String, String>();
							params.put(MODEL, extension.getModel());
							params.put(PARAM_UUID, Plugin.getParamValueString(
									extension, PARAM_UUID));
							params.put(PARAM_NAME, Plugin.getParamValueString(
									extension, PARAM_NAME));
							params.put(PARAM_BEAN, Plugin.getParamValueString(
									extension, PARAM_BEAN));
							String priority = Plugin.getParamValueString(
									extension, PARAM_PRIORITY);
							// Upper-cased so the value matches PriorityType codes such as "TABLE"
							// when parsed later. Otherwise it is stored unchanged.
							params.put(PARAM_PRIORITY, StringUtil
									.isNotNull(priority) ? priority
									.toUpperCase() : priority);
							loaded.add(params);
						}
					}
					// sort
					Collections.sort(loaded, MapComparator.INSTANCE);
					configs = loaded;
				}
			}
		}
		return configs;
	}

}
