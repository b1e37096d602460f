package com.selnotix.kmss.fssc.mobile.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * FsscMobileLink
 */
public class FsscMobileLink extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return null;
	}
}
