/*
 * Reads a model's exclude extension for attachments and turns its semicolon-separated keys
 * parameter into a map from each key to itself.
 */
package com.selnotix.kmss.sys.ftsearch.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.HashMap;
import java.util.Map;

public class AttachmentFilterPluginUtil {

	public static Map<String, String> getNoNeedKeys(String modelName) {
		Map<String, String> map = new HashMap<String, String>();
        IExtension extension = Plugin.getExtension(
				"com.selnotix.kmss.sys.ftsearch.attachment",
				modelName,
				"exclude");
		// A null result means there is no extension, while an empty map means an extension whose
		// keys value is blank.
		if (extension == null)
			return null;
        String s = Plugin.getParamValueString(extension, "keys");
		if (s == null || s.trim().length() <= 0)
			return map;
        s = s.trim();
		// For example "a;b" gives {a=a, b=b}; the parts are not trimmed one by one.
		String[] ss = s.split(";");
		for (String key : ss) {
			map.put(key, key);
		}
		return map;
    }
}
