/*
 * Static helpers that move enum values between dictionary properties, request parameters and JSP
 * page attributes when listview conditions are rendered.
 */
package com.selnotix.kmss.sys.modeling.base.result.util;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.PageContext;

public abstract class ListviewConditionUtil {

	public static void setEnumPropertyValue(PageContext pageContext) {
		// 设置自定义视图的将枚举属性的值设置v0
		Map ps = (Map) pageContext.getAttribute("parameters");
		// Reads the current property's map from the "parameters" attribute; a string "v0_" is
		// split on ";" (so "a;b" becomes ["a","b"]), and any other value is stored as it is.
		if (ps == null)
			return;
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

	public static List<Map<String, String>> getPropertyEnumValues(
			SysDictCommonProperty property) {
		if (StringUtil.isNull(property.getEnumValues()))
			return null;
		List<Map<String, String>> rtn = new ArrayList<Map<String, String>>();
		String[] enumValues = property.getEnumValues().split(";");
		for (String enumValue : enumValues) {
			// Each entry is "label|value"; an entry without "|" uses its label as the value, so
			// "Yes|1;No" gives {Yes,1} and {No,No}.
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

	public static void setPropertyEnumValues(SysDictCommonProperty property,
			PageContext pageContext) {
		List<Map<String, String>> values = getPropertyEnumValues(property);
		// With no enum values, "avalables" is removed from page scope so a value set earlier on
		// the page does not linger.
		if (values == null || values.isEmpty()) {
			pageContext.removeAttribute("avalables", PageContext.PAGE_SCOPE);
		} else {
			pageContext.setAttribute("avalables", values);
		}
	}

}
