/*
 * Persistent customer record that extends the shared keydata base model with contact, billing and
 * description fields, plus links to a customer category and a manager. getToFormPropertyMap
 * defines how nested model properties flatten into the string fields of KmCustomerMainForm, the
 * reverse of that form's to-model map, and getFormClass names that form as the target.
 */
package com.selnotix.kmss.km.keydata.customer.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.keydata.base.model.KmKeydataBase;
import com.selnotix.kmss.km.keydata.customer.forms.KmCustomerMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * 客户信息的模型对象
 */
public class KmCustomerMain extends KmKeydataBase{

	/**
	 * Plain string fields with no validation in this class; each has a same-named property on
	 * KmCustomerMainForm.
	 */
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
	 * Built lazily on the first call of getToFormPropertyMap, then shared by all instances because
	 * it is static.
	 */
	static private volatile ModelToFormPropertyMap toFormPropertyMap ;
	@Override
	public Class getFormClass() {
		return KmCustomerMainForm.class;
	}
	/**
	 * Adds pairs of nested model paths and form field names to the inherited mapping. For example,
	 * for a customer whose category has fdName "Retail", the path kmCustomerCategory.fdName puts
	 * "Retail" into the form's fdCustomerCategoryName. Each related object contributes both its ID
	 * and its name, while the form's to-model map reads back only the IDs.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if(toFormPropertyMap==null){
			ModelToFormPropertyMap map=new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			map.put("docCreator.fdId", "docCreatorId");
			map.put("docCreator.fdName", "docCreatorName");
			map.put("kmCustomerCategory.fdId", "fdCustomerCategoryId");
			map.put("kmCustomerCategory.fdName", "fdCustomerCategoryName");
			map.put("fdCustomerManager.fdId", "fdCustomerManagerId");
			map.put("fdCustomerManager.fdName", "fdCustomerManagerName");
			toFormPropertyMap=map;
		}
		return toFormPropertyMap;
	}

	/**
	 *客户类别 
	 */
	protected KmCustomerCategory kmCustomerCategory;
	
	public KmCustomerCategory getKmCustomerCategory() {
		return kmCustomerCategory;
	}

	public void setKmCustomerCategory(KmCustomerCategory kmCustomerCategory) {
		this.kmCustomerCategory = kmCustomerCategory;
	}
  
	// 客户经理（人员）
	private SysOrgElement fdCustomerManager;
	/**
	 * Set from the form's fdCustomerManagerId and from synchronized data in
	 * KmCustomerMainServiceImp.
	 */
	public void setFdCustomerManager(SysOrgElement fdCustomerManager) {
		this.fdCustomerManager = fdCustomerManager;
	}
	public SysOrgElement getFdCustomerManager() {
		return fdCustomerManager;
	}
}
