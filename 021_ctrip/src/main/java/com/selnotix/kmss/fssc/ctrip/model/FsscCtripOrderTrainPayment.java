/*
 * Holds one payment record for a train order detail: amounts, exchange rate, currency, deal type,
 * pay way and external reference, plus a docMain link to the owning FsscCtripOrderTrainInfo and a
 * docIndex position. Values pass through plain accessors, and nothing is computed or checked here.
 * getToFormPropertyMap adds two docMain entries to the inherited model-form map and builds that
 * map once per class.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderTrainPaymentForm;

public class FsscCtripOrderTrainPayment extends BaseModel {

	@Override
	public Class<FsscCtripOrderTrainPaymentForm> getFormClass() {
		return FsscCtripOrderTrainPaymentForm.class;
	}

	/**
	 * Static, so every payment instance shares one map, and it is kept separate from the other
	 * order-detail classes' maps.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Created on the first call while the field is null. Every later call returns the same
		// object.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// docMainName and docMainId come from the parent order detail's fdOrderId and fdId.
			toFormPropertyMap.put("docMain.fdOrderId", "docMainName");
			toFormPropertyMap.put("docMain.fdId", "docMainId");
			}
		return toFormPropertyMap;
	}

	/**
	 * 支付金额
	 */
	private java.lang.Double fdAmount;

	/**
	 * 汇率
	 */
	private java.lang.Double fdExchangeRate;

	/**
	 * 支付货币
	 */
	private java.lang.String fdCurrency;

	/**
	 * 交易类型
	 */
	private java.lang.String fdDealType;

	/**
	 * 支付方式Id
	 */
	private java.lang.String fdPayWayId;

	/**
	 * 支付方式备注
	 */
	private java.lang.String fdPayRemark;

	/**
	 * 凭证账户支付额度
	 */
	private java.lang.Double fdVoucherPayAmount;

	/**
	 * 支付类别
	 */
	private java.lang.String fdPayCategory;

	/**
	 * 外部付款单号
	 */
	private java.lang.String fdExternalNo;

	/**
	 * 表單_订单明细
	 */
	private com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo docMain;

	/**
	 * 排序号
	 */
	private java.lang.Integer docIndex;

	/**
	 * A Double, so amounts carry binary floating-point rounding. The value is null until set.
	 */
	public java.lang.Double getFdAmount() {
		return this.fdAmount;
	}

	public void setFdAmount(java.lang.Double fdAmount) {
		this.fdAmount = fdAmount;
	}
	/**
	 * The rate is stored alone, and nothing here applies it to fdAmount or fdCurrency.
	 */
	public java.lang.Double getFdExchangeRate() {
		return this.fdExchangeRate;
	}

	public void setFdExchangeRate(java.lang.Double fdExchangeRate) {
		this.fdExchangeRate = fdExchangeRate;
	}
	public java.lang.String getFdCurrency() {
		return this.fdCurrency;
	}

	public void setFdCurrency(java.lang.String fdCurrency) {
		this.fdCurrency = fdCurrency;
	}
	public java.lang.String getFdDealType() {
		return this.fdDealType;
	}

	public void setFdDealType(java.lang.String fdDealType) {
		this.fdDealType = fdDealType;
	}
	public java.lang.String getFdPayWayId() {
		return this.fdPayWayId;
	}

	public void setFdPayWayId(java.lang.String fdPayWayId) {
		this.fdPayWayId = fdPayWayId;
	}
	public java.lang.String getFdPayRemark() {
		return this.fdPayRemark;
	}

	public void setFdPayRemark(java.lang.String fdPayRemark) {
		this.fdPayRemark = fdPayRemark;
	}
	/**
	 * Kept independently of fdAmount, and no relation between the two is enforced here.
	 */
	public java.lang.Double getFdVoucherPayAmount() {
		return this.fdVoucherPayAmount;
	}

	public void setFdVoucherPayAmount(java.lang.Double fdVoucherPayAmount) {
		this.fdVoucherPayAmount = fdVoucherPayAmount;
	}
	public java.lang.String getFdPayCategory() {
		return this.fdPayCategory;
	}

	public void setFdPayCategory(java.lang.String fdPayCategory) {
		this.fdPayCategory = fdPayCategory;
	}
	public java.lang.String getFdExternalNo() {
		return this.fdExternalNo;
	}

	public void setFdExternalNo(java.lang.String fdExternalNo) {
		this.fdExternalNo = fdExternalNo;
	}
	public com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo getDocMain() {
		return docMain;
	}

	public void setDocMain(
			com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo docMain) {
		this.docMain = docMain;
	}
	/**
	 * The position is a nullable Integer, and nothing here orders or deduplicates it.
	 */
	public java.lang.Integer getDocIndex() {
		return this.docIndex;
	}

	public void setDocIndex(java.lang.Integer docIndex) {
		this.docIndex = docIndex;
	}

}
