/*
 * Holds one line of a fixed-asset requisition: the asset card taken, the taking department and
 * person, the take date, the storage address and, through the field name, the requisition the line
 * belongs to. Accessors only read and write fields. getFormClass and getToFormPropertyMap tell the
 * conversion layer which form pairs with this model and how each form property is read from a
 * model path.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyGetListForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * 固定资产领用单-明细
 */
public class KmAssetApplyGetList extends BaseModel {

	// 创建时间
	protected Date docCreateTime;
	// 创建人
	protected SysOrgPerson docCreator;
	// 领用日期
	protected Date fdGetDate;
	// 领用部门
	protected SysOrgElement fdGetDept;
	// 领用人
	protected SysOrgElement fdGetPerson;
	// 固定资产
	protected KmAssetCard fdAssetCard;
	// 存放地点
	protected KmAssetAddress fdAssetAddress;
	// 固定资产领用单
	protected KmAssetApplyGet name;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public Date getFdGetDate() {
		return fdGetDate;
	}

	public void setFdGetDate(Date fdGetDate) {
		this.fdGetDate = fdGetDate;
	}

	public SysOrgElement getFdGetDept() {
		return fdGetDept;
	}

	public void setFdGetDept(SysOrgElement fdGetDept) {
		this.fdGetDept = fdGetDept;
	}

	public SysOrgElement getFdGetPerson() {
		return fdGetPerson;
	}

	public void setFdGetPerson(SysOrgElement fdGetPerson) {
		this.fdGetPerson = fdGetPerson;
	}

	public KmAssetCard getFdAssetCard() {
		return fdAssetCard;
	}

	public void setFdAssetCard(KmAssetCard fdAssetCard) {
		this.fdAssetCard = fdAssetCard;
	}

	public KmAssetAddress getFdAssetAddress() {
		return fdAssetAddress;
	}

	public void setFdAssetAddress(KmAssetAddress fdAssetAddress) {
		this.fdAssetAddress = fdAssetAddress;
	}

	public KmAssetApplyGet getName() {
		return name;
	}

	public void setName(KmAssetApplyGet name) {
		this.name = name;
	}

	/**
	 * Names the form class that conversion pairs with this line.
	 */
	public Class getFormClass() {
		return KmAssetApplyGetListForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The first call copies the parent's entries and then adds this class's own, so every
		// later call returns the same cached map.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Each organization link is flattened into an id property and a name property.
			toFormPropertyMap.put("fdGetDept.fdId", "fdGetDeptId");
			toFormPropertyMap.put("fdGetDept.fdName", "fdGetDeptName");
			toFormPropertyMap.put("fdGetPerson.fdId", "fdGetPersonId");
			toFormPropertyMap.put("fdGetPerson.fdName", "fdGetPersonName");
			toFormPropertyMap.put("fdAssetCard.fdId", "fdAssetCardId");
			toFormPropertyMap.put("fdAssetCard.fdName", "fdAssetCardName");
			toFormPropertyMap.put("fdAssetCard.fdCode", "fdCardNo");
			// Paths may go several levels deep: this one runs from the card to its category, and
			// the category's name fills fdCardCate.
			toFormPropertyMap.put("fdAssetCard.fdAssetCategory.fdName",
					"fdCardCate");
			toFormPropertyMap.put("fdAssetCard.fdStandard", "fdCardStandard");
			toFormPropertyMap.put("fdAssetCard.fdFirstValue", "fdFirstValue");
			toFormPropertyMap.put("fdAssetAddress.fdId", "fdAssetAddressId");
			toFormPropertyMap.put("fdAssetAddress.fdAddress",
					"fdAssetAddressName");
			// The requisition held in name supplies nameId and, from its docSubject, nameName.
			toFormPropertyMap.put("name.fdId", "nameId");
			toFormPropertyMap.put("name.docSubject", "nameName");
			// The date goes through a converter set to the "date" type rather than a plain
			// path-to-name entry.
			toFormPropertyMap.put("fdGetDate",
					new ModelConvertor_Common("fdGetDate")
							.setDateTimeType("date"));
		}
		return toFormPropertyMap;
	}

	/**
	 * Static, so one map serves every instance; it stays null until the first getToFormPropertyMap
	 * call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap = null;
}
