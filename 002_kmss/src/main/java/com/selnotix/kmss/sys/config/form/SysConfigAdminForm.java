/*
 * Form holding three independent string-keyed maps: dataMap, reached through getMap, getValue and
 * setValue, plus jspMap and backupMap. Reset empties all three so no entries carry over into the
 * next binding.
 */
package com.selnotix.kmss.sys.config.form;

import com.selnotix.kmss.common.forms.BaseForm;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SysConfigAdminForm extends BaseForm {
	
	private Map dataMap = new HashMap();

	public Map getMap() {
		return dataMap;
	}

	public void setMap(Map dataMap) {
		this.dataMap = dataMap;
	}
	
	public Object getValue(String key) {
		return dataMap.get(key);
	}

	public void setValue(String key, Object value) {
		dataMap.put(key, value);
	}
	
	private Map jspMap= new HashMap();//存放用于页面展示的内容

	public Map getJspMap() {
		return jspMap;
	}

	public void setJspMap(Map jspMap) {
		this.jspMap = jspMap;
	}
	
	private Map backupMap= new HashMap();//存放用于备份的内容

	public Map getBackupMap() {
		return backupMap;
	}

	public void setBackupMap(Map backupMap) {
		this.backupMap = backupMap;
	}
	
	
	/**
	 * Clears the current map objects in place rather than replacing them, so a map handed in
	 * through a setter is emptied as well.
	 */
	@Override
	public void reset(ActionMapping mapping,
			HttpServletRequest request){
		dataMap.clear();
		jspMap.clear();
		backupMap.clear();
	}
}
