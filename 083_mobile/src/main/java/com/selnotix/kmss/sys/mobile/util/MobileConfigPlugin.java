/*
 * Reads mobile module settings from the "com.selnotix.kmss.sys.mobile.config" extension point.
 * findModuleConfigs builds one MobileConfigInfo for each extension whose name attribute is "info",
 * filling modelName, name and defaultUrl from its parameters. findModuleConfig calls it and
 * returns the first entry with a matching model name. Nothing is cached, so each call rescans the
 * extension point.
 */
package com.selnotix.kmss.sys.mobile.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;

public class MobileConfigPlugin {
	
	public static final String POINT_ID = "com.selnotix.kmss.sys.mobile.config";
	public static final String ITEM_INFO = "info";
	public static final String ITEM_PAGE_PARAM_MODELNAME = "modelName";
	public static final String ITEM_PAGE_PARAM_NAME = "name";
	public static final String ITEM_PAGE_PARAM_DEFAULT_URL = "defaultUrl";
	
	/**
	 * 移动首页配置信息
	 */
	public static List<MobileConfigInfo> findModuleConfigs(){
        IExtensionPoint point = Plugin.getExtensionPoint(POINT_ID);
		List<MobileConfigInfo> pages = new ArrayList<MobileConfigInfo>();
        // List order follows the order of point.getExtensions(); extensions with any other name
        // attribute are skipped.
        for (IExtension ext : point.getExtensions()) {
            if (ITEM_INFO.equals(ext.getAttribute("name"))) {
            	String modelName = Plugin.getParamValueString(ext, ITEM_PAGE_PARAM_MODELNAME);
            	String name = Plugin.getParamValueString(ext, ITEM_PAGE_PARAM_NAME);
            	MobileConfigInfo info = new MobileConfigInfo(modelName,name);
				// defaultUrl is set separately because the two-argument constructor covers only
				// modelName and name.
				info.setDefaultUrl(Plugin.getParamValueString(ext,ITEM_PAGE_PARAM_DEFAULT_URL));
				pages.add(info);
            }
        }
        return pages;
	}

	/**
	 * 移动首页明细配置信息
	 */
	public static MobileConfigInfo findModuleConfig(String modelName){
		// Rebuilds the full list on every call, so the lookup cost grows with the number of
		// extensions.
		List<MobileConfigInfo> infos = findModuleConfigs();
		for (MobileConfigInfo info : infos) {
			// The first entry in extension order wins; null is returned when no entry matches.
			if (info.getModelName().equals(modelName)){
				return info;
			}
		}
		return null;
	}

	/**
	 * Holds one module's model name, display name and default URL as read from an extension.
	 */
	public static class MobileConfigInfo {
		private String modelName;
		private String name;
		private String  defaultUrl;

		/**
		 * Leaves every field null until its setter is called.
		 */
		public MobileConfigInfo() {

		}

		public MobileConfigInfo(String modelName, String name) {
			this.modelName = modelName;
			this.name = name;
		}
		public String getDefaultUrl() {
			return defaultUrl;
		}

		public void setDefaultUrl(String defaultUrl) {
			this.defaultUrl = defaultUrl;
		}

		public String getModelName() {
			return modelName;
		}

		public void setModelName(String modelName) {
			this.modelName = modelName;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}


}
