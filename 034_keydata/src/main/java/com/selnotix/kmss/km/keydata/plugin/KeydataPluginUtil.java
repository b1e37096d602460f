/*
 * Reads three kinds of keydata extensions from the plugin registry ("outer", "inner" and
 * "showKeydataUsed") and turns each one into a data holder. Each list is built on its first
 * request and kept in a static field, so later registry changes are not seen. The lookup methods
 * first fill their list if it is still null, then scan it in order and return the first match, or
 * null. getDataTypes is built on top of the inner list.
 */
package com.selnotix.kmss.km.keydata.plugin;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.km.keydata.base.interfaces.IKmKeydataExtendProvider;
import com.selnotix.kmss.km.keydata.synchro.interfaces.IKeydataSyncHandleService;
import com.selnotix.kmss.km.keydata.synchro.interfaces.IKeydataSyncProvider;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeydataPluginUtil {
	
	private static final String ID = "com.selnotix.kmss.km.keydata";
	
	private static List<KeydataPluginOuterData> extensionAppSyncList = null;
	
	private static List<KeydataPluginInnerData> extensionInnerList = null;
	
	private static List<KeydataPluginShowData> extensionShowList = null;
	
	/**
	 * 获取配置信息
	 */
	public static List<KeydataPluginOuterData> getOuterExtensionList() {
		// Loading is guarded only by this null check, so an empty registry result is cached as an
		// empty list and is never reloaded.
		if (extensionAppSyncList == null) {
			KeydataPluginOuterData data;
			IExtension[] extensions = Plugin
					.getExtensions(ID, "*", "outer");
			extensionAppSyncList = new ArrayList<KeydataPluginOuterData>();
			for (IExtension extension : extensions) {
				data = new KeydataPluginOuterData();
				data.setAppKey(Plugin.getParamValueString(extension, "key"));
				data.setKdsProvider((IKeydataSyncProvider) Plugin.getParamValue(extension, "kdsProvider"));
				String order = Plugin.getParamValueString(extension, "order");
				// A missing or empty order falls back to 50. A non-numeric value makes parseInt
				// throw NumberFormatException, and the entries added before it stay in the already
				// assigned cached list.
				if (StringUtil.isNull(order)) {
					order = "50";
				}
				data.setOrder(Integer.parseInt(order));
				data.setName(Plugin.getParamValueString(extension, "name"));
				extensionAppSyncList.add(data);
			}
		}
		// 按顺序对列表排序
		Collections.sort(extensionAppSyncList);
		// The cached list is sorted in place on every call, using KeydataPluginOuterData's natural
		// ordering, so all callers share the same reordered list object.
		return extensionAppSyncList;
	}
	
	/**
	 * 根据key获取相应外部模块同步配置信息
	 * @param appKey
	 */
	public static KeydataPluginOuterData getCMSPluginOuterData(String appKey) {
		if (extensionAppSyncList == null) {
			getOuterExtensionList();
		}
		for (KeydataPluginOuterData data : extensionAppSyncList) {
			// Calling appKey.equals means a null appKey throws NullPointerException instead of
			// returning null. If several extensions share a key, the first one in the list's
			// current sorted order wins.
			if (appKey.equals(data.getAppKey())) {
				return data;
			}
		}
		return null;
	}
	
	/**
	 * 获取非对接业务的数据业务配置信息
	 */
	public static List<KeydataPluginInnerData> getInnerExtensionList() {
		if (extensionInnerList == null) {
			KeydataPluginInnerData data;
			IExtension[] extensions = Plugin
					.getExtensions(ID, "*", "inner");
			extensionInnerList = new ArrayList<KeydataPluginInnerData>();
			for (IExtension extension : extensions) {
				data = new KeydataPluginInnerData();
				data.setFdType(Plugin.getParamValueString(extension, "fdType"));
				data.setSyncService((IKeydataSyncHandleService) Plugin.getParamValue(extension, "syncService"));
				data.setProvider((IKmKeydataExtendProvider) Plugin.getParamValue(extension, "extendProvider"));
				data.setName(Plugin.getParamValueString(extension, "name"));
				extensionInnerList.add(data);
			}
		}
		return extensionInnerList;
	}
	
	/**
	 * 根据fdType获取相应内部数据类型配置信息
	 * @param fdType
	 */
	public static KeydataPluginInnerData getCMSPluginInnerData(String fdType) {
		if (extensionInnerList == null) {
			getInnerExtensionList();
		}
		for (KeydataPluginInnerData data : extensionInnerList) {
			// A null fdType throws NullPointerException here. This list is never sorted, so with
			// duplicate fdTypes the first one in registry order is returned.
			if (fdType.equals(data.getFdType())) {
				return data;
			}
		}
		return null;
	}
	
	/**
	 * 主数据管理中的主数据类型
	 */
	public static Map<String, String> getDataTypes () {
		// Builds a fresh map on each call, from fdType to name. If an fdType repeats, the name
		// from the later extension overwrites the earlier one.
		Map<String, String> map = new HashMap<String, String>();
		List<KeydataPluginInnerData> list_inner = getInnerExtensionList();
		for (KeydataPluginInnerData data : list_inner) {
			map.put(data.getFdType(), data.getName());
		}
		return map;
	}
	
	/**
	 * 获取引用主数据模块的配置信息
	 */
	public static List<KeydataPluginShowData> getShowExtensionList() {
		if (extensionShowList == null) {
			KeydataPluginShowData data;
			IExtension[] extensions = Plugin
					.getExtensions(ID, "*", "showKeydataUsed");
			extensionShowList = new ArrayList<KeydataPluginShowData>();
			for (IExtension extension : extensions) {
				data = new KeydataPluginShowData();
				data.setName(Plugin.getParamValueString(extension, "name"));
				data.setActionUrl(Plugin.getParamValueString(extension, "actionUrl"));
				data.setFormName(Plugin.getParamValueString(extension, "formName"));
				extensionShowList.add(data);
			}
		}
		return extensionShowList;
	}
}
