/*
 * Holds one bank account of a supplier. It keeps a reference to the owning supplier plus the
 * account, bank, receiving-side and area details, all as plain strings. It names no form class and
 * adds no property map, so it has no form of its own.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 供应商银行账户
 */
public class FsscBaseSupplierAccount extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Back-reference to the owning supplier. The supplier in turn lists its accounts in
	 * fdAccountList, so both sides should name each other for the link to hold from either end.
	 */
	private FsscBaseSupplier docMain;

	private String fdAccountName;

	private String fdBankName;

	private String fdBankAccount;

	private String fdBankNo;

	private String fdBankSwift;

	// 1境内，2境外
	private String fdSupplierArea;

	private String fdReceiveCompany;

	private String fdReceiveBankName;

	private String fdReceiveBankAddress;

	private String fdInfo;

	public FsscBaseSupplier getDocMain() {
		return docMain;
	}

	public void setDocMain(FsscBaseSupplier docMain) {
		this.docMain = docMain;
	}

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

	public String getFdBankSwift() {
		return fdBankSwift;
	}

	public void setFdBankSwift(String fdBankSwift) {
		this.fdBankSwift = fdBankSwift;
	}

	public String getFdSupplierArea() {
		return fdSupplierArea;
	}

	/**
	 * Stores whatever string it is given. Nothing in this class limits the value to the two area
	 * codes noted on the field.
	 */
	public void setFdSupplierArea(String fdSupplierArea) {
		this.fdSupplierArea = fdSupplierArea;
	}

	public String getFdReceiveCompany() {
		return fdReceiveCompany;
	}

	public void setFdReceiveCompany(String fdReceiveCompany) {
		this.fdReceiveCompany = fdReceiveCompany;
	}

	public String getFdReceiveBankName() {
		return fdReceiveBankName;
	}

	public void setFdReceiveBankName(String fdReceiveBankName) {
		this.fdReceiveBankName = fdReceiveBankName;
	}

	public String getFdReceiveBankAddress() {
		return fdReceiveBankAddress;
	}

	public void setFdReceiveBankAddress(String fdReceiveBankAddress) {
		this.fdReceiveBankAddress = fdReceiveBankAddress;
	}

	public String getFdInfo() {
		return fdInfo;
	}

	public void setFdInfo(String fdInfo) {
		this.fdInfo = fdInfo;
	}

	/**
	 * Returns null, so no form type is named for this model.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
