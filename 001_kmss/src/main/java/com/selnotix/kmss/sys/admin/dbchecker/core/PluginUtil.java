/*
 * Reads the dbchecker extension point and caches its "config" extensions as string maps holding
 * model, unid, name, bean and priority, sorted highest priority first by MapComparator. The cache
 * is a volatile list replaced as a whole after loading, so readers never see a half-built list.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PluginUtil {
	private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.sys.admin.dbchecker";
	private static final String ITEM = "config";
	private static final String MODEL = "model";
	public static final String PARAM_UUID = "unid";
	public static final String PARAM_NAME = "name";
	public static final String PARAM_BEAN = "bean";
	public static final String PARAM_PRIORITY = "priority";

	/**
	 * The list is replaced, never changed in place, by the loader; volatile makes the new list
	 * visible to threads that skip the lock. getConfigs returns this cached list itself, so a
	 * caller that modifies it changes what every later caller sees.
	 */
	private static volatile List<Map<String, String>> configs = new ArrayList<Map<String, String>>();

	/**
	 * Loads on first call while locking on the class. If no extension matches, the list stays
	 * empty, and the extension point is read again on every call.
	 */
	public static List<Map<String, String>> getConfigs() {
		if (configs.isEmpty()) {
			synchronized (PluginUtil.class) {
				if (configs.isEmpty()) {
					List<Map<String, String>> loaded = new ArrayList<Map<String, String>>();
					IExtensionPoint point = Plugin
							.getExtensionPoint(EXTENSION_POINT_ID);
					IExtension[] extensions = point.getExtensions();
					for (IExtension extension : extensions) {
						// Only extensions whose name attribute is "config" become entries; all
						// others are ignored.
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
							// Non-blank priorities are upper-cased before MapComparator compares
							// them with PriorityType codes; null or blank values are stored as
							// they are and then rank lowest.
							params.put(
									PARAM_PRIORITY,
									StringUtils.isNotBlank(priority) ? priority
											.toUpperCase() : priority);
							loaded.add(params);
						}
					}
					Collections.sort(loaded, MapComparator.INSTANCE);
					// The field is assigned only after sorting, so a thread that skips the lock
					// sees either the old empty list or the complete sorted one.
					configs = loaded;
				}
			}
		}
		return configs;
	}
}
