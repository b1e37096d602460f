/*
 * Holds the context of one formula evaluation: the main document, optionally the sub-table row
 * being evaluated, and extra named values. setSubTable points the context at one row, and
 * resetSubTable returns it to the main document.
 */
package com.selnotix.kmss.sys.metadata.dao.formula.provider;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * 公式计算的上下文：主文档，以及正在计算的明细表行（可选）和其它附加数据
 */
public class ContextData {

	private IBaseModel model;

	private SysDictExtendSubTableProperty subTableProperty;

	/**
	 * The current row's data; it is null while the context points at the main document.
	 */
	private Map subTableData;

	/**
	 * Created empty with each context and kept across setSubTable and resetSubTable calls.
	 */
	private Map<String, Object> otherData = new HashMap<String, Object>();

	public ContextData(IBaseModel model) {
		this.model = model;
	}

	public IBaseModel getModel() {
		return model;
	}

	public SysDictExtendSubTableProperty getSubTableProperty() {
		return subTableProperty;
	}

	public Map getSubTableData() {
		return subTableData;
	}

	/**
	 * 切换到明细表某一行的数据
	 */
	public void setSubTable(SysDictExtendSubTableProperty subTableProperty, Map subTableData) {
		this.subTableProperty = subTableProperty;
		this.subTableData = subTableData;
	}

	/**
	 * 回到主文档
	 */
	public void resetSubTable() {
		// Both fields are cleared together, so the property and the row data never belong to
		// different rows.
		this.subTableProperty = null;
		this.subTableData = null;
	}

	public Map<String, Object> getOtherData() {
		return otherData;
	}

	public void putOtherData(String key, Object value) {
		otherData.put(key, value);
	}
}
