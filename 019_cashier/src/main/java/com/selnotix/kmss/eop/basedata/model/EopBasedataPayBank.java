/*
 * Persistent model of a paying bank account: the account name and number, the bank name and
 * number, an area, a belonging field, and references to an accounts entry and a company. Only the
 * two references and the availability flag are typed; every other value is a plain string. No form
 * class is bound, so getFormClass returns null.
 */
package com.selnotix.kmss.eop.basedata.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * EopBasedataPayBank
 */
public class EopBasedataPayBank extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The area is kept as a bare id with a name string beside it, not as a model reference.
	 * Nothing here ties the two together, so setting one does not change the other.
	 */
	private String fdAccountAreaId;

	private String fdAccountAreaName;

	private String fdAccountName;

	/**
	 * Reference to an EopBasedataAccounts entry. The field is named fdAccounts here but fdAccount
	 * in EopBasedataPayWay.
	 */
	private EopBasedataAccounts fdAccounts;

	private String fdBankAccount;

	private String fdBankName;

	private String fdBankNo;

	private String fdPayBankBelong;

	/**
	 * The owning company. Its own fdIsAvailable is separate from this record's flag.
	 */
	private EopBasedataCompany fdCompany;

	private Boolean fdIsAvailable;

	public String getFdAccountAreaId() {
		return fdAccountAreaId;
	}

	public void setFdAccountAreaId(String fdAccountAreaId) {
		this.fdAccountAreaId = fdAccountAreaId;
	}

	public String getFdAccountAreaName() {
		return fdAccountAreaName;
	}

	public void setFdAccountAreaName(String fdAccountAreaName) {
		this.fdAccountAreaName = fdAccountAreaName;
	}

	public String getFdAccountName() {
		return fdAccountName;
	}

	public void setFdAccountName(String fdAccountName) {
		this.fdAccountName = fdAccountName;
	}

	public EopBasedataAccounts getFdAccounts() {
		return fdAccounts;
	}

	public void setFdAccounts(EopBasedataAccounts fdAccounts) {
		this.fdAccounts = fdAccounts;
	}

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

	public String getFdBankNo() {
		return fdBankNo;
	}

	public void setFdBankNo(String fdBankNo) {
		this.fdBankNo = fdBankNo;
	}

	public String getFdPayBankBelong() {
		return fdPayBankBelong;
	}

	public void setFdPayBankBelong(String fdPayBankBelong) {
		this.fdPayBankBelong = fdPayBankBelong;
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
