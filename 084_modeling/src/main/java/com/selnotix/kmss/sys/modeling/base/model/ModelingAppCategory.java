/*
 * Persists an application category with a name and a sort order, and maps it to
 * ModelingAppCategoryForm with the creator's name and a date-time creation stamp.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppCategoryForm;

/**
 * Category of modeling applications, listed by fdOrder.
 */
public class ModelingAppCategory extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	/**
	 * Boxed, so a category saved without an order holds null here.
	 */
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
		return ModelingAppCategoryForm.class;
	}

	/**
	 * Cached for the class on first use; later calls return the same map.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			map.put("docCreator.fdName", "docCreatorName");
			// Formats the creation time with both date and time parts.
			map.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
