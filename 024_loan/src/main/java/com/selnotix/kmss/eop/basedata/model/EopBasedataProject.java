/*
 * Project consisting only of a name and a code, with no form class, since getFormClass returns
 * null.
 */
package com.selnotix.kmss.eop.basedata.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * EopBasedataProject
 */
public class EopBasedataProject extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdCode;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
