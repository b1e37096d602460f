package com.selnotix.kmss.km.imeeting.synchro;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.km.imeeting.synchro.interfaces.IMeetingSynchroProvider;

/**
 * Reads the meeting synchronisation extensions ("synchro" items of this package's extension
 * point, with the parameters key and provider).
 */
public class SynchroPlugin {

	private static final String ID = SynchroPlugin.class.getPackage().getName();

	/**
	 * The extension whose key is appKey, or null when none is.
	 */
	public static ImeetingSynchroPluginData getPluginData(String appKey) {
		for (IExtension ext : Plugin.getExtensions(ID, "*", "synchro")) {
			if (appKey != null && appKey.equals(Plugin.getParamValueString(ext, "key"))) {
				ImeetingSynchroPluginData data = new ImeetingSynchroPluginData();
				data.setKey(appKey);
				data.setProvider((IMeetingSynchroProvider) Plugin.getParamValue(ext, "provider"));
				return data;
			}
		}
		return null;
	}
}
