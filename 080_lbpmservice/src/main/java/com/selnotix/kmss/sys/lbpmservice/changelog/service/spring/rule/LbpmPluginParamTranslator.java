/*
 * Maps a stored plugin parameter value to the descriptive parameter of the matching extension. For
 * each extension point listed under "extPoint", it fetches the extensions for itemName with range
 * "*" and compares each extension's paramName value with the normalized value. The "descKey"
 * parameter of the first match is returned, and null is returned when nothing matches.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class LbpmPluginParamTranslator extends AbstractLbpmAttrTranslator {
	public static final String EXTENSION_POINT_RANGE = "*";
	public static final String PLUGIN_POINT = "extPoint";
	public static final String ITEM_NAME = "itemName";
	public static final String PARAM_NAME = "paramName";
	public static final String PARAM_TYPE = "descKey";
	
	@Override
	public String translateValue(String messageKey, String value, JSONObject config) {
		String itemName = config.getString(ITEM_NAME);
		String paramName = config.getString(PARAM_NAME);
		String paramType = config.getString(PARAM_TYPE);
		// Strips the "*@Robot@" marker so the value can compare equal to the plain parameter
		// values.
		String valueRep = unidValue(value);
		String range =  EXTENSION_POINT_RANGE;
		JSONArray extPointArray = (JSONArray)config.get(PLUGIN_POINT);
		for (int i =0; i < extPointArray.size(); i++) {
			String extPoint = extPointArray.getString(i);
			IExtension[] extensions =  Plugin.getExtensions(extPoint, range, itemName);
			// An extension point with no extensions ends the whole search with null, and later
			// points are not checked.
			if (extensions == null)
				return null;
			if (extensions != null) {
				for (IExtension ext : extensions) {
					String unidValue = (String) Plugin.getParamValue(ext, paramName);
					if (valueRep.equals(unidValue)) {
						return (String) Plugin.getParamValue(ext, paramType);
					}
				}
			}
		}
		
		return null;
	}
	
	public String unidValue(String oldValue) {
		String value = oldValue;
		// replaceAll removes every occurrence, and "\\*" escapes the regex star. Example:
		// "*@Robot@abc" becomes "abc".
		if (value.startsWith("*@Robot@")) {
			value = value.replaceAll("\\*@Robot@", "");
		}
		return value;
	}
}
