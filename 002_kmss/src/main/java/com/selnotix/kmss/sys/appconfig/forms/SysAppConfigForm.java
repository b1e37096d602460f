/*
 * Form that keeps every configuration value in one map, reachable as a whole map or entry by
 * entry; getMap/setMap and getDataMap/setDataMap expose the same field.
 */
package com.selnotix.kmss.sys.appconfig.forms;

import com.selnotix.kmss.common.forms.BaseForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 应用配置参数表单类
 */
public class SysAppConfigForm extends BaseForm {
	
	private Map dataMap = new HashMap();

	public Map getMap() {
		return dataMap;
	}

	public void setMap(Map map) {
		this.dataMap = map;
	}

	public Object getValue(String key) {
		return dataMap.get(key);
	}

	public void setValue(String key, Object value) {
		this.dataMap.put(key, value);
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Clears the map in place, so a map handed in earlier through setMap or setDataMap is
		// emptied as well.
		this.dataMap.clear();
	}

	public Map getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map dataMap) {
		this.dataMap = dataMap;
	}
}
