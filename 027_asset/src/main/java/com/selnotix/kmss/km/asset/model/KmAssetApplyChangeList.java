/*
 * Detail row of an asset change application: one asset card with its old and new location,
 * department and responsible person, plus a link to the owning KmAssetApplyChange and creation
 * metadata. The getters and setters only store and return references. getToFormPropertyMap
 * supplies the model-to-form mapping, which flattens each linked object into an id and a
 * display-name form property, e.g. fdNewDept becomes fdNewDeptId and fdNewDeptName. The map is
 * static, shared by all instances, built on the first call and reused after that.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyChangeListForm;

public class KmAssetApplyChangeList extends BaseModel{
	protected java.util.Date docCreateTime;
	protected com.selnotix.kmss.sys.organization.model.SysOrgPerson docCreator;
	/**
	 * 申请编号
	 */
	protected com.selnotix.kmss.km.asset.model.KmAssetApplyChange fdApplyChange;
	/**
	 * 原位置
	 */
	protected com.selnotix.kmss.km.asset.model.KmAssetAddress fdOldAddress;
	/**
	 * 原所属部门
	 */
	protected com.selnotix.kmss.sys.organization.model.SysOrgElement fdOldDept;
	/**
	 * 原责任人
	 */
	protected com.selnotix.kmss.sys.organization.model.SysOrgElement fdOldResponsiblePerson;
	/**
	 * 新位置
	 */
	protected com.selnotix.kmss.km.asset.model.KmAssetAddress fdNewAddress;
	/**
	 * 新所属部门
	 */
	protected com.selnotix.kmss.sys.organization.model.SysOrgElement fdNewDept;
	/**
	 * 申请资产
	 */
	protected com.selnotix.kmss.km.asset.model.KmAssetCard fdAssetCard;
	/**
	 * 新责任人
	 */
	protected com.selnotix.kmss.sys.organization.model.SysOrgElement fdResponsiblePerson;
	public java.util.Date getDocCreateTime() {
		return docCreateTime;
	}
	public void setDocCreateTime(java.util.Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
	public com.selnotix.kmss.sys.organization.model.SysOrgPerson getDocCreator() {
		return docCreator;
	}
	public void setDocCreator(com.selnotix.kmss.sys.organization.model.SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}
	public com.selnotix.kmss.km.asset.model.KmAssetApplyChange getFdApplyChange() {
		return fdApplyChange;
	}

	public void setFdApplyChange(com.selnotix.kmss.km.asset.model.KmAssetApplyChange fdApplyChange) {
		this.fdApplyChange = fdApplyChange;
	}

	public com.selnotix.kmss.km.asset.model.KmAssetAddress getFdOldAddress() {
		return fdOldAddress;
	}

	public void setFdOldAddress(com.selnotix.kmss.km.asset.model.KmAssetAddress fdOldAddress) {
		this.fdOldAddress = fdOldAddress;
	}

	public com.selnotix.kmss.sys.organization.model.SysOrgElement getFdOldDept() {
		return fdOldDept;
	}

	public void setFdOldDept(com.selnotix.kmss.sys.organization.model.SysOrgElement fdOldDept) {
		this.fdOldDept = fdOldDept;
	}

	public com.selnotix.kmss.sys.organization.model.SysOrgElement getFdOldResponsiblePerson() {
		return fdOldResponsiblePerson;
	}

	public void setFdOldResponsiblePerson(com.selnotix.kmss.sys.organization.model.SysOrgElement fdOldResponsiblePerson) {
		this.fdOldResponsiblePerson = fdOldResponsiblePerson;
	}

	public com.selnotix.kmss.km.asset.model.KmAssetAddress getFdNewAddress() {
		return fdNewAddress;
	}

	public void setFdNewAddress(com.selnotix.kmss.km.asset.model.KmAssetAddress fdNewAddress) {
		this.fdNewAddress = fdNewAddress;
	}

	public com.selnotix.kmss.sys.organization.model.SysOrgElement getFdNewDept() {
		return fdNewDept;
	}

	public void setFdNewDept(com.selnotix.kmss.sys.organization.model.SysOrgElement fdNewDept) {
		this.fdNewDept = fdNewDept;
	}

	public com.selnotix.kmss.km.asset.model.KmAssetCard getFdAssetCard() {
		return fdAssetCard;
	}

	public void setFdAssetCard(com.selnotix.kmss.km.asset.model.KmAssetCard fdAssetCard) {
		this.fdAssetCard = fdAssetCard;
	}
	public com.selnotix.kmss.sys.organization.model.SysOrgElement getFdResponsiblePerson() {
		return fdResponsiblePerson;
	}
	public void setFdResponsiblePerson(com.selnotix.kmss.sys.organization.model.SysOrgElement fdResponsiblePerson) {
		this.fdResponsiblePerson = fdResponsiblePerson;
	}
	@Override
	public Class getFormClass() {
		return KmAssetApplyChangeListForm.class;
	}

	/**
	 * Shared by every instance. It is volatile so that a thread reading a non-null reference sees
	 * the map as it was written by the thread that published it.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Checked without a lock, so two threads arriving together may each build a map. Each
		// builds an identical one, and the last assignment wins.
		if (toFormPropertyMap == null) {
			// This local variable shadows the static field, so other callers never see the
			// half-filled map before the assignment at the end.
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Keys are dotted paths into this model and values are form property names. The owning
			// application is exposed through its fdId and its docSubject.
			toFormPropertyMap.put("fdApplyChange.fdId", "fdApplyChangeId");
			toFormPropertyMap.put("fdApplyChange.docSubject","fdApplyChangeName");
			toFormPropertyMap.put("fdOldAddress.fdId", "fdOldAddressId");
			toFormPropertyMap.put("fdOldAddress.fdAddress", "fdOldAddressName");
			toFormPropertyMap.put("fdOldDept.fdId", "fdOldDeptId");
			toFormPropertyMap.put("fdOldDept.fdName", "fdOldDeptName");
			toFormPropertyMap.put("fdOldResponsiblePerson.fdId","fdOldResponsiblePersonId");
			toFormPropertyMap.put("fdOldResponsiblePerson.fdName","fdOldResponsiblePersonName");
			toFormPropertyMap.put("fdNewAddress.fdId", "fdNewAddressId");
			toFormPropertyMap.put("fdNewAddress.fdAddress", "fdNewAddressName");
			toFormPropertyMap.put("fdNewDept.fdId", "fdNewDeptId");
			toFormPropertyMap.put("fdNewDept.fdName", "fdNewDeptName");
			toFormPropertyMap.put("fdAssetCard.fdId", "fdAssetCardId");
			toFormPropertyMap.put("fdAssetCard.fdName", "fdAssetCardName");
			// The new responsible person is stored in fdResponsiblePerson but appears on the form
			// as fdNewResponsiblePersonId and fdNewResponsiblePersonName. That leaves the
			// unprefixed fdResponsiblePersonId and fdResponsiblePersonName for the asset card's
			// current responsible person, mapped below.
			toFormPropertyMap.put("fdResponsiblePerson.fdId", "fdNewResponsiblePersonId");
			toFormPropertyMap.put("fdResponsiblePerson.fdName", "fdNewResponsiblePersonName");
			// The remaining entries copy details of the selected asset card and reach up to two
			// levels deep, e.g. fdAssetCard.fdAssetCategory.fdName goes to fdAssetCategoryName.
			toFormPropertyMap.put("fdAssetCard.fdStandard", "fdStandard");
			// This entry maps the purchase date by name alone; no date-type converter is set for
			// it.
			toFormPropertyMap.put("fdAssetCard.fdBuyDate","fdBuyDate");
			toFormPropertyMap.put("fdAssetCard.fdCode", "fdCode");
			toFormPropertyMap.put("fdAssetCard.fdResponsiblePerson.fdId", "fdResponsiblePersonId");
			toFormPropertyMap.put("fdAssetCard.fdResponsiblePerson.fdName", "fdResponsiblePersonName");
			toFormPropertyMap.put("fdAssetCard.fdAssetCategory.fdId","fdAssetCategoryId");
			toFormPropertyMap.put("fdAssetCard.fdAssetCategory.fdName","fdAssetCategoryName");
			toFormPropertyMap.put("fdAssetCard.fdAssetAddress.fdId","fdAssetAddressId");
			toFormPropertyMap.put("fdAssetCard.fdAssetAddress.fdAddress","fdAssetAddressName");
			toFormPropertyMap.put("fdAssetCard.docDept.fdId","docDeptId");
			toFormPropertyMap.put("fdAssetCard.docDept.fdName","docDeptName");
			// Publishes the finished map to the static field. The class qualifier is needed
			// because the local variable hides the field.
			KmAssetApplyChangeList.toFormPropertyMap = toFormPropertyMap;

		}
		// After the if block this name refers to the static field again, so every call returns the
		// shared map.
		return toFormPropertyMap;
	}
}
