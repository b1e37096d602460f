package com.selnotix.kmss.fssc.budget.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * FsscBudgetAdjustCategory
 */
public class FsscBudgetAdjustCategory extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return null;
	}
}
