/*
 * Reads the archive settings to tell whether one module archives documents.
 */
package com.selnotix.kmss.sys.archives.util;

import com.selnotix.kmss.sys.archives.config.SysArchivesConfig;
import com.selnotix.kmss.util.StringUtil;

import java.util.Arrays;

/**
 * 归档的公共方法
 */
public class SysArchivesUtil {

	/**
	 * 模块（如 fssc/loan）是否启用归档：归档已启用，且未限定模块或限定的模块中有它
	 */
	public static boolean isStartFile(String modulePath) throws Exception {
		SysArchivesConfig config = SysArchivesConfig.newInstance();
		// Any value other than the exact text "true", null included, turns archiving off.
		if (!"true".equals(config.getSysArchEnabled())) {
			return false;
		}
		String modules = config.getSysArchModules();
		// Entries are split on ';' with surrounding spaces dropped and matched exactly. For
		// example, "fssc/loan ; hr" enables fssc/loan but not fssc.
		return StringUtil.isNull(modules) || Arrays.asList(modules.split("\\s*;\\s*")).contains(modulePath);
	}
}
