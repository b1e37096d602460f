/*
 * Web form bean that carries a KmProviderMain record's fields as strings between the request and
 * the model, along with an uploaded file and attachment sub-forms. Request values are bound
 * through the setters, and reset clears the text fields between uses. getModelClass and
 * getToModelPropertyMap tell the base form what to convert into; the three id fields are turned
 * into referenced entities. Attachment details are kept in an AutoHashMap owned by each form
 * instance.
 */
package com.selnotix.kmss.km.provider.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.provider.model.KmProviderCategory;
import com.selnotix.kmss.km.provider.model.KmProviderMain;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

public class KmProviderMainForm extends ExtendAuthForm implements IAttachmentForm {

	protected String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * Held as text like every other field here, so any date parsing happens outside this class.
	 */
	protected String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	protected String docAlterTime = null;

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	protected String fdCode = null;

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	protected String fdBiao = null;

	public String getFdBiao() {
		return fdBiao;
	}

	public void setFdBiao(String fdBiao) {
		this.fdBiao = fdBiao;
	}

	protected String fdLegal = null;

	public String getFdLegal() {
		return fdLegal;
	}

	public void setFdLegal(String fdLegal) {
		this.fdLegal = fdLegal;
	}

	protected String fdCreateDate = null;

	public String getFdCreateDate() {
		return fdCreateDate;
	}

	public void setFdCreateDate(String fdCreateDate) {
		this.fdCreateDate = fdCreateDate;
	}

	/**
	 * Numeric-looking values are also kept as raw strings; this class neither parses nor checks
	 * them.
	 */
	protected String fdRegMoney = null;

	public String getFdRegMoney() {
		return fdRegMoney;
	}

	public void setFdRegMoney(String fdRegMoney) {
		this.fdRegMoney = fdRegMoney;
	}

	protected String fdPersonNum = null;

	public String getFdPersonNum() {
		return fdPersonNum;
	}

	public void setFdPersonNum(String fdPersonNum) {
		this.fdPersonNum = fdPersonNum;
	}

	protected String fdCountry = null;

	public String getFdCountry() {
		return fdCountry;
	}

	public void setFdCountry(String fdCountry) {
		this.fdCountry = fdCountry;
	}

	protected String fdCity = null;

	public String getFdCity() {
		return fdCity;
	}

