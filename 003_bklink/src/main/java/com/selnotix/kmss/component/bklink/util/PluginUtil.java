/*
 * Loads the plugin extensions registered under the bklink extension point into the parsers held by
 * PluginEnum, once, on the first get call, and then returns a parser's accumulated result. Each
 * enum constant owns a single parser instance, so its result is shared by every caller.
 */
package com.selnotix.kmss.component.bklink.util;

import com.selnotix.kmss.component.bklink.service.ICompBkLinkPluginParse;
import com.selnotix.kmss.component.bklink.service.spring.CompBkLinkModuleUpdateCheckPluginParse;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import org.apache.commons.lang.ArrayUtils;

/**
 * 
 * 插件化管理器(用于加载模块更新检查插件)
 *
 */
public final class PluginUtil {

	private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.component.bklink";

	public static enum PluginEnum {
		COMP_LINK_UPDATE_CHECK("moduleBklinkCheckUpdate", new CompBkLinkModuleUpdateCheckPluginParse());

		private String item;
		private ICompBkLinkPluginParse compBkLinkPluginParse;

		PluginEnum(String item, ICompBkLinkPluginParse compBkLinkPluginParse) {
			this.item = item;
			this.compBkLinkPluginParse = compBkLinkPluginParse;
		}
		public String getItem() {
			return item;
		}
		public ICompBkLinkPluginParse getCompBkLinkPluginParse() {
			return compBkLinkPluginParse;
		}
	}

	/**
	 * Volatile, so the double-checked lock in get publishes the loaded state. It is set even when
	 * no extensions exist, but stays false if loadItem throws, so the next call retries.
	 */
	private static volatile boolean isload = false;

	public static <T> T get(PluginEnum pluginEnum) {
		if(!isload) {
			synchronized (PluginUtil.class) {
				if(!isload) {
					loadItem();
					isload = true;
				}
			}
		}
		return pluginEnum.getCompBkLinkPluginParse().result();
	}

	private static void loadItem() {
		IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
		if (point == null) {
			return;
		}
		IExtension[] extensions = point.getExtensions();
		if (ArrayUtils.isEmpty(extensions)) {
			return;
		}
		for (IExtension extension : extensions) {
			String itemName = extension.getAttribute("name");
			for (PluginEnum iPluginEnum : PluginEnum.values()) {
				// An extension is routed by its name attribute to the first constant whose item
				// matches. Extensions that match no constant are ignored.
				if(iPluginEnum.getItem().equals(itemName)) {
					iPluginEnum.getCompBkLinkPluginParse().init(extension);
					break;
				}
			}
		}
	}

}
