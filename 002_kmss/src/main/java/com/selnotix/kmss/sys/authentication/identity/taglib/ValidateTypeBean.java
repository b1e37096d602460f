/*
 * Supplies a form field's option list with the identity-validation plugins from
 * IdentityPlugin.getExtensionList, keyed by plugin key and labelled by plugin name, with an empty
 * default value.
 */
package com.selnotix.kmss.sys.authentication.identity.taglib;

import com.selnotix.kmss.sys.authentication.identity.plugin.IdentityPlugin;
import com.selnotix.kmss.sys.authentication.identity.plugin.IdentityValidatePluginData;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ValidateTypeBean implements ICustomizeDataSource {
	@Override
	public String getDefaultValue() {
		return "";
	}

	@Override
	public Map<String, String> getOptions() {
		List<IdentityValidatePluginData> identityList = IdentityPlugin.getExtensionList();
		Map<String, String> returnMap = new TreeMap<>();
		for(IdentityValidatePluginData data:identityList){
			// TreeMap sorts the string keys, so "10" comes before "2"; a duplicate key keeps the
			// last plugin's name.
			String key = String.valueOf(data.getKey());
			String value = data.getName();
			returnMap.put(key, value);
		}
		return returnMap;
	}
}
