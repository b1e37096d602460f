/*
 * Tree node that categorises charts, chart sets and tables, each of which holds a reference to
 * one. It adds a name and a sort order to BaseTreeModel.
 */
package com.selnotix.kmss.dbcenter.echarts.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseTreeModel;
import com.selnotix.kmss.dbcenter.echarts.forms.DbEchartsTemplateForm;

/**
 * Category tree of the dbcenter charts, chart sets and tables.
 */
public class DbEchartsTemplate extends BaseTreeModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private Integer fdOrder;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	@Override
	public Class getFormClass() {
		return DbEchartsTemplateForm.class;
	}

	/**
	 * Built once on first use and shared. The parent's entries are copied first, then
	 * fdParent.fdId is mapped to the form's fdParentId.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			map.put("fdParent.fdId", "fdParentId");
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
