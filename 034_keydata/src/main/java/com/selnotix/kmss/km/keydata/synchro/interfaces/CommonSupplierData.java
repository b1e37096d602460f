/*
 * Carries one supplier record through key data synchronisation, adding legal, registration,
 * contact and bank account details to the shared CommonKeydata fields. The constructor hands model
 * name, model id, name and code to the base class, then fixes the type to the supplier constant of
 * KeydataType. Each remaining field is read and written through a getter and setter that store the
 * value unchanged, so unset fields stay null.
 */
package com.selnotix.kmss.km.keydata.synchro.interfaces;

import com.selnotix.kmss.km.keydata.base.common.KeydataType;

import java.util.Date;

/**
 * 供应商主数据接口对象
 */
public class CommonSupplierData extends CommonKeydata {

	protected String fdLegal;

	/**
	 * This is the only Date field here; the registered capital and all other details are kept as
	 * text, with no parsing or format check.
	 */
	protected Date fdEstablishedDate;

	protected String fdRegMoney;

	/**
	 * These contact fields share names with fields in the customer data class but are separate,
	 * since both classes extend CommonKeydata directly.
	 */
	protected String fdAddress;

	protected String fdPost;

	protected String fdUrl;

	protected String fdContactPerson;

	protected String fdPhone;

	protected String fdEmail;

	protected String fdFax;

	protected String fdSummary;

	protected String fdAccountName;

	protected String fdAccountBank;

	protected String fdAccountNo;

	/**
	 * The type is always the supplier value, taken from KeydataType.supplier through toString()
	 * once the base constructor returns.
	 */
	public CommonSupplierData(String modelName, String modelId, String fdName,
			String fdCode) {
		super(modelName, modelId, fdName, fdCode);

		super.setFdType(KeydataType.supplier.toString());
	}

	public String getFdLegal() {
		return this.fdLegal;
	}

	public void setFdLegal(String fdLegal) {
		this.fdLegal = fdLegal;
	}

	public Date getFdEstablishedDate() {
		return this.fdEstablishedDate;
	}

	public void setFdEstablishedDate(Date fdEstablishedDate) {
		this.fdEstablishedDate = fdEstablishedDate;
	}

	public String getFdRegMoney() {
		return this.fdRegMoney;
	}

	public void setFdRegMoney(String fdRegMoney) {
		this.fdRegMoney = fdRegMoney;
	}

	public String getFdAddress() {
		return this.fdAddress;
	}

	public void setFdAddress(String fdAddress) {
		this.fdAddress = fdAddress;
	}

	public String getFdPost() {
		return this.fdPost;
	}

	public void setFdPost(String fdPost) {
		this.fdPost = fdPost;
	}

	public String getFdUrl() {
		return this.fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getFdContactPerson() {
		return this.fdContactPerson;
	}

	public void setFdContactPerson(String fdContactPerson) {
		this.fdContactPerson = fdContactPerson;
	}

	public String getFdPhone() {
		return this.fdPhone;
	}

	public void setFdPhone(String fdPhone) {
		this.fdPhone = fdPhone;
	}

	public String getFdEmail() {
		return this.fdEmail;
	}

	public void setFdEmail(String fdEmail) {
		this.fdEmail = fdEmail;
	}

	public String getFdFax() {
		return this.fdFax;
	}

	public void setFdFax(String fdFax) {
		this.fdFax = fdFax;
	}

	public String getFdSummary() {
		return this.fdSummary;
	}

	public void setFdSummary(String fdSummary) {
		this.fdSummary = fdSummary;
	}

	public String getFdAccountName() {
		return this.fdAccountName;
	}

	public void setFdAccountName(String fdAccountName) {
		this.fdAccountName = fdAccountName;
	}

	public String getFdAccountBank() {
		return this.fdAccountBank;
	}

	public void setFdAccountBank(String fdAccountBank) {
		this.fdAccountBank = fdAccountBank;
	}

	public String getFdAccountNo() {
		return this.fdAccountNo;
	}

	public void setFdAccountNo(String fdAccountNo) {
		this.fdAccountNo = fdAccountNo;
	}

}
