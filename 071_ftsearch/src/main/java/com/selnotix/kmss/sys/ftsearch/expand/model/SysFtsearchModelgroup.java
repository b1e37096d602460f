/*
 * Pairs a category name with a category model string. Both are held as plain strings and pass
 * through their accessors unchanged.
 */
package com.selnotix.kmss.sys.ftsearch.expand.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.ftsearch.expand.forms.SysFtsearchModelgroupForm;

@SuppressWarnings("serial")
public class SysFtsearchModelgroup extends BaseModel {
	
	
	protected String fdCategoryName;
	
	protected String fdCategoryModel;

	public String getFdCategoryName() {
		return this.fdCategoryName;
	}
	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}
	public String getFdCategoryModel() {
		return this.fdCategoryModel;
	}
	public void setFdCategoryModel(String fdCategoryModel) {
		this.fdCategoryModel = fdCategoryModel;
	}
	
public Class getFormClass() {
	return SysFtsearchModelgroupForm.class;
}

/**
 * Static cache shared by all instances: the first getToFormPropertyMap call fills it from the
 * parent map, and every later call returns it as is.
 */
private static ModelToFormPropertyMap toFormPropertyMap;

public ModelToFormPropertyMap getToFormPropertyMap() {
	if (toFormPropertyMap == null) {
		toFormPropertyMap = new ModelToFormPropertyMap();
		toFormPropertyMap.putAll(super.getToFormPropertyMap());
	}
	return toFormPropertyMap;
}

}
