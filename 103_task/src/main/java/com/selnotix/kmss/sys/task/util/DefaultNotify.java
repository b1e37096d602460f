/*
 * Builds, once at class load, the semicolon-joined keys of every notifyType extension whose
 * isDefault flag is true; for example, keys a and b give "a;b".
 */
package com.selnotix.kmss.sys.task.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.StringUtil;

public class DefaultNotify {

	public static String defaultValue = null;

	static {
		IExtension[] extensions = Plugin.getExtensions(
				"com.selnotix.kmss.sys.notify", "*", "notifyType");
		StringBuffer tempDefaultValue = new StringBuffer();
		for (int i = 0; i < extensions.length; i++) {
			Boolean isDefault = (Boolean) Plugin.getParamValue(extensions[i],
					"isDefault");
			if (isDefault) {
				String key = (String) Plugin.getParamValue(extensions[i], "key");
				tempDefaultValue.append(key).append(";");
			}
		}
		// The trailing separator is cut off; with no default extension, defaultValue stays null.
		if (StringUtil.isNotNull(tempDefaultValue.toString())) {
			defaultValue = tempDefaultValue
					.substring(0, tempDefaultValue.length() - 1);
		}
	}

}
