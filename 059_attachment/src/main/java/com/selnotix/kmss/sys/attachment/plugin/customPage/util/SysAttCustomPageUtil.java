/*
 * Builds and caches, on first use, the list of custom-page plugins registered under one extension
 * point, then asks them in order for a custom page URL for the current request. getExtensionList
 * reads each extension's key, name and provider into a plugin object. getCustomPage relies on that
 * list and returns the first non-empty URL a provider gives, or an empty string when none does.
 */
package com.selnotix.kmss.sys.attachment.plugin.customPage.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.attachment.plugin.customPage.model.SysAttCustomPagePlugin;
import com.selnotix.kmss.sys.attachment.plugin.customPage.service.ISysAttCustomPageService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 获取自定义界面的类
 */
public class SysAttCustomPageUtil {

	private static final String customPage = "com.selnotix.kmss.sys.attachment.custom.page";

	private static List<SysAttCustomPagePlugin> extensionList = null;

	public static synchronized List<SysAttCustomPagePlugin> getExtensionList() {
		// The list is built only on the first call; later calls reuse the same cached list without
		// reading the extension point again.
		if (extensionList == null) {
			IExtension[] extensions = Plugin.getExtensions(customPage, "*",
					"customPage");
			// The list is assigned before it is filled, so the method being synchronized is what
			// stops another caller from getting a half-built list.
			extensionList = new ArrayList<SysAttCustomPagePlugin>();
			for (IExtension extension : extensions) {

				SysAttCustomPagePlugin plugin = new SysAttCustomPagePlugin();
				plugin.setKey(Plugin.getParamValueString(extension, "key"));
				plugin.setName(Plugin.getParamValueString(extension, "name"));
				plugin.setProvider((ISysAttCustomPageService) Plugin
						.getParamValue(extension, "provider"));
				extensionList.add(plugin);
			}
		}
		return extensionList;
	}

	public static String getCustomPage(HttpServletRequest request)
			throws Exception {
		String customPageUrl = "";
		List<SysAttCustomPagePlugin> plugins = getExtensionList();
		if (plugins != null && plugins.size() > 0) {
			for (SysAttCustomPagePlugin plugin : plugins) {
				String fdKey = plugin.getKey();
				// Plugins with an empty key are skipped, so their provider is never called.
				if (StringUtil.isNotNull(fdKey)) {
					ISysAttCustomPageService provider = plugin.getProvider();
					// Each result overwrites the last one. If provider A returns "" and provider B
					// returns "/x.jsp", the loop stops at B and returns "/x.jsp"; if every
					// provider returns nothing, the last result comes back.
					customPageUrl = provider.getCustomPageUrl(request);
					if (StringUtil.isNotNull(customPageUrl)) {
						break;
					}
				}
			}
		} else {
			return customPageUrl;
		}
		return customPageUrl;
	}
}
