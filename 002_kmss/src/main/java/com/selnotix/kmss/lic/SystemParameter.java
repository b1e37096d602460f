/*
 * Holds license parameters in a volatile map that starts and stays empty, so get returns null for
 * every key and refresh only resets it.
 */
package com.selnotix.kmss.lic;

import java.util.Collections;
import java.util.Map;

/**
 * 许可参数。参数只来自许可数据，本系统不带任何许可数据，所以每个参数都未设置（未授权时的取值）。
 */
public class SystemParameter {

	private static volatile Map<String, String> parameters = Collections.emptyMap();

	/**
	 * 许可参数的值，未授权时为null
	 */
	public static String get(String key) {
		return parameters.get(key);
	}

	/**
	 * 重新读取许可数据；没有许可数据时参数保持为空
	 */
	public static void refresh() {
		parameters = Collections.emptyMap();
	}
}
