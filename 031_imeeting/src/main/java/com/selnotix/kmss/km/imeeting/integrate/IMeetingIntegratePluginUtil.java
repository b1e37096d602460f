/*
 * Collects the video meeting extensions registered under this package's name and wraps each one in
 * an IMeetingVideoPlugin, keeping its key and provider.
 */
package com.selnotix.kmss.km.imeeting.integrate;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.km.imeeting.integrate.interfaces.IMeetingVideoPlugin;
import com.selnotix.kmss.km.imeeting.integrate.interfaces.IMeetingVideoProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the video meeting extensions ("video" items of this package's extension point, with the
 * parameters key and provider).
 */
public class IMeetingIntegratePluginUtil {

	/**
	 * The extension point id is this class's package name, so moving the class to another package
	 * changes which extensions are found.
	 */
	private static final String ID = IMeetingIntegratePluginUtil.class.getPackage().getName();

	public static List<IMeetingVideoPlugin> getVedioExtensionList() {
		IExtension[] exts = Plugin.getExtensions(ID, "*", "video");
		List<IMeetingVideoPlugin> list = new ArrayList<IMeetingVideoPlugin>();
		for (IExtension ext : exts) {
			IMeetingVideoPlugin plugin = new IMeetingVideoPlugin();
			plugin.setKey(Plugin.getParamValueString(ext, "key"));
			// If the provider parameter is not an IMeetingVideoProvider, the cast throws
			// ClassCastException and no list is returned.
			plugin.setProvider((IMeetingVideoProvider) Plugin.getParamValue(ext, "provider"));
			list.add(plugin);
		}
		return list;
	}
}
