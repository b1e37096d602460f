/*
 * Carries the fields of a FsscBaseSupplier as strings for a web form, together with one uploaded
 * file, and describes how those fields reach the model. Most fields are plain text such as tax
 * number, address and phone. Four ids are converted: the company id becomes one FsscBaseCompany,
 * the creator and alteror ids each become a SysOrgPerson, and the account ids go through
 * FormConvertor_IDsToModelList to a list of FsscBaseSupplierAccount. reset nulls all twenty
 * fields, including the file, before calling ExtendForm.reset. The conversion map is built once
 * into a static field and shared.
 */
package com.selnotix.kmss.fssc.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseSupplier;
import com.selnotix.kmss.fssc.base.model.FsscBaseSupplierAccount;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;
import javax.servlet.http.HttpServletRequest;

/**
 * Form of FsscBaseSupplier
 */
public class FsscBaseSupplierForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdCode;

	/**
	 * Converted to fdCompany of type FsscBaseCompany by the map.
	 */
	private String fdCompanyId;

	/**
	 * No map entry uses this name; it sits beside the id only as text.
	 */
	private String fdCompanyName;

	/**
	 * A plain string; getToModelPropertyMap adds nothing for it, and the same holds for the tax,
	 * ERP, address, phone and source link fields below.
	 */
	private String fdType;

	private String fdTaxNo;

	private String fdErpNo;

	private String fdAddress;

	private String fdPhoneNo;

	private String fdSourceLink;

	// 银行账户
	private String fdAccountIds;

	/**
	 * Text shown beside the account ids; it has no map entry.
	 */
	private String fdAccountNames;

	private String fdIsAvailable;

	private String docCreatorId;

	private String docCreatorName;

	/**
	 * Listed through addNoConvertProperty, as docAlterTime is.
	 */
	private String docCreateTime;

	private String docAlterorId;

	private String docAlterorName;

	private String docAlterTime;

	/**
	 * Typed as the upload package's FormFile rather than String. It has no entry in
	 * getToModelPropertyMap, so nothing in this class passes it to the model.
	 */
	private FormFile fdFile;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	public String getFdCompanyId() {
		return fdCompanyId;
	}

	public void setFdCompanyId(String fdCompanyId) {
		this.fdCompanyId = fdCompanyId;
	}

	public String getFdCompanyName() {
		return fdCompanyName;
	}

	public void setFdCompanyName(String fdCompanyName) {
		this.fdCompanyName = fdCompanyName;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdTaxNo() {
		return fdTaxNo;
	}

	public void setFdTaxNo(String fdTaxNo) {
		this.fdTaxNo = fdTaxNo;
	}

	public String getFdErpNo() {
		return fdErpNo;
	}

	public void setFdErpNo(String fdErpNo) {
		this.fdErpNo = fdErpNo;
	}

	public String getFdAddress() {
		return fdAddress;
	}

	public void setFdAddress(String fdAddress) {
		this.fdAddress = fdAddress;
	}

	public String getFdPhoneNo() {
		return fdPhoneNo;
	}

	public void setFdPhoneNo(String fdPhoneNo) {
		this.fdPhoneNo = fdPhoneNo;
	}

	public String getFdSourceLink() {
		return fdSourceLink;
	}

	public void setFdSourceLink(String fdSourceLink) {
		this.fdSourceLink = fdSourceLink;
	}

	public String getFdAccountIds() {
		return fdAccountIds;
	}

	public void setFdAccountIds(String fdAccountIds) {
		this.fdAccountIds = fdAccountIds;
	}

	public String getFdAccountNames() {
		return fdAccountNames;
	}

	public void setFdAccountNames(String fdAccountNames) {
		this.fdAccountNames = fdAccountNames;
	}

	public String getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(String fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public FormFile getFdFile() {
		return fdFile;
	}

	/**
	 * Stores whatever FormFile is passed in, including null; reset also sets it back to null.
	 */
	public void setFdFile(FormFile fdFile) {
		this.fdFile = fdFile;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field, the file included, is nulled before super.reset. A new field needs a line
		// here, or its previous value is kept across resets.
		fdName = null;
		fdCode = null;
		fdCompanyId = null;
		fdCompanyName = null;
		fdType = null;
		fdTaxNo = null;
		fdErpNo = null;
		fdAddress = null;
		fdPhoneNo = null;
		fdSourceLink = null;
		fdAccountIds = null;
		fdAccountNames = null;
		fdIsAvailable = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		docAlterorId = null;
		docAlterorName = null;
		docAlterTime = null;
		fdFile = null;
		super.reset(mapping, request);
	}

	/**
	 * Fixes FsscBaseSupplier as the model through the narrowed return type.
	 */
	@Override
	public Class<FsscBaseSupplier> getModelClass() {
		return FsscBaseSupplier.class;
	}

	/**
	 * Static and lazily filled, so all instances of this form share one map.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Entries are added only while the map is still null, which happens on the first call
		// alone.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Inherited entries from ExtendForm are copied in before this form's five additions.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			toModelPropertyMap.put("fdCompanyId", new FormConvertor_IDToModel("fdCompany", FsscBaseCompany.class));
			// The plural form field fdAccountIds feeds fdAccountList; the converter type and
			// target name differ from the single-id entries around it.
			toModelPropertyMap.put("fdAccountIds", new FormConvertor_IDsToModelList("fdAccountList", FsscBaseSupplierAccount.class));
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			toModelPropertyMap.put("docAlterorId", new FormConvertor_IDToModel("docAlteror", SysOrgPerson.class));
		}
		return toModelPropertyMap;
	}
}
