/*
 * Builds the date, time and date-time search criterion by importing the "criterion.sys.calendar"
 * template, with a "type" parameter derived from the field's type. It also decides whether a
 * dictionary property counts as a calendar type.
 */
package com.selnotix.kmss.sys.property.taglib.builder;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class CalendarCriterionPropertyBuilder extends ImportRefPropertyCriterionBuilder {

	@Override
	protected String getRefId() {
		return "criterion.sys.calendar";
	}

	/**
	 * These are the three accepted type names, and their spelling here is what goes into the
	 * template parameter.
	 */
	protected static final List<String> calendarTypes = new ArrayList<String>();

	static {
		calendarTypes.add("Date");
		calendarTypes.add("DateTime");
		calendarTypes.add("Time");
	}

	public boolean support(SysDictCommonProperty property) {
		// 类型名大小写不敏感
		for (String calendarType : calendarTypes) {
			if (calendarType.equalsIgnoreCase(property.getType())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected Map<String, Object> getParamMap(JSONObject options) {
		Map<String, Object> params = new HashMap<String, Object>();
		String type = "Date";
		for (String calendarType : calendarTypes) {
			// Matching is case-insensitive and falls back to Date, so "datetime" gives
			// CriterionDateTimeDatas and an unknown type gives CriterionDateDatas.
			if (calendarType.equalsIgnoreCase(options.getString("type"))) {
				type = calendarType;
				break;
			}
		}
		params.put("type", new StringBuilder("Criterion").append(type)
				.append("Datas").toString());
		return params;
	}

	@Override
	public boolean support(JSONObject options) {
		if (options == null) {
			return Boolean.FALSE;
		}
		if (options.get("type") == null) {
			return Boolean.FALSE;
		}
		// Unlike getParamMap and the property overload, this check is case-sensitive, so "date" is
		// not accepted here.
		return calendarTypes.contains(options.getString("type"));
	}

}
