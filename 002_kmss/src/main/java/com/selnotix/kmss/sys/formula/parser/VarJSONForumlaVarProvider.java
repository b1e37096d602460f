/*
 * Resolves dotted variable paths in JSON data and flattens every value reached through arrays into
 * one shared JSONArray. A path through objects alone returns a single value. Once an array is met,
 * an accumulator is created and passed down every recursive call, and matches are appended to it.
 * For example, {"items":[{"p":1},{"p":2}]} with "items.p" gives [1,2].
 */
package com.selnotix.kmss.sys.formula.parser;

import com.selnotix.kmss.sys.formula.exception.VarNotFoundException;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 变量处理器
 *
 */
public class VarJSONForumlaVarProvider implements IForumlaVarProvider {
	@Override
    public Object getValue(Object contextData, String varName) throws Exception,
			VarNotFoundException {
		if (contextData == null) {
			return null;
		}
		JSONArray arrayRtn = null;
		if (contextData instanceof JSONObject) {
			return getObject((JSONObject) contextData, varName, arrayRtn);
		} else if (contextData instanceof JSONArray) {
			JSONArray dataArray = (JSONArray) contextData;
			arrayRtn = new JSONArray();
			for (int i = 0; i < dataArray.size(); i++) {
				// Each top-level element is cast to JSONObject and adds its matches to the shared
				// arrayRtn. The return value is ignored.
				getObject((JSONObject) dataArray.get(i), varName, arrayRtn);
			}
			return arrayRtn;
		} else {
			return null;
		}
	}

	/**
	 * If arrayRn is null, the call returns the value itself. Otherwise it appends to arrayRn and
	 * returns arrayRn. A missing key returns null and leaves the accumulator unchanged.
	 */
	private Object getObject(JSONObject data, String varName, JSONArray arrayRn) {
		if (StringUtil.isNull(varName)) {
			return null;
		}
		String[] s = varName.split("\\.");
		int len = s.length;
		if (len == 1) {
			if (arrayRn != null) {
				// When collecting, null leaves are skipped rather than added.
				if (data.get(varName) != null) {
					arrayRn.add(data.get(varName));
				}
				return arrayRn;
			}
			return data.get(varName);
		}
		if (data.containsKey(s[0])) {
			Object obj = data.get(s[0]);
			String strNew = varName.substring(varName.indexOf(s[0] + ".")
					+ s[0].length() + 1);
			if (obj instanceof JSONObject) {
				return getObject((JSONObject) obj, strNew, arrayRn);
			} else if (obj instanceof JSONArray) {
				JSONArray array = (JSONArray) obj;
				if (arrayRn == null) {
					arrayRn = new JSONArray();
				}
				// Scalar elements are added as leaf values even though path segments remain.
				// Nested arrays are flattened into the same accumulator.
				for (int i = 0; i < array.size(); i++) {
					Object o = array.get(i);
					if (o == null) {
						continue;
					}
					if (o instanceof JSONObject) {
						getObject((JSONObject) o, strNew, arrayRn);
					} else if (o instanceof JSONArray) {
						getObject((JSONArray) o, strNew, arrayRn);// 数组的数组
					} else {
						arrayRn.add(o);// 末节点是值
					}
				}
				return arrayRn;
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Walks one array level directly and recurses for deeper levels, so every match lands in one
	 * flat array.
	 */
	private Object getObject(JSONArray array, String strNew, JSONArray arrayRn) {
		if (arrayRn == null) {
			arrayRn = new JSONArray();
		}
		for (int i = 0; i < array.size(); i++) {
			Object o = array.get(i);
			if (o == null)
				continue;
			if (o instanceof JSONObject) {
				getObject((JSONObject) o, strNew, arrayRn);
			} else if (o instanceof JSONArray) {
				JSONArray arrayData = (JSONArray) o;
				if (arrayRn == null) {
					arrayRn = new JSONArray();
				}
				for (int j = 0; j < arrayData.size(); j++) {
					Object p = arrayData.get(j);
					if (p == null) {
						continue;
					}
					if (p instanceof JSONObject) {
						getObject((JSONObject) p, strNew, arrayRn);
					} else if (p instanceof JSONArray) {
						getObject((JSONArray) p, strNew, arrayRn);// 数组的数组
					} else {
						arrayRn.add(p);// 末节点是值
					}
				}
			} else {
				arrayRn.add(o);// 末节点是值
			}
		}
		return arrayRn;
	}

}
