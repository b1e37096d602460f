/*
 * Holds the web form values of a customer record as strings and maps them to and from the
 * KmCustomerMain model. Plain getters and setters carry the customer fields. reset clears them
 * before the inherited reset runs, and getToModelPropertyMap tells the form-to-model conversion
 * how each related-object ID becomes a model reference. Category, creator and manager travel as ID
 * and name pairs, but only the IDs get explicit convertors here.
 */
package com.selnotix.kmss.km.keydata.customer.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.keydata.base.forms.KmKeydataBaseForm;
import com.selnotix.kmss.km.keydata.customer.model.KmCustomerCategory;
import com.selnotix.kmss.km.keydata.customer.model.KmCustomerMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 对象的form表单
 */
public class KmCustomerMainForm extends KmKeydataBaseForm {

	protected String fdBrief = null;
	public String getFdBrief() {
		return fdBrief;
	}
	public void setFdBrief(String fdBrief) {
		this.fdBrief = fdBrief;
	}
	
	protected String fdEnglishName = null;
	public String getFdEnglishName() {
		return fdEnglishName;
	}
	public void setFdEnglishName(String fdEnglishName) {
		this.fdEnglishName = fdEnglishName;
	}
	
	protected String fdPinyin = null;
	public String getFdPinyin() {
		return fdPinyin;
	}
	public void setFdPinyin(String fdPinyin) {
		this.fdPinyin = fdPinyin;
	}
	
	protected String fdPayNo = null;
	public String getFdPayNo() {
		return fdPayNo;
	}
	public void setFdPayNo(String fdPayNo) {
		this.fdPayNo = fdPayNo;
	}
	
	protected String fdAddress = null;
	public String getFdAddress() {
		return fdAddress;
	}
	public void setFdAddress(String fdAddress) {
		this.fdAddress = fdAddress;
	}
	
	protected String fdPostcode = null;
	public String getFdPostcode() {
		return fdPostcode;
	}
	public void setFdPostcode(String fdPostcode) {
		this.fdPostcode = fdPostcode;
	}
	
	protected String fdPhone = null;
	public String getFdPhone() {
		return fdPhone;
	}
	public void setFdPhone(String fdPhone) {
		this.fdPhone = fdPhone;
	}
	
	protected String fdFax = null;
	public String getFdFax() {
		return fdFax;
	}
	public void setFdFax(String fdFax) {
		this.fdFax = fdFax;
	}
	
	protected String fdUrl = null;
	public String getFdUrl() {
		return fdUrl;
	}
	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}
	
	protected String fdCredit = null;
	public String getFdCredit() {
		return fdCredit;
	}
	public void setFdCredit(String fdCredit) {
		this.fdCredit = fdCredit;
	}

	protected String fdDescription = null;
	 /**
	  * Built on the first call of getToModelPropertyMap and then shared by every instance of this
	  * form class, since the field is static.
	  */
	 static private volatile FormToModelPropertyMap toModelPropertyMap ;
	/**
	 * Category ID from the form; getToModelPropertyMap turns it into the model's
	 * kmCustomerCategory reference.
	 */
	protected String  fdCustomerCategoryId;
	
	/**
	 * Category display name, filled from the model through KmCustomerMain's to-form map; it has no
	 * entry in the to-model map.
	 */
	protected String fdCustomerCategoryName;
	public String getFdDescription() {
		return fdDescription;
	}
	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	/**
	 * Clears this class's customer fields and several inherited ones, then calls the inherited
	 * reset last, so anything the superclass sets during its reset takes effect after these nulls.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdName = null;
		this.fdCode = null;
		this.docCreateTime = null;
		this.docAlterTime = null;
		this.fdBrief = null;
		this.fdEnglishName = null;
		this.fdPinyin = null;
		this.fdPayNo = null;
		this.fdAddress = null;
		this.fdPostcode = null;
		this.fdPhone = null;
		this.fdFax = null;
		this.fdUrl = null;
		this.fdCredit = null;
		this.fdDescription = null;
		this.docCreatorId = null;
		this.docCreatorName = null;
		this.fdCustomerManagerId = null;
		this.fdCustomerManagerName = null;
		super.reset(mapping, request);
	}
	
	@Override
	public Class getModelClass() {
		return KmCustomerMain.class;
	}

	/**
	 * Starts from the superclass mapping and adds three ID-to-model convertors; for example, a
	 * submitted fdCustomerManagerId is resolved to a SysOrgElement and set as the model's
	 * fdCustomerManager. The result is cached in the static field, so later calls return the same
	 * map, and changes to the superclass mapping after the first call are not picked up.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if(toModelPropertyMap==null){
			FormToModelPropertyMap map=new FormToModelPropertyMap();
			// Copying the parent entries first keeps the inherited field mappings; the puts below
			// add to them or replace entries that have the same key.
			map.putAll(super.getToModelPropertyMap());
			map.put("docCreatorId", new FormConvertor_IDToModel(
					"docCreator", SysOrgElement.class));
			map.put("fdCustomerCategoryId", new FormConvertor_IDToModel(
					"kmCustomerCategory", KmCustomerCategory.class));
			map.put("fdCustomerManagerId", new FormConvertor_IDToModel(
					"fdCustomerManager", SysOrgElement.class));
			toModelPropertyMap=map;
		}
		return toModelPropertyMap;
	}

	public String getFdCustomerCategoryId() {
		return fdCustomerCategoryId;
	}
	public void setFdCustomerCategoryId(String fdCustomerCategoryId) {
		this.fdCustomerCategoryId = fdCustomerCategoryId;
	}
	public String getFdCustomerCategoryName() {
		return fdCustomerCategoryName;
	}
	public void setFdCustomerCategoryName(String fdCustomerCategoryName) {
		this.fdCustomerCategoryName = fdCustomerCategoryName;
	}
	// 客户经理（人员）
	private String fdCustomerManagerId;
	/**
	 * Manager display name, read from fdCustomerManager.fdName of the model; like the category
	 * name, it is not mapped back to the model.
	 */
	private String fdCustomerManagerName;
	public void setFdCustomerManagerName(String fdCustomerManagerName) {
		this.fdCustomerManagerName = fdCustomerManagerName;
	}
	public String getFdCustomerManagerName() {
		return fdCustomerManagerName;
	}
	public void setFdCustomerManagerId(String fdCustomerManagerId) {
		this.fdCustomerManagerId = fdCustomerManagerId;
	}
	public String getFdCustomerManagerId() {
		return fdCustomerManagerId;
	}
}
