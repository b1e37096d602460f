/*
 * Supplies form options from every enabled identity validation extension, each key (as a string)
 * mapped to its display name, with an empty default value. The HashMap gives no fixed option
 * order.
 */
package com.selnotix.kmss.elec.core.authentication.plugin;

import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdentifyValidateTypeBean implements ICustomizeDataSource {

	@Override
	public String getDefaultValue() {
		return "";
	}

	@Override
	public Map<String, String> getOptions() {
		List<IdentityValidateData> identityList = IdentityValidatePlugin.getExtensionList();
		Map<String, String> returnMap = new HashMap<String, String>();
		for (IdentityValidateData data : identityList) {
			String key = String.valueOf(data.getKey());
			String value = data.getName();
			// Extensions with equal keys collapse into one option, and the later one in the list
			// wins.
			returnMap.put(key, value);
		}
		return returnMap;
	}

}
