package com.selnotix.kmss.fssc.budgeting.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * FsscBudgetingEffectAuth
 */
public class FsscBudgetingEffectAuth extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return null;
	}
}
