/*
 * Builds the option map for a customizable form data source: each rule from PluginUtil.getAllRules
 * becomes an entry keyed by its "name", with its "text" resolved through ResourceUtil, and the
 * default value is empty.
 */
package com.selnotix.kmss.sys.follow.service.spring;

import com.selnotix.kmss.sys.follow.util.PluginUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysFollowConfigTypeService implements ICustomizeDataSource {

	private static String TEXT = "text";
	
	private static String NAME = "name";
	
	public String getDefaultValue() {
		return "";
	}

	public Map<String, String> getOptions(){
		Map<String, String> rtn = new HashMap<String, String>();
		List<Map<String, Object>> list = PluginUtil.getAllRules();
		for(Map<String, Object> map : list){
			// A HashMap keeps the last put, so a later rule with the same name replaces an earlier
			// one.
			rtn.put(map.get(NAME).toString(), ResourceUtil.getString(map.get(TEXT).toString()));
		}
		return rtn;
	}
	
}
