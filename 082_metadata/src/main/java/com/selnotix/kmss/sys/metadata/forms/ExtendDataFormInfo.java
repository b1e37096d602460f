/*
 * Stores form data as a tree of maps and lists addressed by dotted names. Both setValue and
 * getValue first turn numeric segments such as .2. into [2]. and rewrite the template-row
 * placeholder, then walk the tree one segment at a time. setValue creates missing maps, lists and
 * padding rows and handles autolist markers. getValue returns null as soon as a step is missing or
 * of the wrong kind.
 */
package com.selnotix.kmss.sys.metadata.forms;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtendDataFormInfo {

	@JsonIgnore
	private String extendFilePath;

	/**
	 * 表单数据
	 */
	private Map<String, Object> formData = new HashMap<String, Object>();

	/**
	 * For a segment containing __autolist__, makes sure the text before the marker maps to
	 * something, keeping any existing value, and returns true so the caller skips normal handling.
	 * Example: rows__autolist__ puts an empty list under rows.
	 */
	private boolean setAutoList(String name, Map<String, Object> ls) {
		int autolist = name.indexOf(SysDictExtendSubTableProperty.DOCLIST_AUTO_LIST);
		if (autolist < 0) {
			return false;
		}
		Object obj = ls.get(name.substring(0, autolist));
		if (obj != null) {
			return true;
		}
		String key = name.substring(0, autolist);
		ls.put(key, new ArrayList<Map<String, Object>>());
		return true;
	}

	/**
	 * 设置属性值
	 */
	public void setValue(String name, String value) {
		// 数组转换点个数
		String[] nameInfo = replaceArrayString(name).split("\\.");
		Map<String, Object> current = formData;
		// 先无条件创建到指定属性所在的容器
		int n = nameInfo.length - 1;
		// A single-segment autolist name only creates the list and stores no value.
		if (n == 0 && setAutoList(nameInfo[n], current)) {
			return;
		}
		for (int i = 0; i < n; i++) {
			if (setAutoList(nameInfo[i], current)) {
				continue;
			}
			int index = nameInfo[i].indexOf('[');
			if (index != -1) {// 是数组结构
				String key = nameInfo[i].substring(0, index);
				// Parses the text between the bracket and the last character; a non-numeric index
				// throws NumberFormatException.
				index = new Integer(nameInfo[i].substring(index + 1, nameInfo[i].length() - 1)).intValue();
				Object obj = current.get(key);
				if (obj == null || (!(obj instanceof List))) {
					obj = new ArrayList<Map<String, Object>>();
					current.put(key, obj);
				}
				List<Map<String, Object>> list = (List<Map<String, Object>>) obj;
				// Example: items[2] on an empty list adds three empty maps, at indexes 0 to 2.
				for (int j = list.size(); j <= index; j++) {// 创建序号位置的对象,并且起到补齐的作用
					list.add(j, new HashMap<String, Object>());
				}
				current = list.get(index);
			} else {
				Object obj = current.get(nameInfo[i]);
				if (obj == null || (!(obj instanceof Map))) {
					obj = new HashMap<String, Object>();
					current.put(nameInfo[i], obj);
				}
				current = (Map<String, Object>) obj;
			}
		}
		// A final autolist segment creates the list instead of storing the value.
		if (!setAutoList(nameInfo[n], current)) {
			current.put(nameInfo[n], value);
		}
	}

	public String getValue(String name) {
		// 数组转换点个数
		String[] nameInfo = replaceArrayString(name).split("\\.");
		Map<String, Object> current = formData;
		int n = nameInfo.length - 1;
		for (int i = 0; i < n; i++) {
			int index = nameInfo[i].indexOf('[');
			if (index == -1) {
				Object obj = current.get(nameInfo[i]);
				if (obj == null || (!(obj instanceof Map))) {
					return null;
				}
				current = (Map<String, Object>) obj;
			} else {
				Object obj = current.get(nameInfo[i].substring(0, index));
				if (obj == null || (!(obj instanceof List))) {
					return null;
				}
				List<Map<String, Object>> list = (List<Map<String, Object>>) obj;
				index = new Integer(nameInfo[i].substring(index + 1, nameInfo[i].length() - 1)).intValue();
				// An index past the end gives null instead of throwing.
				if (list.size() <= index) {
					return null;
				}
				current = list.get(index);
				if (current == null) {
					return null;
				}
			}
		}
		// Throws ClassCastException if the final entry holds a map or list rather than a string.
		return (String) current.get(nameInfo[n]);
	}

	public Map<String, Object> getFormData() {
		return formData;
	}

	public String getExtendFilePath() {
		return extendFilePath;
	}

	public void setExtendFilePath(String extendFilePath) {
		this.extendFilePath = extendFilePath;
	}

	private String replaceArrayString(String s) {
		if (s.indexOf(".!{index}.") > -1) {
			s = SysDictExtendSubTableProperty.replaceToTemplateRowName(s);
		}
		// Example: rows.3.name becomes rows[3].name. Only numbers between two dots are converted.
		return s.replaceAll("\\.(\\d+)\\.", "[$1].");
	}
}
