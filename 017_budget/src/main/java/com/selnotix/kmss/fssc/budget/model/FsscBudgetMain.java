package com.selnotix.kmss.fssc.budget.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.budget.forms.FsscBudgetMainForm;

/**
 * FsscBudgetMain
 */
public class FsscBudgetMain extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<FsscBudgetMainForm> getFormClass() {
		return FsscBudgetMainForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
}
