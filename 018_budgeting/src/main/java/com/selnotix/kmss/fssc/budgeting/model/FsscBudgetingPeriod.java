/*
 * Model with no fields of its own beyond BaseModel, paired with FsscBudgetingPeriodForm; its
 * model-to-form map copies the parent's entries once on first call and keeps them in a static
 * field shared by all instances.
 */
package com.selnotix.kmss.fssc.budgeting.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.budgeting.forms.FsscBudgetingPeriodForm;

/**
 * FsscBudgetingPeriod
 */
public class FsscBudgetingPeriod extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<FsscBudgetingPeriodForm> getFormClass() {
		return FsscBudgetingPeriodForm.class;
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
