/*
 * Lookup tables filled while the importable properties are resolved and read while rows are built.
 * Each getter returns the field itself, so callers fill the maps in place, and readRows copies
 * detailTableMap as the starting content of every row.
 */
package com.selnotix.kmss.sys.transport.service.spring;

import java.util.HashMap;
import java.util.Map;

/**
 * 明细表导入的上下文：导入的属性与表单字段名、字段类型及关联属性的对应关系
 */
public class ImportInDetailsContext {

	// 关联属性 -> 关联模型中用于匹配的属性（如fdName）
	private Map dictComMapToDictSim = new HashMap();

	// 字段名 -> 控件类型
	private Map idToType = new HashMap();

	// 每行都带上的固定值
	private Map<String, String> detailTableMap = new HashMap<String, String>();

	// 属性 -> 表单中的字段名
	private Map namePropertyToNameForm = new HashMap();

	// 名称字段 -> ID字段，如 fdStaff.name -> fdStaff.id
	private Map nameToIdMap = new HashMap();

	public Map getDictComMapToDictSim() {
		return dictComMapToDictSim;
	}

	public Map getIdToType() {
		return idToType;
	}

	public Map<String, String> getDetailTableMap() {
		return detailTableMap;
	}

	public Map getNamePropertyToNameForm() {
		return namePropertyToNameForm;
	}

	public Map getNameToIdMap() {
		return nameToIdMap;
	}
}
