package com.selnotix.kmss.framework.util;

import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs before the plugin context starts: has the licence class (PluginConstants.CLASS_NAME)
 * read its licence data, as the cluster heartbeat does later. A missing or failing licence class
 * is only logged; the licence checks themselves stay where they are.
 */
public class PluginStarter {

	private static final Log logger = LogFactory.getLog(PluginStarter.class);

	public void start() {
		try {
			Class<?> clazz = Class.forName(new String(PluginConstants.CLASS_NAME));
			Method method = clazz.getDeclaredMethod("refresh");
			method.invoke(null);
		} catch (Throwable e) {
			logger.warn("licence data not read at start", e);
		}
	}

}
