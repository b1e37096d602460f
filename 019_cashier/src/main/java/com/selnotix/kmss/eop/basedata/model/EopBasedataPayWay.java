/*
 * Persistent model of a payment way with a name, code, availability flag, and references to an
 * accounts entry and a company. It is shaped like EopBasedataPayBank but has no bank details. No
 * form class is bound, so getFormClass returns null.
 */
package com.selnotix.kmss.eop.basedata.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * EopBasedataPayWay
 */
public class EopBasedataPayWay extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Singular name for the same EopBasedataAccounts type that EopBasedataPayBank holds as
	 * fdAccounts.
	 */
	private EopBasedataAccounts fdAccount;

	private String fdName;

	private String fdCode;

	private EopBasedataCompany fdCompany;

	private Boolean fdIsAvailable;

	public EopBasedataAccounts getFdAccount() {
		return fdAccount;
	}

	public void setFdAccount(EopBasedataAccounts fdAccount) {
		this.fdAccount = fdAccount;
	}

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

	@Override
	public Class getFormClass() {
		return null;
	}
}
