package com.selnotix.kmss.eop.basedata.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * EopBasedataProject
 */
public class EopBasedataProject extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return null;
	}
}
