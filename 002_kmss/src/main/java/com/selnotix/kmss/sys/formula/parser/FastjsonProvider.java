/*
 * Reads a formula variable out of fastjson data by a dotted path such as a.b.c, descending one key
 * per segment. Objects are walked by key. When a segment lands on an array, the rest of the path
 * is applied to each element and the results are gathered into a new array. So a path through
 * arrays yields an array, possibly nested, rather than a single value. A root that is neither a
 * JSON object nor a JSON array gives null.
 */
package com.selnotix.kmss.sys.formula.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.formula.exception.VarNotFoundException;
import com.selnotix.kmss.util.StringUtil;

public class FastjsonProvider implements IForumlaVarProvider {

	@Override
	public Object getValue(Object contextData, String varName) throws Exception, VarNotFoundException {
		if(contextData==null){
			return null;
		}
		if (contextData instanceof JSONObject) {
			return getObject((JSONObject) contextData, varName);
		} else if (contextData instanceof JSONArray) {
			return getObject((JSONArray) contextData, varName);
		}
		return null;
	}
	
	private Object getObject(JSONObject data,String varName){
		if(StringUtil.isNull(varName)){
			return null;
		}
		varName = varName.trim();
		// The name is split on literal dots, and a single segment is a plain key lookup.
		String s[] = varName.split("\\.");
		int len = s.length;
		if (len == 1) {
			return data.get(varName);
		}
		
		if(data.containsKey(s[0])){
			Object o = data.get(s[0]);
			// Takes the text after the first "s[0]." occurrence, e.g. "a.b.c" with s[0]="a" leaves
			// "b.c" for the next level.
			String strNew = varName.substring(varName.indexOf(s[0]+".") + s[0].length() + 1);
			if (o instanceof JSONObject) {
				return getObject((JSONObject)o, strNew);
			} else if(o instanceof JSONArray){
				return getObject((JSONArray) o, strNew);
			}
		}
		// A missing first key, or a scalar reached while path segments remain, gives null.
		return null;
	}

	private Object getObject(JSONArray array, String strNew) {
		JSONArray arrayRn = new JSONArray();
		for (int i = 0; i < array.size(); i++) {
			Object o = array.get(i);
			// Null elements are dropped, so the result can be shorter than the input.
			// Non-container elements are copied as they are, without applying the path.
			if (o == null) {
				continue;
			}
			if (o instanceof JSONObject) {
				arrayRn.add(getObject((JSONObject)o, strNew));
			} else if (o instanceof JSONArray){
				arrayRn.add(getObject((JSONArray)o, strNew)); 
			} else {
				arrayRn.add(o);
			}
		 }
		
		return arrayRn;
	}
}
