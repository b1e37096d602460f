/*
 * Cost centre identified by code and name, belonging to one company and marked available or not.
 * It pairs with no form class, since getFormClass returns null.
 */
package com.selnotix.kmss.eop.basedata.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * EopBasedataCostCenter
 */
public class EopBasedataCostCenter extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdCode;

	private String fdName;

	private EopBasedataCompany fdCompany;

	/**
	 * Nullable Boolean, so an unset record is neither marked available nor unavailable.
	 */
	private Boolean fdIsAvailable;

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

	public EopBasedataCompany getFdCompany() {
		return fdCompany;
	}

	public void setFdCompany(EopBasedataCompany fdCompany) {
		this.fdCompany = fdCompany;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	/**
	 * Returns null, so no form class is declared for this model.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
