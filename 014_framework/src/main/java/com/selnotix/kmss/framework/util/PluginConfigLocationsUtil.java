package com.selnotix.kmss.framework.util;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * Finds the configuration files of the modules: every file (or folder) of a given name under
 * /WEB-INF/KmssConfig of the web content folder, e.g. /WEB-INF/KmssConfig/sys/common/spring.xml.
 * Modules named by the system properties kmss.config.disabledPath (and, when set, only those
 * named by kmss.config.enabledPath) are skipped; both are lists such as "/km/review;/kms/".
 */
public class PluginConfigLocationsUtil {

	private static final String KMSS_CONFIG = "/WEB-INF/KmssConfig";

	private static String webContentPath = null;
	private static String[] enabledPath = null;
	private static String[] disabledPath = null;

	/**
	 * The web content folder: the folder holding the WEB-INF this class is loaded from; otherwise
	 * the "webapp" folder beside the class folder (target/classes, target/webapp); otherwise
	 * ./WebContent.
	 */
	public static String getWebContentPath() {
		if (webContentPath == null) {
			String path = null;
			try {
				File location = new File(PluginConfigLocationsUtil.class.getProtectionDomain().getCodeSource()
						.getLocation().toURI());
				String locationPath = location.getAbsolutePath().replace('\\', '/');
				int index = locationPath.lastIndexOf("/WEB-INF/");
				if (index > -1) {
					path = locationPath.substring(0, index);
				} else if (new File(location.getParentFile(), "webapp/WEB-INF").isDirectory()) {
					path = new File(location.getParentFile(), "webapp").getAbsolutePath();
				}
			} catch (URISyntaxException | RuntimeException e) {
				path = null;
			}
			if (path == null) {
				path = new File("WebContent").getAbsolutePath();
			}
			webContentPath = path.replace('\\', '/');
		}
		return webContentPath;
	}

	/** The /WEB-INF/KmssConfig folder of the web content */
	public static String getKmssConfigPath() {
		return getWebContentPath() + KMSS_CONFIG;
	}

	/**
	 * Paths relative to the web content folder, e.g. /WEB-INF/KmssConfig/sys/common/spring.xml.
	 */
	public static String[] getConfigLocationArray(String configPath, String customPath) {
		return getConfigLocationArray(configPath, customPath, "");
	}

	/**
	 * @param configPath the web content folder searched under /WEB-INF/KmssConfig
	 * @param modulePath the file or folder name searched for, e.g. design.xml, initdata
	 * @param customPath put before each path found, e.g. the web content folder itself or
	 *            "file:///" plus it
	 */
	public static String[] getConfigLocationArray(String configPath, String modulePath, String customPath) {
		List<String> list = new ArrayList<String>();
		File root = new File(configPath + KMSS_CONFIG);
		if (root.isDirectory()) {
			getConfigLocations(root, configPath, customPath, modulePath, list);
		}
		return list.toArray(new String[list.size()]);
	}

	/** The same paths as getConfigLocationArray, joined by commas */
	public static String getConfigLocations(String configPath, String customPath) {
		return StringUtils.arrayToCommaDelimitedString(getConfigLocationArray(configPath, customPath));
	}

	/** The same paths as getConfigLocationArray, joined by commas */
	public static String getConfigLocations(String configPath, String modulePath, String customPath) {
		return StringUtils.arrayToCommaDelimitedString(getConfigLocationArray(configPath, modulePath, customPath));
	}

	/**
	 * Walks the folder in name order; a file or folder named extendPath is added as customPath
	 * plus its path relative to configPath. Folders of disabled modules are not entered.
	 */
	private static void getConfigLocations(File parent, String configPath,
			String customPath, String extendPath, List<String> list) {
		File[] files = parent.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		String base = new File(configPath).getAbsolutePath().replace('\\', '/');
		for (File file : files) {
			String path = file.getAbsolutePath().replace('\\', '/').substring(base.length());
			if (file.getName().equals(extendPath)) {
				list.add(customPath + path);
			} else if (file.isDirectory() && isEnabled(path.substring(KMSS_CONFIG.length()) + "/")) {
				getConfigLocations(file, configPath, customPath, extendPath, list);
			}
		}
	}

	private static boolean isEnabled(String modulePath) {
		if (disabledPath == null) {
			enabledPath = getConfigPath("kmss.config", "enabledPath", true);
			disabledPath = getConfigPath("kmss.config", "disabledPath", false);
		}
		for (String path : disabledPath) {
			if (modulePath.startsWith(path)) {
				return false;
			}
		}
		if (enabledPath.length == 0) {
			return true;
		}
		for (String path : enabledPath) {
			// a folder above an enabled module is entered too
			if (modulePath.startsWith(path) || path.startsWith(modulePath)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The module paths of the system property configPath.customPath, each as "/a/b/".
	 */
	private static String[] getConfigPath(String configPath, String customPath,
			boolean enabled) {
		String value = System.getProperty(configPath + "." + customPath);
		List<String> paths = new ArrayList<String>();
		if (value != null) {
			for (String path : StringUtils.tokenizeToStringArray(value, ",;")) {
				path = (path.startsWith("/") ? "" : "/") + path;
				paths.add(path.endsWith("/") ? path : path + "/");
			}
		}
		return paths.toArray(new String[paths.size()]);
	}

}
