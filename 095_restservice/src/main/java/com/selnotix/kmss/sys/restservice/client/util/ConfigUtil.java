/*
 * Static helpers for reading settings. One kind reads single kmss config values, falling back to a
 * default. The other loads a whole properties file from the web content's WEB-INF/KmssConfig
 * folder into a PropertiesConfiguration.
 */
package com.selnotix.kmss.sys.restservice.client.util;

import com.selnotix.kmss.sys.config.action.SysConfigAdminUtil;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.FileInputStream;
import java.util.Properties;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.IOUtils;

/**
 * Reads the kmss settings and the properties files of WEB-INF/KmssConfig.
 */
public class ConfigUtil {

	public static String getKmssConfigString(String key) {
		// Passes a null default, so an unset key gives null.
		return getKmssConfigString(key, null);
	}

	/** a blank value counts as unset and gives the default */
	public static String getKmssConfigString(String key, String defaultVal) {
		String val = ResourceUtil.getKmssConfigString(key);
		return StringUtil.isNotNull(val) ? val : defaultVal;
	}

	/** the file WEB-INF/KmssConfig/{fileName}.properties */
	public static PropertiesConfiguration getConfig(String fileName) throws Exception {
		Properties props = new Properties();
		FileInputStream fis = null;
		try {
			// For example, fileName "kmssconfig" is read from {web content
			// path}/WEB-INF/KmssConfig/kmssconfig.properties. A missing file throws
			// FileNotFoundException, which getConfig passes on.
			fis = new FileInputStream(ConfigLocationsUtil.getWebContentPath()
					+ "/WEB-INF/KmssConfig/" + fileName + ".properties");
			SysConfigAdminUtil.loadProperties(props, fis, null);
			return SysConfigAdminUtil.convertProperties(props);
		} finally {
			// Runs on success and on failure. closeQuietly ignores a null stream, so a file that
			// never opened needs no extra check.
			IOUtils.closeQuietly(fis);
		}
	}
}
