package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * FsscBaseStandard
 */
public class FsscBaseStandard extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return null;
	}
}
