/*
 * Resolves a dotted variable path such as "a.b.c" against JSON data. Each segment steps one level
 * into an object, and when the path reaches an array it is applied to every element. The result
 * keeps the shape of the arrays, so elements are not flattened. Any miss or non-JSON context gives
 * null.
 */
package com.selnotix.kmss.sys.formula.parser;

import com.selnotix.kmss.sys.formula.exception.VarNotFoundException;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class JSONForumlaProvider implements IForumlaVarProvider {

	@Override
    public Object getValue(Object contextData, String varName) throws Exception,
			VarNotFoundException {
		if (contextData == null) {
			return null;
		}
		if (contextData instanceof JSONObject) {
			return getObject((JSONObject) contextData, varName);
		} else if (contextData instanceof JSONArray) {
			return getObject((JSONArray) contextData, varName);
		} else if (contextData instanceof com.alibaba.fastjson.JSONObject) {
			String jsonString = ((com.alibaba.fastjson.JSONObject) contextData)
					.toString();
			// fastjson values are serialised to text and reparsed with json-lib, so one set of
			// getObject overloads handles both libraries.
			return getObject(JSONObject.fromObject(jsonString), varName);
		} else if (contextData instanceof com.alibaba.fastjson.JSONArray) {
			String jsonString = ((com.alibaba.fastjson.JSONArray) contextData)
					.toString();
			return getObject(JSONArray.fromObject(jsonString), varName);
		} else {
			return null;
		}
	}

	private Object getObject(JSONObject data, String varName) {
		if (StringUtil.isNull(varName)) {
			return null;
		}
		varName = varName.trim();
		String[] s = varName.split("\\.");
		int len = s.length;
		if (len == 1) {
			return data.get(varName);
		} else if (data.containsKey(s[0])) {
			Object obj = data.get(s[0]);
			// Cuts the first segment and its dot, so "a.b.c" continues as "b.c" one level down.
			String strNew = varName.substring(varName.indexOf(s[0] + ".")
					+ s[0].length() + 1);
			if (obj instanceof JSONObject) {
				return getObject((JSONObject) obj, strNew);
			} else if (obj instanceof JSONArray) {
				return getObject((JSONArray) obj, strNew);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Maps each element onto the same remaining path and builds a new array, so [{"x":1},{"x":2}]
	 * with "x" gives [1,2]. Null elements are dropped and scalar elements are copied unchanged.
	 */
	private Object getObject(JSONArray array, String strNew) {
		JSONArray arrayRn = new JSONArray();
		for (int i = 0; i < array.size(); i++) {
			Object o = array.get(i);
			if (o == null) {
				continue;
			}
			if (o instanceof JSONObject) {
				arrayRn.add(getObject((JSONObject) o, strNew));
			} else if (o instanceof JSONArray) {
				arrayRn.add(getObject((JSONArray) o, strNew));
			} else {
				arrayRn.add(o);
			}
		}
		return arrayRn;
	}

}
