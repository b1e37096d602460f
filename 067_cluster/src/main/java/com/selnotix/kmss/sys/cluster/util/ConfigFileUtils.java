/*
 * Reads kmss configuration values, trimming and lowercasing strings and falling back to a default
 * for integers.
 */
package com.selnotix.kmss.sys.cluster.util;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public class ConfigFileUtils {

	public static String getKmssConfigString(String key) {
		String s = ResourceUtil.getKmssConfigString(key);
		if (StringUtil.isNull(s)) {
			return null;
		}
		return s.trim().toLowerCase();
	}
	
	/**
	 * Integer.parseInt does not trim, so " 30" returns defaultValue. The same default comes back
	 * for a non-number or an unset key.
	 */
	public static int getKmssConfigInt(String key, int defaultValue) {
		String s = ResourceUtil.getKmssConfigString(key);
		if(StringUtil.isNotNull(s)){
			try {
				return Integer.parseInt(s);
			} catch (Exception e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

}
