package com.selnotix.kmss.sys.number.util;

/**
 * Whether a module model takes numbers: it does when the number plug-in has a "number" extension
 * for it.
 */
public class NumberResourceUtil {

	public static boolean isModuleNumberEnable(String modelName) {
		return !NumberPlugin.getModeCfgMap(modelName).isEmpty();
	}
}
