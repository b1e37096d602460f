/*
 * Holds one supplier record. It has identifying and contact fields, an owning company,
 * availability and audit fields, and a list of bank account records that point back to it.
 * getFormClass ties it to FsscBaseSupplierForm. The shared property map is built on the first call
 * and reused after that. It flattens the single references into id and name form properties. The
 * account list is handed to a list-to-string convertor, so the form sees the accounts as id and
 * name strings, not objects.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseSupplierForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 供应商
 */
public class FsscBaseSupplier extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdCode;

	private FsscBaseCompany fdCompany;

	private String fdType;

	private String fdTaxNo;

	private String fdErpNo;

	private String fdAddress;

	private String fdPhoneNo;

	private String fdSourceLink;

	// 银行账户
	private List<FsscBaseSupplierAccount> fdAccountList = new ArrayList<FsscBaseSupplierAccount>();

	private Boolean fdIsAvailable;

	private SysOrgPerson docCreator;

	private Date docCreateTime;

	private SysOrgPerson docAlteror;

	private Date docAlterTime;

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

	public FsscBaseCompany getFdCompany() {
		return fdCompany;
	}

	public void setFdCompany(FsscBaseCompany fdCompany) {
		this.fdCompany = fdCompany;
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

	/**
	 * Returns the live list object, so a caller that adds or removes items changes this supplier's
	 * accounts directly. The field starts as an empty ArrayList, so a new supplier returns an
	 * empty list, not null.
	 */
	public List<FsscBaseSupplierAccount> getFdAccountList() {
		return fdAccountList;
	}

	/**
	 * Replaces the whole list reference. Passing null leaves the field null, and later callers of
	 * the getter then get null instead of the initial empty list.
	 */
	public void setFdAccountList(List<FsscBaseSupplierAccount> fdAccountList) {
		this.fdAccountList = fdAccountList;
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

	@Override
	public Class<FsscBaseSupplierForm> getFormClass() {
		return FsscBaseSupplierForm.class;
	}

	/**
	 * Shared by every supplier instance. It is filled by the first call to getToFormPropertyMap
	 * and returned unchanged afterwards.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The entries below are added only when no map has been built yet. Each later call skips
		// straight to the return.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Base class mappings go in first, and this class's entries are then added alongside
			// them.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCompany.fdId", "fdCompanyId");
			toFormPropertyMap.put("fdCompany.fdName", "fdCompanyName");
			// The account list maps to a convertor object, not a plain property name. Its two
			// colon-separated strings are set side by side: fdAccountIds is paired with fdId and
			// fdAccountNames with fdName, so a supplier with two accounts yields two ids and two
			// names for the form.
			toFormPropertyMap.put("fdAccountList", new ModelConvertor_ModelListToString("fdAccountIds:fdAccountNames", "fdId:fdName"));
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
		}
		return toFormPropertyMap;
	}
}
