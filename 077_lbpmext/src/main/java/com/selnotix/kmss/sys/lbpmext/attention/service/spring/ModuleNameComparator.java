/*
 * Orders JSON objects by their "text" values using ChinesePinyinComparator, treating null objects
 * or a missing "text" key as equal.
 */
package com.selnotix.kmss.sys.lbpmext.attention.service.spring;

import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;

import java.util.Comparator;

import net.sf.json.JSONObject;

/**
 * 流程模块名称比较器(按照模块名称拼音升序)
 *
 */
class ModuleNameComparator implements Comparator<JSONObject> {
	
	public static final Comparator<JSONObject> INSTANCE = new ModuleNameComparator();

	@Override
	public int compare(JSONObject s1, JSONObject s2) {
		// Returning 0 for null or text-less entries leaves their relative order to the sort.
		if (s1 == null || s2 == null)
			return 0;
		if (s1.containsKey("text") && s2.containsKey("text")) {
			return ChinesePinyinComparator.compare(s1.getString("text"), s2.getString("text"));
		}
		return 0;
	}
	
}
