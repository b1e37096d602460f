/*
 * Supplies form-field options that list the modules loaded by TicCoreInitPlugin, one entry per
 * module, and no default value.
 */
package com.selnotix.kmss.tic.core.init.plugins.taglib;

import com.selnotix.kmss.tic.core.init.plugins.TicCoreInitPlugin;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.Map;
import java.util.TreeMap;

public class TicCoreInitBean implements ICustomizeDataSource {

	@Override
	public String getDefaultValue() {

		return null;
	}

	@Override
	public Map<String, String> getOptions() {
		Map<String, Map<String, String>> pluginMap = TicCoreInitPlugin
				.getConfigs();

		Map<String, String> returnMap = new TreeMap<String, String>();

		if ((pluginMap == null) || pluginMap.isEmpty()) {
			return returnMap;
		}
		// Each key is "moduleType" followed by the moduleKey, for example "moduleTypeabc", and
		// maps to that module's initTitle; the TreeMap orders the options by this key.
		for (Map<String, String> map : pluginMap.values()) {
			String key = map.get("moduleKey");
			String value = map.get("initTitle");
			returnMap.put(new StringBuilder("moduleType").append(key).toString(), value);
		}


		return returnMap;
	}

}
