/*
 * One line item of a purchase request: name, specification, unit, quantity, unit price, subtotal
 * and receive date, placed by fdOrder within its parent KmAssetApplyBuy. The subtotal is stored as
 * given, and nothing in this class derives it from quantity and price. The form mapping adds only
 * the parent's id, under kmAssetApplyBuyId.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyBuyListForm;

import java.util.Date;

/**
 * 采购申请的一行明细，属于 KmAssetApplyBuy。
 */
@SuppressWarnings("serial")
public class KmAssetApplyBuyList extends BaseModel {

	/**
	 * Position of the line within its request.
	 */
	protected Integer fdOrder;

	protected String fdName;

	protected String fdStandard;

	protected String fdMeasure;

	protected Integer fdApplyAmount;

	protected Double fdPrice;

	/**
	 * Kept as its own value; setting the quantity or the price does not change it.
	 */
	protected Double fdSubTotal;

	protected Date fdReceiveDate;

	/**
	 * The owning request; the form sees only its id.
	 */
	protected KmAssetApplyBuy kmAssetApplyBuy;

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdStandard() {
		return fdStandard;
	}

	public void setFdStandard(String fdStandard) {
		this.fdStandard = fdStandard;
	}

	public String getFdMeasure() {
		return fdMeasure;
	}

	public void setFdMeasure(String fdMeasure) {
		this.fdMeasure = fdMeasure;
	}

	public Integer getFdApplyAmount() {
		return fdApplyAmount;
	}

	public void setFdApplyAmount(Integer fdApplyAmount) {
		this.fdApplyAmount = fdApplyAmount;
	}

	public Double getFdPrice() {
		return fdPrice;
	}

	public void setFdPrice(Double fdPrice) {
		this.fdPrice = fdPrice;
	}

	public Double getFdSubTotal() {
		return fdSubTotal;
	}

	public void setFdSubTotal(Double fdSubTotal) {
		this.fdSubTotal = fdSubTotal;
	}

	public Date getFdReceiveDate() {
		return fdReceiveDate;
	}

	public void setFdReceiveDate(Date fdReceiveDate) {
		this.fdReceiveDate = fdReceiveDate;
	}

	public KmAssetApplyBuy getKmAssetApplyBuy() {
		return kmAssetApplyBuy;
	}

	public void setKmAssetApplyBuy(KmAssetApplyBuy kmAssetApplyBuy) {
		this.kmAssetApplyBuy = kmAssetApplyBuy;
	}

	@Override
	public Class<KmAssetApplyBuyListForm> getFormClass() {
		return KmAssetApplyBuyListForm.class;
	}

	/**
	 * Built on the first call and then shared by all instances.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The parent request is reduced to its fdId, and the form receives it as
			// kmAssetApplyBuyId.
			toFormPropertyMap.put("kmAssetApplyBuy.fdId", "kmAssetApplyBuyId");
		}
		return toFormPropertyMap;
	}
}
