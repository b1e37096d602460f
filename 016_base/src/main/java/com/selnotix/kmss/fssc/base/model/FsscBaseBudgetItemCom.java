package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * FsscBaseBudgetItemCom
 */
public class FsscBaseBudgetItemCom extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return null;
	}
}
