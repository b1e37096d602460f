/*
 * Reads a control's layout settings from the request and resolves the values and inline style used
 * to render that control. The parse method must run first, because it loads the JSON in the
 * "params" request parameter into paramsMap and then fills styleStrMap from the control_* keys.
 * Until it runs, paramsMap is null. Field values are read through TagUtils and joined with
 * semicolons, and how a single value is split is left to doValueOnSeparator, which subclasses can
 * override.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.fieldlayout;

import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.taglib.xform.TagUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * 解析行为类
 */
public class SysFieldsParamsParse {

	private HttpServletRequest myRequest;

	private Map<String, String> paramsMap;
	/**
	 * Holds CSS property name to value; a later addStyle call with the same name replaces the
	 * value set by initStyle.
	 */
	private Map<String, String> styleStrMap = new HashMap<String, String>();

	public SysFieldsParamsParse(HttpServletRequest request) {
		this.myRequest = request;
	}

	public SysFieldsParamsParse parse() {
		String params = myRequest.getParameter("params");
		// Each "quot;" is turned into a double quote before the text is parsed as JSON.
		params = params.replaceAll("quot;", "\"");
		JSONObject jsonObj = JSONObject.fromObject(params);
		Map<String, String> mapping = (Map<String, String>) JSONObject
				.fromObject(jsonObj);
		paramsMap = mapping;

		initStyle();

		return this;

	}

	public String getParamValue(String paramName) {
		return paramsMap.get(paramName);
	}

	/**
	 * The default is returned when StringUtil.isNull holds for the stored value, not only when the
	 * key is absent.
	 */
	public String getParamValue(String paramName, String defaultValue) {
		if (StringUtil.isNull(paramsMap.get(paramName))) {
			return defaultValue;
		} else {
			return paramsMap.get(paramName);
		}
	}

	/**
	 * With "true", the result is the request attribute SysForm.showStatus; any other argument
	 * gives an empty string.
	 */
	public String getReadOnly(String defaultValue) {
		if ("true".equals(defaultValue)) {
			return (String) myRequest.getAttribute("SysForm.showStatus");
		} else {
			return "";
		}
	}

	/**
	 * 获得前台录入的值
	 */
	public String acquireValue(String name, String defaultValue) {
		String pageType = myRequest.getParameter("pageType");
		String dValue = listToString(acquireValueList(name, null));
		if (StringUtil.isNotNull(dValue)) {
			return dValue;
		} else {
			// When no value is entered, the default applies only on a page whose pageType is
			// "add"; every other page type gets an empty string.
			if ("add".equals(pageType)) {
				return defaultValue;
			} else {
				return "";
			}
		}
	}

	public String acquireValue(String name) {
		String dValue = "";
		if (StringUtil.isNull(dValue) && StringUtil.isNotNull(name)) {
			dValue = listToString(acquireValueList(name, null));
		}
		return dValue;
	}

	/**
	 * 获取的值以“;”或“,”分割，用于多选等以分号分割的value
	 */
	private List<String> acquireValueList(String name, List<String> defaultValueList) {
		List<String> valueList = new ArrayList<String>();
		if (defaultValueList != null && defaultValueList.size() != 0) {
			valueList.addAll(defaultValueList);
		} else {
			// An array value is kept one entry per element, with each element trimmed and escaped
			// and nulls dropped, and it is not split further; only a single value goes through
			// doValueOnSeparator.
			Object fValue = TagUtils.getFieldValue(myRequest, name);
			if (fValue instanceof Object[]) {
				List<Object> values = Arrays.asList((Object[]) fValue);
				int valueSize = values.size();
				for (int i = 0; i < valueSize; i++) {
					Object v = values.get(i);
					if (v != null) {
						valueList.add(StringUtil.XMLEscape(v.toString()
								.trim()));
					}
				}
				return valueList;
			} else if (fValue != null) {
				String fieldValue = StringUtil.XMLEscape(fValue.toString()
						.trim());
				valueList.addAll(doValueOnSeparator(fieldValue));
			}
		}
		return valueList;
	}

	/** 初始化样式 **/
	public void initStyle() {

		String width = paramsMap.get("control_width");
		if (StringUtil.isNotNull(width)) {
			styleStrMap.put("width", width);
		}

		String color = paramsMap.get("control_fontColor");
		if (StringUtil.isNotNull(color)) {
			styleStrMap.put("color", color);
		}

		String fontSize = paramsMap.get("control_fontSize");
		if (StringUtil.isNotNull(fontSize)) {
			styleStrMap.put("font-size", fontSize);
		}

		String fontFamily = paramsMap.get("control_fontFamily");
		if (StringUtil.isNotNull(fontFamily)) {
			styleStrMap.put("font-family", fontFamily);
		}

		String fontWeight = paramsMap.get("control_fontB");
		if (StringUtil.isNotNull(fontWeight)) {
			styleStrMap.put("font-weight", fontWeight);
		}

		String fontStyle = paramsMap.get("control_fontI");
		if (StringUtil.isNotNull(fontStyle)) {
			styleStrMap.put("font-style", fontStyle);
		}

		String fontDecoration = paramsMap.get("control_fontU");
		if (StringUtil.isNotNull(fontDecoration)) {
			styleStrMap.put("text-decoration", fontDecoration);
		}

	}

	/**
	 * 以分号或逗号分割
	 */
	protected List<String> doValueOnSeparator(String value) {
		// Separators and the spaces around them are consumed, so "a , b;c" yields "a", "b" and
		// "c".
		String[] values = value.split("\\s*[;,]\\s*");
		return Arrays.asList(values);
	}

	private String listToString(List<String> valueList) {

		if (valueList == null) {
			return "";
		}

		StringBuffer rtnValue = new StringBuffer(80);

		int valueSize = valueList.size();

		for (int i = 0; i < valueSize; i++) {

			rtnValue.append(";").append(valueList.get(i));

		}

		// Each value is prefixed with ";" and the first character is then cut off, so ["a","b"]
		// gives ";a;b" and then "a;b".
		return (valueSize == 0) ? "" : rtnValue.toString().substring(1);
	}

	public void addStyle(String styleName, String paramName, String defaultValue) {
		String val = this.getParamValue(paramName, defaultValue);
		if (StringUtil.isNotNull(val))
			styleStrMap.put(styleName, val);
	}

	public String getStyle() {

		StringBuffer styleStr = new StringBuffer();
		// Entries come out in HashMap order as escaped "name:value;" pairs, for example
		// "width:100px;color:red;".
		for (Map.Entry<String, String> entry : styleStrMap.entrySet()) {
			styleStr.append(StringUtil.XMLEscape(entry.getKey()) + ":"
					+ StringUtil.XMLEscape(entry.getValue()) + ";");
		}
		return styleStr.toString();
	}
}
