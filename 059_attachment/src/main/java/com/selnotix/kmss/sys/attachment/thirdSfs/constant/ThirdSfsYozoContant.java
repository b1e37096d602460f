package com.selnotix.kmss.sys.attachment.thirdSfs.constant;

import com.selnotix.kmss.sys.appconfig.model.BaseAppconfigCache;

import java.util.Map;

/**
 * Settings of the Yozo integration (ThirdYozoConfig).
 */
public class ThirdSfsYozoContant {

	public static final String CONFIG_CLASS = "com.selnotix.kmss.third.yozo.model.ThirdYozoConfig";

	/** "true" when online editing with Yozo is switched on. */
	public static String getYozoEditEnabled() {
		Map<String, String> data = BaseAppconfigCache.getCacheData(CONFIG_CLASS);
		return data == null ? null : data.get("thirdYozoEditEnabled");
	}
}
