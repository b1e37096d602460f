/*
 * Builds, on the first call, a list of plugin entries from the WPS web office extensions, each
 * with a key, a name and a provider read from the extension's params. Every later call returns
 * that same list.
 */
package com.selnotix.kmss.sys.attachment.integrate.wps.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.attachment.integrate.wps.SysAttWpsWebOfficePlugin;
import com.selnotix.kmss.sys.attachment.integrate.wps.interfaces.ISysAttachmentWpsWebOfficeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The "wpsWebOffice" extensions of com.selnotix.kmss.sys.attachment.wps.webOffice, read once.
 */
public class SysAttWpsWebOfficePluginUtil {

	private static final String ID = "com.selnotix.kmss.sys.attachment.wps.webOffice";

	private static List<SysAttWpsWebOfficePlugin> extensionList = null;

	/**
	 * Synchronized so that concurrent first calls build the list only once; after that the cached
	 * list is returned, and extensions registered later are not picked up.
	 */
	public static synchronized List<SysAttWpsWebOfficePlugin> getExtensionList() {
		if (extensionList == null) {
			List<SysAttWpsWebOfficePlugin> list = new ArrayList<SysAttWpsWebOfficePlugin>();
			IExtension[] extensions = Plugin.getExtensions(ID, "*", "wpsWebOffice");
			// With no extensions the cached list is empty, not null.
			if (extensions != null) {
				for (IExtension extension : extensions) {
					SysAttWpsWebOfficePlugin plugin = new SysAttWpsWebOfficePlugin();
					plugin.setKey(Plugin.getParamValueString(extension, "key"));
					plugin.setName(Plugin.getParamValueString(extension, "name"));
					plugin.setProvider((ISysAttachmentWpsWebOfficeProvider) Plugin.getParamValue(extension, "provider"));
					list.add(plugin);
				}
			}
			// Assigned only after the loop finishes, so an exception while building leaves the
			// cache null and the next call tries again.
			extensionList = list;
		}
		return extensionList;
	}
}
