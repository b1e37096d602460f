package com.selnotix.kmss.framework.util;

import com.selnotix.kmss.lic.SystemParameter;

/**
 * Runs before the plugin context starts: the licence parameters are read afresh (as the cluster
 * heartbeat does later), so the licence checks of the modules see the current licence data.
 */
public class PluginStarter {

	public void start() {
		SystemParameter.refresh();
	}

}
