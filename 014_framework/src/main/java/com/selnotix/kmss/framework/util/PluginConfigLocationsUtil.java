package com.selnotix.kmss.framework.util;

import java.io.File;
import java.util.List;

public class PluginConfigLocationsUtil {

	private static String webContentPath = null;
	private static String[] enabledPath = null;
	private static String[] disabledPath = null;

	public static String getWebContentPath() {
		return null;
	}

	public static String getKmssConfigPath() {
		return null;
	}

	public static String[] getConfigLocationArray(String configPath, String customPath) {
		return null;
	}

	public static String[] getConfigLocationArray(String configPath, String modulePath, String customPath) {
		return null;
	}

	public static String getConfigLocations(String configPath, String customPath) {
		return null;
	}

	public static String getConfigLocations(String configPath, String modulePath, String customPath) {
		return null;
	}

	private static void getConfigLocations(File parent, String configPath,
			String customPath, String extendPath, List<String> list) {

	}

	private static String[] getConfigPath(String configPath, String customPath,
			boolean enabled) {
		return null;
	}

}
