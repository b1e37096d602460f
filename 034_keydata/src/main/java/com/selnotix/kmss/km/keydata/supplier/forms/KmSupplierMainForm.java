/*
 * Holds the posted fields of a supplier record as strings and describes how they map onto the
 * KmSupplierMain model. reset clears the form before reuse, and KmSupplierMainAction.createNewForm
 * calls it before filling in defaults. A shared property map, built once, adds converters that
 * turn the creator id and category id into the model's creator and category. The category id and
 * display name sit beside the supplier fields and are filled by the action when a new form starts
 * from a category.
 */
package com.selnotix.kmss.km.keydata.supplier.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.keydata.base.forms.KmKeydataBaseForm;
import com.selnotix.kmss.km.keydata.supplier.model.KmSupplierCategory;
import com.selnotix.kmss.km.keydata.supplier.model.KmSupplierMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmSupplierMainForm extends KmKeydataBaseForm {
	
	/**
	 * The fields from here through fdAccountNo are plain string properties, and each one is set
	 * back to null in reset.
	 */
	protected String fdLegal = null;  
	public String getFdLegal() {
		return fdLegal;
	}
	public void setFdLegal(String fdLegal) {
		this.fdLegal = fdLegal;
	}
	
	protected String fdEstablishedDate = null;  
	public String getFdEstablishedDate() {
		return fdEstablishedDate;
	}
	public void setFdEstablishedDate(String fdEstablishedDate) {
		this.fdEstablishedDate = fdEstablishedDate;
	}
	
	protected String fdRegMoney = null;  
	public String getFdRegMoney() {
		return fdRegMoney;
	}
	public void setFdRegMoney(String fdRegMoney) {
		this.fdRegMoney = fdRegMoney;
	}
	
	protected String fdAddress = null;  
	public String getFdAddress() {
		return fdAddress;
	}
	public void setFdAddress(String fdAddress) {
		this.fdAddress = fdAddress;
	}
	
	protected String fdPost = null;  
	public String getFdPost() {
		return fdPost;
	}
	public void setFdPost(String fdPost) {
		this.fdPost = fdPost;
	}
	
	protected String fdUrl = null;  
	public String getFdUrl() {
		return fdUrl;
	}
	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}
	
	protected String fdContactPerson = null;  
	public String getFdContactPerson() {
		return fdContactPerson;
	}
	public void setFdContactPerson(String fdContactPerson) {
		this.fdContactPerson = fdContactPerson;
	}
	
	protected String fdPhone = null;  
	public String getFdPhone() {
		return fdPhone;
	}
	public void setFdPhone(String fdPhone) {
		this.fdPhone = fdPhone;
	}
	
	protected String fdEmail = null;  
	public String getFdEmail() {
		return fdEmail;
	}
	public void setFdEmail(String fdEmail) {
		this.fdEmail = fdEmail;
	}
	
	protected String fdFax = null;  
	public String getFdFax() {
		return fdFax;
	}
	public void setFdFax(String fdFax) {
		this.fdFax = fdFax;
	}
	
	protected String fdSummary = null;  
	public String getFdSummary() {
		return fdSummary;
	}
	public void setFdSummary(String fdSummary) {
		this.fdSummary = fdSummary;
	}
	
	protected String fdAccountName = null;  
	public String getFdAccountName() {
		return fdAccountName;
	}
	public void setFdAccountName(String fdAccountName) {
		this.fdAccountName = fdAccountName;
	}
	
	protected String fdAccountBank = null;  
	public String getFdAccountBank() {
		return fdAccountBank;
	}
	public void setFdAccountBank(String fdAccountBank) {
		this.fdAccountBank = fdAccountBank;
	}
	
	protected String fdAccountNo = null;  
	public String getFdAccountNo() {
		return fdAccountNo;
	}
	public void setFdAccountNo(String fdAccountNo) {
		this.fdAccountNo = fdAccountNo;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Clears the supplier string fields along with the inherited name, code, creation and
        // alteration times.
        this.fdName = null;
		this.fdCode = null;
		this.docCreateTime = null;
		this.docAlterTime = null;
		this.fdLegal = null;
		this.fdEstablishedDate = null;
		this.fdRegMoney = null;
		this.fdAddress = null;
		this.fdPost = null;
		this.fdUrl = null;
		this.fdContactPerson = null;
		this.fdPhone = null;
		this.fdEmail = null;
		this.fdFax = null;
		this.fdSummary = null;
		this.fdAccountName = null;
		this.fdAccountBank = null;
		this.fdAccountNo = null;
                  
        // Creator fields are cleared last, before the parent reset handles whatever else the base
        // form holds.
        this.docCreatorId = null;
        this.docCreatorName = null;
        super.reset(mapping, request);
	}
	
	@Override
    public Class getModelClass() {
		// Tells the base form which model class this form converts to and from.
		return KmSupplierMain.class;
	}

	/**
	 * Static, so all instances of this form share it. It is built on the first call and reused
	 * afterward.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;
	@Override
    public FormToModelPropertyMap getToModelPropertyMap() {
		// Starts from the parent's mappings and then adds two id converters. docCreatorId becomes
		// the docCreator org element. fdSupplierCategoryId becomes kmSupplierCategory, which
		// matches getParentProperty in the action.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("docCreatorId",
        			new FormConvertor_IDToModel("docCreator", SysOrgElement.class));
			toModelPropertyMap.put("fdSupplierCategoryId",
					new FormConvertor_IDToModel("kmSupplierCategory", KmSupplierCategory.class));
			
		}
		return toModelPropertyMap;
	}
	/**
	 * The id is turned into the model's category by the map above. createNewForm sets the name for
	 * display from the category path.
	 */
	protected String fdSupplierCategoryId;
	protected String fdSupplierCategoryName;
	
	public String getFdSupplierCategoryId() {
		return fdSupplierCategoryId;
	}
	public void setFdSupplierCategoryId(String fdSupplierCategoryId) {
		this.fdSupplierCategoryId = fdSupplierCategoryId;
	}
	public String getFdSupplierCategoryName() {
		return fdSupplierCategoryName;
	}
	public void setFdSupplierCategoryName(String fdSupplierCategoryName) {
		this.fdSupplierCategoryName = fdSupplierCategoryName;
	}
}
