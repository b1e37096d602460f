package com.selnotix.kmss.sys.filestore.util;

import com.selnotix.kmss.sys.appconfig.model.BaseAppconfigCache;

import java.util.Map;

/**
 * Which remote converters are switched on.
 */
public class FileStoreConvertUtil {

	public static final String YOZO_CONFIG_CLASS = "com.selnotix.kmss.third.yozo.model.ThirdYozoConfig";

	/**
	 * Whether the Yozo document conversion service is switched on; with forView, whether it is
	 * also used for reading attachments online.
	 */
	public static boolean isOpenYozoDCSConverter(boolean forView) {
		Map<String, String> data = BaseAppconfigCache.getCacheData(YOZO_CONFIG_CLASS);
		if (data == null || !"true".equals(data.get("thirdYozoConvertEnabled"))) {
			return false;
		}
		return !forView || !"false".equals(data.get("thirdYozoConvertForView"));
	}
}
