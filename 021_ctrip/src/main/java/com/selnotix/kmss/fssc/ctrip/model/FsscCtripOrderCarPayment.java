/*
 * Holds one payment record of a car order: amount, currency, exchange rate, transaction status,
 * pay type, category and time. It links to the owning FsscCtripOrderCar and holds a position
 * index. getToFormPropertyMap lazily builds one shared map from the parent's entries, plus
 * docMainName and docMainId taken from the order's fdOrderId and fdId.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderCarPaymentForm;

/**
 * 携程用车订单费用信息
 */
public class FsscCtripOrderCarPayment extends BaseModel {

	/**
	 * One map for the whole class, created on first use.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@SuppressWarnings("unchecked")
	@Override
	public Class<FsscCtripOrderCarPaymentForm> getFormClass() {
		return FsscCtripOrderCarPaymentForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's entries go in first, and the two docMain paths follow.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docMain.fdOrderId", "docMainName");
			toFormPropertyMap.put("docMain.fdId", "docMainId");
		}
		return toFormPropertyMap;
	}

	//支付金额
	private Double fdAmount;
	
	//汇率
	private Double fdExchangeRate;
	
	//币种
	private String fdCurrency;
	
	//交易状态
	private String fdTransactionStatus;
	
	//付款类型 1 现金 2 后付第三方
	private String fdPayType;
	
	//付款分类 付款: 付款 退款: 退款
	private String fdPayCategory;
	
	//付款时间（北京时间）
	private String fdPayTime;
	
	/**
	 * The amount is stored as given and is never converted with fdExchangeRate in this class.
	 */
	public Double getFdAmount() {
		return this.fdAmount;
	}

	public void setFdAmount(Double fdAmount) {
		this.fdAmount = fdAmount;
	}

	public Double getFdExchangeRate() {
		return this.fdExchangeRate;
	}

	public void setFdExchangeRate(Double fdExchangeRate) {
		this.fdExchangeRate = fdExchangeRate;
	}

	public String getFdCurrency() {
		return this.fdCurrency;
	}

	public void setFdCurrency(String fdCurrency) {
		this.fdCurrency = fdCurrency;
	}

	public String getFdTransactionStatus() {
		return this.fdTransactionStatus;
	}

	public void setFdTransactionStatus(String fdTransactionStatus) {
		this.fdTransactionStatus = fdTransactionStatus;
	}

	/**
	 * The pay type codes are Strings, so compare them with equals("1") rather than as numbers.
	 */
	public String getFdPayType() {
		return this.fdPayType;
	}

	public void setFdPayType(String fdPayType) {
		this.fdPayType = fdPayType;
	}

	public String getFdPayCategory() {
		return this.fdPayCategory;
	}

	public void setFdPayCategory(String fdPayCategory) {
		this.fdPayCategory = fdPayCategory;
	}

	/**
	 * Kept as text, with no parsing or time-zone conversion here.
	 */
	public String getFdPayTime() {
		return this.fdPayTime;
	}

	public void setFdPayTime(String fdPayTime) {
		this.fdPayTime = fdPayTime;
	}

	private FsscCtripOrderCar docMain;
	public FsscCtripOrderCar getDocMain() {
		return this.docMain;
	}

	public void setDocMain(FsscCtripOrderCar docMain) {
		this.docMain = docMain;
	}
	/**
	 * Boxed, so it is null until set.
	 */
	private Integer docIndex;
	public Integer getDocIndex() {
		return this.docIndex;
	}

	public void setDocIndex(Integer docIndex) {
		this.docIndex = docIndex;
	}
}