	public void setFdCity(String fdCity) {
		this.fdCity = fdCity;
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

	protected String fdWwwAddress = null;

	public String getFdWwwAddress() {
		return fdWwwAddress;
	}

	public void setFdWwwAddress(String fdWwwAddress) {
		this.fdWwwAddress = fdWwwAddress;
	}

	protected String fdContactPerson = null;

	public String getFdContactPerson() {
		return fdContactPerson;
	}

	public void setFdContactPerson(String fdContactPerson) {
		this.fdContactPerson = fdContactPerson;
	}

	protected String fdPhoneNo = null;

	public String getFdPhoneNo() {
		return fdPhoneNo;
	}

	public void setFdPhoneNo(String fdPhoneNo) {
		this.fdPhoneNo = fdPhoneNo;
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

	protected String fdTaxationNo = null;

	public String getFdTaxationNo() {
		return fdTaxationNo;
	}

	public void setFdTaxationNo(String fdTaxationNo) {
		this.fdTaxationNo = fdTaxationNo;
	}

	protected String fdAccountBank = null;

	public String getFdAccountBank() {
		return fdAccountBank;
	}

	public void setFdAccountBank(String fdAccountBank) {
		this.fdAccountBank = fdAccountBank;
	}

	protected String fdAccountPoint = null;

	public String getFdAccountPoint() {
		return fdAccountPoint;
	}

	public void setFdAccountPoint(String fdAccountPoint) {
		this.fdAccountPoint = fdAccountPoint;
	}

	protected String fdAccountNo = null;

	public String getFdAccountNo() {
		return fdAccountNo;
	}

	public void setFdAccountNo(String fdAccountNo) {
		this.fdAccountNo = fdAccountNo;
	}

	protected String fdOrganizNo = null;

	public String getFdOrganizNo() {
		return fdOrganizNo;
	}

	public void setFdOrganizNo(String fdOrganizNo) {
		this.fdOrganizNo = fdOrganizNo;
	}

	protected String fdRemark = null;

	public String getFdRemark() {
		return fdRemark;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}

	protected String fdIsvalidate = null;

	public String getFdIsvalidate() {
		return fdIsvalidate;
	}

	public void setFdIsvalidate(String fdIsvalidate) {
		this.fdIsvalidate = fdIsvalidate;
	}

	/**
	 * The id is converted into a KmProviderCategory reference under docCategory through the
	 * property map. The name field has no entry in the map built here.
	 */
	protected String docCategoryId = null;

	public String getDocCategoryId() {
		return docCategoryId;
	}

	public void setDocCategoryId(String docCategoryId) {
		this.docCategoryId = docCategoryId;
	}

	protected String docCategoryName = null;

	public String getDocCategoryName() {
		return docCategoryName;
	}

	public void setDocCategoryName(String docCategoryName) {
		this.docCategoryName = docCategoryName;
	}

	/**
	 * Creator and alteror ids are resolved into SysOrgElement references through the property map.
	 * On add, KmProviderMainDaoImp also fills in the creator when it is still null after
	 * conversion.
	 */
	protected String docCreatorId = null;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	protected String docCreatorName = null;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	protected String docAlterorId = null;

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	protected String docAlterorName = null;

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	/**
	 * Uploaded file for the form. The reset method below does not null this field itself.
	 */
	protected FormFile file = null;

	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}

	/**
	 * Clears this class's text fields first and then lets super.reset handle inherited state.
	 * docStatus is an inherited field, and it is given the value "30" here before the base reset
	 * runs.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdName = null;
		this.docStatus = "30";
		this.docCreateTime = null;
		this.docAlterTime = null;
		this.fdCode = null;
		this.fdBiao = null;
		this.fdLegal = null;
		this.fdCreateDate = null;
		this.fdRegMoney = null;
		this.fdPersonNum = null;
		this.fdCountry = null;
		this.fdCity = null;
		this.fdAddress = null;
		this.fdPost = null;
		this.fdWwwAddress = null;
		this.fdContactPerson = null;
		this.fdPhoneNo = null;
		this.fdEmail = null;
		this.fdFax = null;
		this.fdSummary = null;
		this.fdAccountName = null;
		this.fdTaxationNo = null;
		this.fdAccountBank = null;
		this.fdAccountPoint = null;
		this.fdAccountNo = null;
		this.fdOrganizNo = null;
		this.fdRemark = null;
		this.fdIsvalidate = null;
		this.docCategoryId = null;
		this.docCategoryName = null;
		this.docCreatorId = null;
		this.docCreatorName = null;
		this.docAlterorId = null;
		this.docAlterorName = null;
		super.reset(mapping, request);
	}

	/**
	 * Names the model class that the base form converts this form into and from.
	 */
	public Class getModelClass() {
		return KmProviderMain.class;
	}

	/**
	 * Static, so one map is shared by every instance of this form once it has been built.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Built lazily on the first call. The parent's entries are copied first, and then the three id
	 * entries are added or replace inherited ones. Each entry turns an id string into an entity of
	 * the given class, stored under the named model property. For example, a docCategoryId of
	 * "abc" becomes a KmProviderCategory with that id, set on docCategory. Later calls return the
	 * same map without rebuilding it.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is assigned to the static field before it is filled, and each later call just
		// returns that field.
		if (KmProviderMainForm.toModelPropertyMap == null) {
			KmProviderMainForm.toModelPropertyMap = new FormToModelPropertyMap();
			KmProviderMainForm.toModelPropertyMap.putAll(super.getToModelPropertyMap());
			KmProviderMainForm.toModelPropertyMap.put("docCategoryId",
					new FormConvertor_IDToModel("docCategory", KmProviderCategory.class));
			KmProviderMainForm.toModelPropertyMap.put("docCreatorId",
					new FormConvertor_IDToModel("docCreator", SysOrgElement.class));
			KmProviderMainForm.toModelPropertyMap.put("docAlterorId",
					new FormConvertor_IDToModel("docAlteror", SysOrgElement.class));
		}
		return KmProviderMainForm.toModelPropertyMap;
	}

	/**
	 * Each form instance gets its own AutoHashMap, created with AttachmentDetailsForm as its value
	 * class. getAttachmentForms returns this same object, so changes made by callers stay on the
	 * form.
	 */
	AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

	@Override
	public AutoHashMap getAttachmentForms() {
		return autoHashMap;
	}
}
