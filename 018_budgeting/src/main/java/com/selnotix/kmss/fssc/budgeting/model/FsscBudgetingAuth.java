package com.selnotix.kmss.fssc.budgeting.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * FsscBudgetingAuth
 */
public class FsscBudgetingAuth extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return null;
	}
}
