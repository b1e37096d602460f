/*
 * Page helpers that move search condition values and enum options between dictionary properties
 * and JSP page attributes.
 */
package com.selnotix.kmss.sys.search.web;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.PageContext;

public abstract class SearchConditionUtil {

	/**
	 * Reads the "parameters" map and takes the entry for the "propertyName" attribute. Its "v0_"
	 * value is exposed as "v0": a string is split on ";" into an array, and other values are
	 * stored as they are.
	 */
	public static void setEnumPropertyValue(PageContext pageContext) {
		Map ps = (Map) pageContext.getAttribute("parameters");
		if (ps == null) {
			return;
		}
		Map pv = (Map) ps.get(pageContext.getAttribute("propertyName"));
		if (pv != null) {
			Object v0 = pv.get("v0_");
			if (v0 != null) {
				if (v0 instanceof String) {
					v0 = ((String) v0).split(";");
				}
				pageContext.setAttribute("v0", v0);
			}
		}
	}

	/**
	 * Parses "label|value" pairs separated by ";"; an entry without "|" uses its text as both
	 * label and value. Example: "Open|1;Closed" gives {label Open, value 1} and {label Closed,
	 * value Closed}. Returns null when no enum values are defined.
	 */
	public static List<Map<String, String>> getPropertyEnumValues(SysDictCommonProperty property) {
		if (StringUtil.isNull(property.getEnumValues())) {
			return null;
		}
		List<Map<String, String>> rtn = new ArrayList<Map<String, String>>();
		String[] enumValues = property.getEnumValues().split(";");
		for (String enumValue : enumValues) {
			String[] values = enumValue.split("\\|");
			Map<String, String> value = new HashMap<String, String>(2);
			value.put("label", values[0]);
			if (values.length > 1) {
				value.put("value", values[1]);
			} else {
				value.put("value", values[0]);
			}
			rtn.add(value);
		}
		return rtn;
	}

	/**
	 * Removes the attribute when there are no options, so options from a property handled earlier
	 * on the same page do not remain.
	 */
	public static void setPropertyEnumValues(SysDictCommonProperty property, PageContext pageContext) {
		List<Map<String, String>> values = getPropertyEnumValues(property);
		if (values != null && !values.isEmpty()) {
			pageContext.setAttribute("avalables", values);
		} else {
			pageContext.removeAttribute("avalables");
		}
	}
}
