/*
 * Records which fields apply to an expense type within a company, kept as one semicolon-separated
 * string, along with an availability flag and audit fields. The form map flattens the company, the
 * expense type, the creator and the alteror into id and name pairs, and this class adds no entry
 * for fdFields.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseItemFieldForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.Date;

/**
 * 费用类型字段设置
 */
public class FsscBaseItemField extends BaseModel {

	private static final long serialVersionUID = 1L;

	private FsscBaseCompany fdCompany;

	/**
	 * Holds one expense type object, not a collection.
	 */
	private FsscBaseExpenseItem fdItems;

	// 字段，分号分隔
	private String fdFields;

	private Boolean fdIsAvailable;

	private SysOrgPerson docCreator;

	private Date docCreateTime;

	private SysOrgPerson docAlteror;

	private Date docAlterTime;

	public FsscBaseCompany getFdCompany() {
		return fdCompany;
	}

	public void setFdCompany(FsscBaseCompany fdCompany) {
		this.fdCompany = fdCompany;
	}

	public FsscBaseExpenseItem getFdItems() {
		return fdItems;
	}

	public void setFdItems(FsscBaseExpenseItem fdItems) {
		this.fdItems = fdItems;
	}

	public String getFdFields() {
		return fdFields;
	}

	/**
	 * Stored as a single string; nothing here splits it or checks its parts, so an empty or null
	 * value is kept as given.
	 */
	public void setFdFields(String fdFields) {
		this.fdFields = fdFields;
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
	public Class<FsscBaseItemFieldForm> getFormClass() {
		return FsscBaseItemFieldForm.class;
	}

	/**
	 * Static and created on first use, so all instances share it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Superclass entries come first, and then eight entries are added for four references.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCompany.fdId", "fdCompanyId");
			toFormPropertyMap.put("fdCompany.fdName", "fdCompanyName");
			// The expense type's id and name fill fdItemsId and fdItemsName.
			toFormPropertyMap.put("fdItems.fdId", "fdItemsId");
			toFormPropertyMap.put("fdItems.fdName", "fdItemsName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
		}
		return toFormPropertyMap;
	}
}
