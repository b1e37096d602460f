/*
 * Returns plugin values for authorization enum items. On first use it initializes the items from
 * the extensions of the authorization extension point. get runs loadItem once under double-checked
 * locking on the volatile flag, then returns the item's result.
 */
package com.selnotix.kmss.sys.authorization.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.authorization.interfaces.extendsion.SysAuthPluginEnum;

import org.apache.commons.lang.ArrayUtils;

/**
 * <pre>
 * 
 * 权限扩展插件值获取
 * </pre>
 * 
 */
public class PluginUtil {

	private static final String EXTENSION_POINT_ID = "com.selnotix.kmss.sys.authorization";

	private static volatile boolean isload = false;

	public static <T> T get(SysAuthPluginEnum pluginEnum) {
		if (!isload) {
			synchronized (PluginUtil.class) {
				if (!isload) {
					loadItem();
					// The flag is set even when the point or its extensions are missing, so
					// loading is never retried.
					isload = true;
				}
			}
		}
		return pluginEnum.getSysAuthorizationPlugin().result();
	}

	private static void loadItem() {
		IExtensionPoint point = Plugin
				.getExtensionPoint(EXTENSION_POINT_ID);
		if (point == null) {
			return;
		}
		IExtension[] extensions = point.getExtensions();
		if (ArrayUtils.isEmpty(extensions)) {
			return;
		}
		for (IExtension extension : extensions) {
			String itemName = extension.getAttribute("name");
			// The extension's "name" attribute is matched against each enum item. Only the first
			// equal item is initialized, and unmatched names are ignored.
			loop: for (SysAuthPluginEnum item : SysAuthPluginEnum.values()) {
				if (item.getItem().equals(itemName)) {
					item.getSysAuthorizationPlugin().init(extension);
					break loop;
				}
			}
		}
	}

}
