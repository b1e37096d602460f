/*
 * Mutable holder for one in-system data query, filled through setters and read back through
 * getters. The two maps start empty rather than null, so callers can put into them straight away
 * unless a setter replaces them.
 */
package com.selnotix.kmss.sys.xform.maindata.service.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统内数据查询的上下文: 业务模型、查询条件、返回字段及需要特殊转换的字段
 */
public class SysFormMainDataInsystemQueryContext {

	// 业务模型名
	private String modelName;

	// 查询条件
	private String where;

	// 返回字段(JSON数组)
	private String select;

	// 按枚举显示文本的字段 -> 枚举类型
	private Map<String, String> enumMap = new HashMap<String, String>();

	// 多值字段 -> 字段类型路径
	private Map<String, String> listPropertyMap = new HashMap<String, String>();

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public String getSelect() {
		return select;
	}

	public void setSelect(String select) {
		this.select = select;
	}

	public Map<String, String> getEnumMap() {
		return enumMap;
	}

	/**
	 * Replaces the map reference itself rather than copying entries, so later changes through
	 * either reference are seen by both; passing null removes the empty default.
	 */
	public void setEnumMap(Map<String, String> enumMap) {
		this.enumMap = enumMap;
	}

	public Map<String, String> getListPropertyMap() {
		return listPropertyMap;
	}

	public void setListPropertyMap(Map<String, String> listPropertyMap) {
		this.listPropertyMap = listPropertyMap;
	}
}
