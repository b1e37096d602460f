/*
 * Category form targeting SysCategoryProperty; it adds no fields of its own, only its model class
 * and a cached conversion table in which parent ids resolve to SysCategoryProperty.
 */
package com.selnotix.kmss.sys.category.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.category.model.SysCategoryProperty;

/**
 * 常规目录
 */
public class SysCategoryPropertyForm extends SysCategoryBaseForm {

	/**
	 * Kept apart from SysCategoryMainForm's cache because static fields belong to each class, so
	 * each form keeps its own parent converter.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap = null;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = setDefaultPropertyMap();
			map.put("fdParentId",
					new FormConvertor_IDToModel("fdParent",
							SysCategoryProperty.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	@Override
	public Class getModelClass() {
		return SysCategoryProperty.class;
	}
}
