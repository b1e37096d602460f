/*
 * Persistent model of a currency with an abbreviation, code, name and availability flag.
 * EopBasedataCompany refers to it for both its account currency and its budget currency. No form
 * class is bound, so getFormClass returns null.
 */
package com.selnotix.kmss.eop.basedata.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * EopBasedataCurrency
 */
public class EopBasedataCurrency extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdAbbreviation;

	private String fdCode;

	private String fdName;

	private Boolean fdIsAvailable;

	public String getFdAbbreviation() {
		return fdAbbreviation;
	}

	public void setFdAbbreviation(String fdAbbreviation) {
		this.fdAbbreviation = fdAbbreviation;
	}

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
