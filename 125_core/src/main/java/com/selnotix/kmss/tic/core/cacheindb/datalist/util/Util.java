/*
 * Turns a JSON array of field settings into a map keyed by field name, then answers title,
 * alignment, hidden and display-format questions from it; each lookup method expects the field
 * name to be a key in that map.
 */
package com.selnotix.kmss.tic.core.cacheindb.datalist.util;

import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Util {

	/**
	 * Each array element must be a JSON object; when two entries share a fldName, the later one
	 * replaces the earlier in the map.
	 */
	public static Map<String, JSONObject> getFieldMap(String json) {
		Map<String, JSONObject> fldsMap = new HashMap<String, JSONObject>();
		if (StringUtil.isNull(json)) {
			return fldsMap;
		}
		JSONArray fldArr = (JSONArray) JSONValue.parse(json);
		for (int i = 0; i < fldArr.size(); i++) {
			JSONObject fld = (JSONObject) fldArr.get(i);
			fldsMap.put((String) fld.get("fldName"), fld);
		}
		return fldsMap;
	}

	public static String getAlign(String fldName,Map<String, JSONObject> fldMap) {
		String align = (String)fldMap.get(fldName).get("align");
		return StringUtil.isNull(align)?"left":align;
	}
	
	public static String getTitle(String fldName, Map<String, JSONObject> fldMap) {
		return (String) fldMap.get(fldName).get("fldTitle");
	}
	
	public static boolean isHidden(String fldName, Map<String, JSONObject> fldMap) {
		String hidden = (String) fldMap.get(fldName).get("hidden");
		// Any other non-empty value counts as hidden, so both "yes" and "true" hide the field.
		if(StringUtil.isNull(hidden) || "no".equals(hidden)) {
			return false;
		}
		return true;
	}
	
	public static String format(String fldName, String value, Map<String, JSONObject> fldMap) {
		if (StringUtil.isNull(value)) {
			return "";
		}
		String fv = value;
		String fldType = (String) fldMap.get(fldName).get("fldType");
		String format = (String) fldMap.get(fldName).get("format");
		// If the value does not match the fixed pattern, the exception is dropped and fv keeps the
		// raw value.
		try {
		if ("Date".equalsIgnoreCase(fldType)) {//日期类型按配置的格式转换
			if(StringUtil.isNotNull(format)) {//格式不为空的情况
				if(StringUtil.isNotNull(value)) {
				Date d = DateUtil.convertStringToDate(value,"yyyy-MM-dd HH:mm:ss");
				fv = DateUtil.convertDateToString(d,format);
				}
			}
		}}catch(Exception e) {
		}
		// Apostrophes become ‘ and line breaks are removed; \r\n is stripped before \n so Windows
		// line ends leave no stray \r.
		fv = fv.replaceAll("'", "‘");
		fv = fv.replaceAll("\r\n", "");
		fv = fv.replaceAll("\n", "");
		 
		return fv;
	}
}
