package com.selnotix.kmss.fssc.fee.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * FsscFeeTemplate
 */
public class FsscFeeTemplate extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return null;
	}
}
