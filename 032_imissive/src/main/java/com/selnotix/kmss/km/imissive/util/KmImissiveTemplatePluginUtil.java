/*
 * Reads the extensions registered on the relationDoc extension point and hands their parameters to
 * callers. getAllModelExts scans once and caches a map from each wildcard-model extension's
 * fdModelName to its five parameters. The per-model getters skip that cache and ask Plugin again
 * on every call. A missing extension gives an empty string, an empty map or null, not an
 * exception.
 */
package com.selnotix.kmss.km.imissive.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KmImissiveTemplatePluginUtil {
	
	private final static String POINT_ID = "com.selnotix.kmss.km.imissive.relationDoc";
	
	/**
	 * Filled lazily by getAllModelExts and returned as is, so a caller that changes the returned
	 * map changes what later callers see.
	 */
	private static Map <String, Map<String, String>> fdModelNameExt = 
			new ConcurrentHashMap<String, Map<String, String>>();
	
	/**
	 * Returns null, not an empty array, when the extension point is not registered.
	 */
	public static IExtension[] getAllExtensions(){
		IExtension[] extensions = null;
		IExtensionPoint extensionPoint = Plugin
				.getExtensionPoint(POINT_ID);
		if (extensionPoint != null) {
			extensions = extensionPoint.getExtensions();
		}
		return extensions;
	}
	
	/**
	 * Synchronized so two first callers cannot fill the cache at once; if no wildcard extension
	 * exists the map stays empty and the scan repeats next call.
	 */
	public static synchronized Map <String, Map<String, String>> getAllModelExts(){
		if(fdModelNameExt.isEmpty()){
			IExtension[] extensions = getAllExtensions();
			if (extensions != null) {
				for (int i = 0; i < extensions.length; i++) {
					if("*".equals(extensions[i].getModel())){
						String fdModelName = Plugin.getParamValueString(extensions[i], "fdModelName");
						String fdJspUrl = Plugin.getParamValueString(extensions[i], "fdJspUrl");
						String messageKey = Plugin.getParamValueString(extensions[i], "messageKey");
						String bizMessageKey = Plugin.getParamValueString(extensions[i], "bizMessageKey");
						String bizKey = Plugin.getParamValueString(extensions[i], "bizKey");
						Map<String, String> props = new HashMap<String, String>();
						props.put("fdModelName", fdModelName);
						props.put("fdJspUrl", fdJspUrl);
						props.put("messageKey", messageKey);
						props.put("bizMessageKey", bizMessageKey);
						props.put("bizKey", bizKey);
						// Keyed by fdModelName, so a later extension with the same name replaces
						// an earlier one's entry.
						fdModelNameExt.put(fdModelName, props);
					}
				}
			}
		}
		return fdModelNameExt;
	}
	
	/**
	 * Narrows to extensions with model "*" and element "relationDoc", then takes the one whose
	 * fdModelName parameter matches.
	 */
	private static IExtension getExtByModelName(String fdModelName){
		IExtension[] extensions = Plugin.getExtensions(POINT_ID,
				"*", "relationDoc");
		return Plugin.getExtension(extensions, "fdModelName",
				fdModelName);
	}
	
	public static String getExtJspUrl(String fdModelName){
		String fdUrl = "";
		IExtension extension = getExtByModelName(fdModelName);
		if(extension != null){
			fdUrl = Plugin.getParamValueString(extension, "fdJspUrl");
		}
		return fdUrl;
	}
	
	public static String getExtMobileDataUrl(String fdModelName){
		String fdUrl = "";
		IExtension extension = getExtByModelName(fdModelName);
		if(extension != null){
			fdUrl = Plugin.getParamValueString(extension, "fdMobileDataUrl");
		}
		return fdUrl;
	}
	
	public static Map<String, String> getSelectBtnMsg(String fdModelName){
		Map<String, String> messageKeyMap = new HashMap<String, String>();
		IExtension extension = getExtByModelName(fdModelName);
		if(extension != null){
			String messageKey = Plugin.getParamValueString(extension, "messageKey");
			// messageKey must have the form "bundle:key", e.g. "a:b" gives bundle "a" and key "b";
			// without a colon, index 1 throws ArrayIndexOutOfBoundsException.
			String [] messageKeyArr = messageKey.split(":");
			messageKeyMap.put("bundle", messageKeyArr[0]);
			messageKeyMap.put("key", messageKeyArr[1]);
		}
		return messageKeyMap;
	}
	
	public static IExtension getExtensionByParam(String fdParamName, String fdParamVal) {
		IExtension extension = null;
		IExtension[] extensions = getAllExtensions();
		if(extensions != null){
			extension = Plugin.getExtension(extensions, fdParamName, fdParamVal);
		}
		return extension;
	}

}
