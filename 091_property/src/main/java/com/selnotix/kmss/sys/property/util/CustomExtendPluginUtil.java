/*
 * Collects, on every call, the modelName parameter of each extension named setting on the
 * custom-extend extension point, wrapping each value in a one-entry map. Nothing is cached, so
 * each call reads the extension point again and returns a fresh list.
 */
package com.selnotix.kmss.sys.property.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomExtendPluginUtil {

	private static final String EXTENSION_POINT_ID="com.selnotix.kmss.sys.property.custom.extend";
		
	public static final String MODEL_NAME = "modelName";

	public static final String SETTING = "setting";
	
	public static List<Map<String, Object>> getCustomExtends() {
		List<Map<String, Object>> customs = new ArrayList<Map<String, Object>>();
		IExtensionPoint point = Plugin.getExtensionPoint(EXTENSION_POINT_ID);
		IExtension[] extensions = point.getExtensions();
		for (IExtension extension : extensions) {
	
			if (SETTING.equals(extension.getAttribute("name"))) {
	
				Map<String, Object> params = new HashMap<String, Object>();
				// The value comes from the extension's own parameter, not from
				// extension.getModel() as in BuilderPluginUtil.
				params.put(MODEL_NAME, Plugin.getParamValue(
						extension, MODEL_NAME));
	
				customs.add(params);
			}
		}
	
		return customs;
	}
}
