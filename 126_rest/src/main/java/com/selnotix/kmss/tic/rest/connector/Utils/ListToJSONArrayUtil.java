package com.selnotix.kmss.tic.rest.connector.Utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 列表形式的JSONObject转JSONArray: the keys are dropped, arrays among the values are joined.
 */
public class ListToJSONArrayUtil {

	public static JSONArray listToJSONArrayList(JSONObject jo) {
		JSONArray array = new JSONArray();
		if (jo != null) {
			for (Object value : jo.values()) {
				if (value instanceof JSONArray) {
					array.addAll((JSONArray) value);
				} else {
					array.add(value);
				}
			}
		}
		return array;
	}
}
