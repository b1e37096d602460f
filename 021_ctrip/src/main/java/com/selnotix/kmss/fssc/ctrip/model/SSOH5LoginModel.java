package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * SSOH5LoginModel
 */
public class SSOH5LoginModel extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return null;
	}
}
