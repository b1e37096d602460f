/*
 * Backs the soft-delete settings page with a free key-value map that reset clears, and turns the
 * semicolon-separated enabled-modules value into a list for the page.
 */
package com.selnotix.kmss.sys.recycle.forms;

import com.selnotix.kmss.common.forms.BaseForm;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SoftDeleteConfigForm  extends BaseForm {

	private Map map = new HashMap();

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}

	public Object getValue(String key) {
		return map.get(key);
	}

	public void setValue(String key, Object value) {
		map.put(key, value);
	}

	/**
	 * Removes every key, so only values bound after this call remain.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		map.clear();
	}
	
	public List<String> getEnableModules() {
		List<String> list = new ArrayList<String>();
		String configEnableModules = (String) getValue("softDeleteConfigEnableModules");
		if (StringUtil.isNotNull(configEnableModules)) {
			// A null or empty setting gives an empty list; "a;b" gives [a, b]. String.split drops
			// trailing empty strings, so "a;b;" also gives [a, b], while a leading ';' yields an
			// empty first entry.
			for (String val : configEnableModules.split(";")) {
				list.add(val);
			}
			return list;
		} else {
			return list;
		}
		
	}
}
