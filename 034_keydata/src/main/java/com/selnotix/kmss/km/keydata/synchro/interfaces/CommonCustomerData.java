/*
 * Carries one customer record through key data synchronisation, adding its own fields on top of
 * the shared CommonKeydata fields. The constructor passes model name, model id, name and code to
 * the base class, then fixes the type to the customer constant of KeydataType, so a caller never
 * supplies it. The extra fields are plain text values and one organisation element. Each has a
 * getter and setter that store and return the value as given, with no validation, so any of them
 * may be null.
 */
package com.selnotix.kmss.km.keydata.synchro.interfaces;

import com.selnotix.kmss.km.keydata.base.common.KeydataType;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * 客户主数据接口对象
 */
public class CommonCustomerData extends CommonKeydata {

	protected String fdBrief;

	protected String fdEnglishName;

	protected String fdPinyin;

	protected String fdPayNo;

	protected String fdAddress;

	protected String fdPostcode;

	protected String fdPhone;

	protected String fdFax;

	protected String fdUrl;

	protected String fdCredit;

	protected String fdDescription;

	// 客户经理
	private SysOrgElement fdCustomerManager;

	/**
	 * Every instance built here is typed as customer: the type string comes from
	 * KeydataType.customer through toString(), set after the base constructor has run.
	 */
	public CommonCustomerData(String modelName, String modelId, String fdName,
			String fdCode) {
		super(modelName, modelId, fdName, fdCode);

		super.setFdType(KeydataType.customer.toString());
	}

	public String getFdBrief() {
		return fdBrief;
	}

	public void setFdBrief(String fdBrief) {
		this.fdBrief = fdBrief;
	}

	public String getFdEnglishName() {
		return fdEnglishName;
	}

	public void setFdEnglishName(String fdEnglishName) {
		this.fdEnglishName = fdEnglishName;
	}

	public String getFdPinyin() {
		return fdPinyin;
	}

	public void setFdPinyin(String fdPinyin) {
		this.fdPinyin = fdPinyin;
	}

	public String getFdPayNo() {
		return fdPayNo;
	}

	public void setFdPayNo(String fdPayNo) {
		this.fdPayNo = fdPayNo;
	}

	public String getFdAddress() {
		return fdAddress;
	}

	public void setFdAddress(String fdAddress) {
		this.fdAddress = fdAddress;
	}

	public String getFdPostcode() {
		return fdPostcode;
	}

	public void setFdPostcode(String fdPostcode) {
		this.fdPostcode = fdPostcode;
	}

	public String getFdPhone() {
		return fdPhone;
	}

	public void setFdPhone(String fdPhone) {
		this.fdPhone = fdPhone;
	}

	public String getFdFax() {
		return fdFax;
	}

	public void setFdFax(String fdFax) {
		this.fdFax = fdFax;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getFdCredit() {
		return fdCredit;
	}

	public void setFdCredit(String fdCredit) {
		this.fdCredit = fdCredit;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	/**
	 * Unlike the protected text fields, the manager field is private, so subclasses reach it only
	 * through this setter and the getter below.
	 */
	public void setFdCustomerManager(SysOrgElement fdCustomerManager) {
		this.fdCustomerManager = fdCustomerManager;
	}

	public SysOrgElement getFdCustomerManager() {
		return fdCustomerManager;
	}
}
