package com.selnotix.kmss.sys.filestore.scheduler.third.suwell;

import com.selnotix.kmss.sys.appconfig.model.BaseAppconfigCache;

import java.util.Map;

/**
 * Settings of the Suwell OFD integration (ThirdSuwellConfig).
 */
public class Suwell {

	public static final String CONFIG_CLASS = "com.selnotix.kmss.third.suwell.model.ThirdSuwellConfig";

	/** Whether converting documents to OFD with Suwell is switched on. */
	public static boolean isOfdConvertEnable() {
		Map<String, String> data = BaseAppconfigCache.getCacheData(CONFIG_CLASS);
		return data != null && "true".equals(data.get("thirdSuwellOfdConvertEnabled"));
	}
}
