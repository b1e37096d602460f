/*
 * Detail row of a transfer application: one asset card moved between departments, responsible
 * persons and locations on a transfer date, with a link to the owning KmAssetApplyDivert and
 * creation metadata. The accessors only store and return references. getToFormPropertyMap lazily
 * builds a static map shared by all instances. It copies the parent's entries, then flattens each
 * linked object into id and name form properties, for example fdNowDept into fdNowDeptId and
 * fdNowDeptName.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyDivertListForm;

/**
 * 资产转移明细
 *
 */
public class KmAssetApplyDivertList extends BaseModel {

	protected java.util.Date docCreateTime;

	protected com.selnotix.kmss.sys.organization.model.SysOrgPerson docCreator;

	/**
	 * 调拨日期
	 */
	protected java.util.Date fdDivertDate;
	
	/**
	 * 申请编号
	 */
	protected KmAssetApplyDivert fdApplyDivert;

	/**
	 * 原部门
	 */
	protected com.selnotix.kmss.sys.organization.model.SysOrgElement fdOldDept;

	/**
	 * 调出部门
	 */
	protected com.selnotix.kmss.sys.organization.model.SysOrgElement fdNowDept;

	/**
	 * 调出责任人
	 */
	protected com.selnotix.kmss.sys.organization.model.SysOrgElement fdGetPerson;
	
	/**
	 * 调入责任人
	 */
	protected com.selnotix.kmss.sys.organization.model.SysOrgElement fdNowPerson;

	/**
	 * 资产名称
	 */
	protected KmAssetCard fdAssetCard;

	/**
	 * 到达位置
	 */
	protected KmAssetAddress fdNewAddress;

	/**
	 * 原始位置
	 */
	protected KmAssetAddress fdOldAddress;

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
	
	public java.util.Date getFdDivertDate() {
		return fdDivertDate;
	}

	public void setFdDivertDate(java.util.Date fdDivertDate) {
		this.fdDivertDate = fdDivertDate;
	}
	
	public KmAssetApplyDivert getFdApplyDivert() {
		return fdApplyDivert;
	}

	public void setFdApplyDivert(KmAssetApplyDivert fdApplyDivert) {
		this.fdApplyDivert = fdApplyDivert;
	}

	public com.selnotix.kmss.sys.organization.model.SysOrgElement getFdOldDept() {
		return fdOldDept;
	}

	public void setFdOldDept(com.selnotix.kmss.sys.organization.model.SysOrgElement fdOldDept) {
		this.fdOldDept = fdOldDept;
	}

	public com.selnotix.kmss.sys.organization.model.SysOrgElement getFdNowDept() {
		return fdNowDept;
	}

	public void setFdNowDept(com.selnotix.kmss.sys.organization.model.SysOrgElement fdNowDept) {
		this.fdNowDept = fdNowDept;
	}
	
	public com.selnotix.kmss.sys.organization.model.SysOrgElement getFdGetPerson() {
		return fdGetPerson;
	}
	
	public void setFdGetPerson(com.selnotix.kmss.sys.organization.model.SysOrgElement fdGetPerson) {
		this.fdGetPerson = fdGetPerson;
	}

	public com.selnotix.kmss.sys.organization.model.SysOrgElement getFdNowPerson() {
		return fdNowPerson;
	}

	public void setFdNowPerson(com.selnotix.kmss.sys.organization.model.SysOrgElement fdNowPerson) {
		this.fdNowPerson = fdNowPerson;
	}

	public KmAssetCard getFdAssetCard() {
		return fdAssetCard;
	}

	public void setFdAssetCard(KmAssetCard fdAssetCard) {
		this.fdAssetCard = fdAssetCard;
	}

	public KmAssetAddress getFdNewAddress() {
		return fdNewAddress;
	}

	public void setFdNewAddress(KmAssetAddress fdNewAddress) {
		this.fdNewAddress = fdNewAddress;
	}

	public KmAssetAddress getFdOldAddress() {
		return fdOldAddress;
	}

	public void setFdOldAddress(KmAssetAddress fdOldAddress) {
		this.fdOldAddress = fdOldAddress;
	}

	@Override
	public Class getFormClass() {
		return KmAssetApplyDivertListForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is built on the first call only, and later calls return the same map, so entries
		// added here apply to every instance.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The owning application is shown by its id and by its docSubject, as
			// fdApplyDivertName.
			toFormPropertyMap.put("fdApplyDivert.fdId", "fdApplyDivertId");
			toFormPropertyMap.put("fdApplyDivert.docSubject","fdApplyDivertName");
			toFormPropertyMap.put("fdOldDept.fdId", "fdOldDeptId");
			toFormPropertyMap.put("fdOldDept.fdName", "fdOldDeptName");
			toFormPropertyMap.put("fdNowDept.fdId", "fdNowDeptId");
			toFormPropertyMap.put("fdNowDept.fdName", "fdNowDeptName");
			// Both persons map to id and name pairs under their own field names, fdGetPerson and
			// fdNowPerson. Unlike the department and address fields, they carry no old or new
			// prefix.
			toFormPropertyMap.put("fdGetPerson.fdId","fdGetPersonId");
			toFormPropertyMap.put("fdGetPerson.fdName","fdGetPersonName");
			toFormPropertyMap.put("fdNowPerson.fdId", "fdNowPersonId");
			toFormPropertyMap.put("fdNowPerson.fdName", "fdNowPersonName");
			toFormPropertyMap.put("fdAssetCard.fdId", "fdAssetCardId");
			toFormPropertyMap.put("fdAssetCard.fdName", "fdAssetCardName");
			// Card details use form names that differ from the change and disposal rows: the code
			// goes to fdCardNo, the category name to fdCardCate and the standard to
			// fdCardStandard. Only the category's name is mapped, not its id.
			toFormPropertyMap.put("fdAssetCard.fdCode", "fdCardNo");
			toFormPropertyMap.put("fdAssetCard.fdAssetCategory.fdName","fdCardCate");
			toFormPropertyMap.put("fdAssetCard.fdStandard","fdCardStandard");
			toFormPropertyMap.put("fdAssetCard.fdFirstValue","fdFirstValue");
			toFormPropertyMap.put("fdNewAddress.fdId", "fdNewAddressId");
			toFormPropertyMap.put("fdNewAddress.fdAddress", "fdNewAddressName");
			toFormPropertyMap.put("fdOldAddress.fdId", "fdOldAddressId");
			toFormPropertyMap.put("fdOldAddress.fdAddress", "fdOldAddressName");
			// The transfer date is a field of this row, not of the card. It passes through a
			// ModelConvertor_Common with date-time type date instead of a plain name mapping.
			toFormPropertyMap.put("fdDivertDate", new ModelConvertor_Common("fdDivertDate").setDateTimeType("date"));
		}
		return toFormPropertyMap;
	}
}
