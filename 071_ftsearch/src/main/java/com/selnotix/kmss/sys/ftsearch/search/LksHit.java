/*
 * Holds one search result as an insertion-ordered map keyed by field name, whose values are
 * LksFields or extra display values. getLksFields filters the extra values out, setLksFields
 * refills the map in place, and existPeronName is a separate string flag.
 */
package com.selnotix.kmss.sys.ftsearch.search;

import com.selnotix.kmss.sys.ftsearch.config.LksField;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一条检索结果：字段名 -> 字段
 */
public class LksHit {

	// 字段名 -> LksField（也可放入显示用的附加值）
	private Map lksFieldsMap = new LinkedHashMap();

	public Map getLksFieldsMap() {
		return lksFieldsMap;
	}

	public void setLksFieldsMap(Map lksFieldsMap) {
		this.lksFieldsMap = lksFieldsMap;
	}

	/**
	 * 各字段（不含附加值）
	 */
	public List<LksField> getLksFields() {
		List<LksField> fields = new ArrayList<LksField>();
		for (Object value : lksFieldsMap.values()) {
			if (value instanceof LksField) {
				fields.add((LksField) value);
			}
		}
		return fields;
	}

	/**
	 * 按字段名放入各字段，同名的后者覆盖前者
	 */
	public void setLksFields(List<LksField> lksFields) {
		// Clears the map in place, so a map handed in through setLksFieldsMap is emptied too,
		// extra values included.
		lksFieldsMap.clear();
		if (lksFields != null) {
			for (LksField field : lksFields) {
				lksFieldsMap.put(field.getName(), field);
			}
		}
	}

	// 检索范围只有人员时为"true"（结果中返回头像）
	private String existPeronName;

	public String getExistPeronName() {
		return existPeronName;
	}

	public void setExistPeronName(String existPeronName) {
		this.existPeronName = existPeronName;
	}
}
