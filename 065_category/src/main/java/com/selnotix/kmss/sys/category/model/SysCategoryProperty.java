/*
 * Property category record: the base category model with its own form class and its own class-wide
 * model-to-form property map, which setDefaultPropertyMap builds on the first request.
 */
package com.selnotix.kmss.sys.category.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.category.forms.SysCategoryPropertyForm;

/**
 * 属性分类台账类
 */
public class SysCategoryProperty extends SysCategoryBaseModel {

	static ModelToFormPropertyMap toFormPropertyMap = null;

	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null)
			toFormPropertyMap = this.setDefaultPropertyMap();
		return toFormPropertyMap;
	}

	@Override
	public Class getFormClass() {
		return SysCategoryPropertyForm.class;
	}

}
