package com.selnotix.kmss.sys.filestore.scheduler.third.wps;

import com.selnotix.kmss.sys.appconfig.model.BaseAppconfigCache;

import java.util.Map;

/**
 * Settings of the WPS integration (ThirdWpsConfig).
 */
public class WpsUtil {

	public static final String CONFIG_CLASS = "com.selnotix.kmss.third.wps.model.ThirdWpsConfig";

	/** The setting, or null when it is not set. */
	public static String configInfo(String key) {
		Map<String, String> data = BaseAppconfigCache.getCacheData(CONFIG_CLASS);
		return data == null ? null : data.get(key);
	}

	/** Whether converting documents to OFD with WPS is switched on. */
	public static boolean isWpsOfdConvertEnable() {
		return "true".equals(configInfo("thirdWpsOfdConvertEnabled"));
	}
}
