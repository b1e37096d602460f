/*
 * A company's paying bank account: holder name, bank name, account number, a bank number, the
 * company, an availability flag and audit fields. Pay-way records point to it as their default
 * paying bank, and it declares no form class or property map.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.Date;

/**
 * 付款银行账户
 */
public class FsscBasePayBank extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdAccountName;

	private String fdBankName;

	/**
	 * Kept as a String, so leading zeros and long digit runs survive exactly as entered; nothing
	 * here checks the format.
	 */
	private String fdBankAccount;

	/**
	 * Separate from fdBankAccount; both are plain strings with no validation in this class.
	 */
	private String fdBankNo;

	private FsscBaseCompany fdCompany;

	private Boolean fdIsAvailable;

	private SysOrgPerson docCreator;

	private Date docCreateTime;

	private SysOrgPerson docAlteror;

	private Date docAlterTime;

	public String getFdAccountName() {
		return fdAccountName;
	}

	public void setFdAccountName(String fdAccountName) {
		this.fdAccountName = fdAccountName;
	}

	public String getFdBankName() {
		return fdBankName;
	}

	public void setFdBankName(String fdBankName) {
		this.fdBankName = fdBankName;
	}

	public String getFdBankAccount() {
		return fdBankAccount;
	}

	public void setFdBankAccount(String fdBankAccount) {
		this.fdBankAccount = fdBankAccount;
	}

	public String getFdBankNo() {
		return fdBankNo;
	}

	public void setFdBankNo(String fdBankNo) {
		this.fdBankNo = fdBankNo;
	}

	public FsscBaseCompany getFdCompany() {
		return fdCompany;
	}

	public void setFdCompany(FsscBaseCompany fdCompany) {
		this.fdCompany = fdCompany;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * Returns null instead of a form type, so this model names no form class.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
