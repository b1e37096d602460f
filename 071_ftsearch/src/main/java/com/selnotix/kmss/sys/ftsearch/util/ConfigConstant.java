/*
 * Names the onesearch configuration directory under the web content path, and the main and default
 * properties file names in it.
 */
package com.selnotix.kmss.sys.ftsearch.util;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;

public class ConfigConstant {
	public static String ROOT_PATH = ConfigLocationsUtil.getWebContentPath() + "/WEB-INF/KmssConfig/third/ftsearch/";
	
	public static String FILE_NAME = "onesearch.properties";
	
	public static String DEFAULT_FILE_NAME = "onesearchDefault.properties";
}
