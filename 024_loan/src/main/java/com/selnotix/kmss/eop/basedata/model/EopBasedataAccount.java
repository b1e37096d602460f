/*
 * Bank account held by a person: account number, bank name, a display name and a default flag.
 * getFormClass returns null, so no form class is paired with this model.
 */
package com.selnotix.kmss.eop.basedata.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

/**
 * EopBasedataAccount
 */
public class EopBasedataAccount extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdBankAccount;

	private String fdBankName;

	/**
	 * A Boolean rather than a boolean, so besides true and false it can be left null.
	 */
	private Boolean fdIsDefault;

	private String fdName;

	private SysOrgPerson fdPerson;

	public String getFdBankAccount() {
		return fdBankAccount;
	}

	public void setFdBankAccount(String fdBankAccount) {
		this.fdBankAccount = fdBankAccount;
	}

	public String getFdBankName() {
		return fdBankName;
	}

	public void setFdBankName(String fdBankName) {
		this.fdBankName = fdBankName;
	}

	public Boolean getFdIsDefault() {
		return fdIsDefault;
	}

	public void setFdIsDefault(Boolean fdIsDefault) {
		this.fdIsDefault = fdIsDefault;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public SysOrgPerson getFdPerson() {
		return fdPerson;
	}

	public void setFdPerson(SysOrgPerson fdPerson) {
		this.fdPerson = fdPerson;
	}

	/**
	 * Null here means the model has no form class to convert to or from.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
