package com.selnotix.kmss.fssc.loan.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * FsscLoanReCategory
 */
public class FsscLoanReCategory extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return null;
	}
}
