/*
 * Detail row of a disposal application: one asset card with its disposal type, net and remaining
 * values, estimated disposal amount, remark and a task detail reference, plus a link to the owning
 * KmAssetApplyDeal. The accessors only store and return values. getToFormPropertyMap lazily builds
 * one static map shared by all instances. It adds the parent's entries first, then paths that
 * flatten the application and the card's details into form properties.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyDealListForm;

/**
 * 资产处置明细
 *
 */
public class KmAssetApplyDealList extends BaseModel{

	protected java.util.Date docCreateTime;
	protected com.selnotix.kmss.sys.organization.model.SysOrgPerson docCreator;
	/*处置方式*/
	protected java.lang.String fdDealType;
	/*账面净值*/
	protected java.lang.Double fdNetValue;
	/*剩余价值*/
	protected java.lang.Double fdRemainValue;
	/*预估处置金额*/
	protected java.lang.Double fdDealMoney;
	/*资产备注*/
	protected java.lang.String fdRemark;
	/*申请编号*/
	protected KmAssetApplyDeal fdApplyDeal;
	/*申请资产*/
	protected KmAssetCard fdAssetCard;
	/*任务明细引用*/
	private String fdTaskDetailRef;

	public java.util.Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(java.util.Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public com.selnotix.kmss.sys.organization.model.SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(
			com.selnotix.kmss.sys.organization.model.SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public java.lang.String getFdDealType() {
		return fdDealType;
	}

	public void setFdDealType(java.lang.String fdDealType) {
		this.fdDealType = fdDealType;
	}

	public java.lang.Double getFdNetValue() {
		return fdNetValue;
	}

	public void setFdNetValue(java.lang.Double fdNetValue) {
		this.fdNetValue = fdNetValue;
	}

	public java.lang.Double getFdRemainValue() {
		return fdRemainValue;
	}

	public void setFdRemainValue(java.lang.Double fdRemainValue) {
		this.fdRemainValue = fdRemainValue;
	}

	public java.lang.Double getFdDealMoney() {
		return fdDealMoney;
	}

	public void setFdDealMoney(java.lang.Double fdDealMoney) {
		this.fdDealMoney = fdDealMoney;
	}

	public java.lang.String getFdRemark() {
		return fdRemark;
	}

	public void setFdRemark(java.lang.String fdRemark) {
		this.fdRemark = fdRemark;
	}

	public KmAssetApplyDeal getFdApplyDeal() {
		return fdApplyDeal;
	}

	public void setFdApplyDeal(KmAssetApplyDeal fdApplyDeal) {
		this.fdApplyDeal = fdApplyDeal;
	}

	public KmAssetCard getFdAssetCard() {
		return fdAssetCard;
	}

	public void setFdAssetCard(KmAssetCard fdAssetCard) {
		this.fdAssetCard = fdAssetCard;
	}


	@Override
	public Class getFormClass() {
		return KmAssetApplyDealListForm.class;
	}

	public String getFdTaskDetailRef() {
		return fdTaskDetailRef;
	}

	public void setFdTaskDetailRef(String fdTaskDetailRef) {
		this.fdTaskDetailRef = fdTaskDetailRef;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is built directly in the static field and starts from the parent's entries, so
		// the puts below can override keys of the same name.
		if(toFormPropertyMap == null){
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The owning application appears on the form by its id and by its docSubject, as
			// fdApplyDealName.
			toFormPropertyMap.put("fdApplyDeal.fdId", "fdApplyDealId");
			toFormPropertyMap.put("fdApplyDeal.docSubject", "fdApplyDealName");

			toFormPropertyMap.put("fdAssetCard.fdId", "fdAssetCardId");
			toFormPropertyMap.put("fdAssetCard.fdName", "fdAssetCardName");
			toFormPropertyMap.put("fdAssetCard.fdStandard", "fdStandard");
			// The purchase date passes through a ModelConvertor_Common with date-time type date
			// rather than a plain name mapping. The other card fields map straight to names such
			// as fdStandard.
			toFormPropertyMap.put("fdAssetCard.fdBuyDate", new ModelConvertor_Common("fdBuyDate").setDateTimeType("date"));
			// The card's original value is copied to fdFirstValue for display next to the row's
			// own amounts.
			toFormPropertyMap.put("fdAssetCard.fdFirstValue", "fdFirstValue");
			toFormPropertyMap.put("fdAssetCard.fdCode", "fdCode");
			// Nested paths reach through the card to its responsible person, category and address,
			// and each is split into an id and a name property, e.g.
			// fdAssetCard.fdAssetAddress.fdAddress goes to fdAssetAddressName.
			toFormPropertyMap.put("fdAssetCard.fdResponsiblePerson.fdId", "fdResponsiblePersonId");
			toFormPropertyMap.put("fdAssetCard.fdResponsiblePerson.fdName", "fdResponsiblePersonName");
			toFormPropertyMap.put("fdAssetCard.fdAssetCategory.fdId", "fdAssetCategoryId");
			toFormPropertyMap.put("fdAssetCard.fdAssetCategory.fdName", "fdAssetCategoryName");
			toFormPropertyMap.put("fdAssetCard.fdAssetAddress.fdId", "fdAssetAddressId");
			toFormPropertyMap.put("fdAssetCard.fdAssetAddress.fdAddress", "fdAssetAddressName");
		}
		return toFormPropertyMap;
	}
}
