/*
 * Carries arbitrary named configuration values in one map that getValue and setValue read and
 * write; reset empties it, and setMap replaces it outright, so later setValue calls write into the
 * supplied map.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.forms.BaseForm;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsIntegralConfigForm extends BaseForm{
	private static final long serialVersionUID = -5252398128016142665L;
	
	private Map dataMap = new HashMap();
	
	public Map getMap() {
		return dataMap;
	}
	
	public void setMap(Map map) {
		this.dataMap = map;
	}
	
	public Object getValue(String name){
		return dataMap.get(name);
	}
	
	public void setValue(String name, Object value) {
		dataMap.put(name, value); 
	}
	
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		dataMap.clear();
	}
	
	
}
