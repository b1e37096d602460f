/*
 * A material item with a name, a code, a material type, a unit, an inventory flag, a status
 * string, an availability flag and audit fields. The form map flattens the type and the two audit
 * people into id and name pairs; this model has no company field.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseMaterialInfoForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.Date;

/**
 * 物料
 */
public class FsscBaseMaterialInfo extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdCode;

	/**
	 * Refers to a material type object; its fdId and fdName reach the form as fdTypeId and
	 * fdTypeName.
	 */
	private FsscBaseMaterialType fdType;

	/**
	 * Free text; no list of allowed units is checked here.
	 */
	private String fdUnit;

	// 是否库存物料
	private Boolean fdIsInventory;

	/**
	 * A plain string separate from fdIsAvailable, with no set of allowed values kept in this
	 * class.
	 */
	private String fdStatus;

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

	public FsscBaseMaterialType getFdType() {
		return fdType;
	}

	public void setFdType(FsscBaseMaterialType fdType) {
		this.fdType = fdType;
	}

	public String getFdUnit() {
		return fdUnit;
	}

	public void setFdUnit(String fdUnit) {
		this.fdUnit = fdUnit;
	}

	public Boolean getFdIsInventory() {
		return fdIsInventory;
	}

	public void setFdIsInventory(Boolean fdIsInventory) {
		this.fdIsInventory = fdIsInventory;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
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
	public Class<FsscBaseMaterialInfoForm> getFormClass() {
		return FsscBaseMaterialInfoForm.class;
	}

	/**
	 * Static and built lazily, so one copy serves every instance.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The entries are added only on the first call, while the field is still null.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// After the superclass copy there are six entries in all, with the type entries ahead
			// of the audit ones.
			toFormPropertyMap.put("fdType.fdId", "fdTypeId");
			toFormPropertyMap.put("fdType.fdName", "fdTypeName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
		}
		return toFormPropertyMap;
	}
}
