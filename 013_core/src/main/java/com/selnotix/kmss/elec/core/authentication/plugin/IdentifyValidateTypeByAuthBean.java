/*
 * Supplies form options, mapping key to name, from enabled extensions whose keys are listed in the
 * authentication module's configuration. The TreeMap orders options by key string, so "10" sorts
 * before "9".
 */
package com.selnotix.kmss.elec.core.authentication.plugin;

import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IdentifyValidateTypeByAuthBean implements ICustomizeDataSource {

	@Override
	public String getDefaultValue() {
		return "";
	}

	@Override
	public Map<String, String> getOptions() {
		List<IdentityValidateData> identityList = IdentityValidatePlugin.getExtensionListByAuthModule();
		Map<String, String> returnMap = new TreeMap<String, String>();
		for (IdentityValidateData data : identityList) {
			String key = String.valueOf(data.getKey());
			String value = data.getName();
			returnMap.put(key, value);
		}
		return returnMap;
	}

}
