/*
 * Holds one air-ticket settlement detail row as a persistent model, with dozens of fee, tax and
 * batch fields that are only stored and returned. The class also tells the shared model/form layer
 * which form class it pairs with, and how its fields map onto that form. The mapping is built
 * once, on the first call to getToFormPropertyMap, and is then kept in a static field for every
 * instance. That map reuses every entry of the parent's map and adds date converters for the three
 * Date fields. Nothing here derives one field from another, so totals such as fdAmount hold
 * whatever the setter was given.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripAirSettleInfoForm;

/**
 * 机票明细
 */
public class FsscCtripAirSettleInfo extends BaseModel {

	/**
	 * Shared by all instances of this class and null until the first getToFormPropertyMap call
	 * fills it; later calls return this same object rather than building a new one.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Names FsscCtripAirSettleInfoForm as the form type for this model; the property map returned
	 * below describes how this model's fields are carried into that form.
	 */
	@Override
	public Class<FsscCtripAirSettleInfoForm> getFormClass() {
		return FsscCtripAirSettleInfoForm.class;
	}

	/**
	 * Builds the model-to-form map lazily on the first call and returns the same cached map on
	 * each later call, so the converters below are set up only once per class.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's entries are copied before the three puts below, so any parent entry
			// with the same key is replaced while the rest stay as they are.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// fdCreateTime is given date-time type "date", whereas FsscCtripAppMessage uses
			// "datetime" for its create time; the two batch dates below use "date" as well.
			toFormPropertyMap
					.put("fdCreateTime",
							new ModelConvertor_Common("fdCreateTime")
									.setDateTimeType("date"));
			toFormPropertyMap
					.put("fdBatchStartDate",
							new ModelConvertor_Common("fdBatchStartDate")
									.setDateTimeType("date"));
			toFormPropertyMap
					.put("fdBatchEndDate",
							new ModelConvertor_Common("fdBatchEndDate")
									.setDateTimeType("date"));
		}
		// Every caller gets the same shared map, so a change a caller makes to it is seen by all
		// instances of this class.
		return toFormPropertyMap;
	}

	/**
	 * Adds nothing to the parent's recalculation, so no fee or total field is derived here.
	 */
	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}

	//订单行ID
	private String fdRecordId;
	//订单ID
	private String fdOrderId;
	//订单号
	private String fdSequence;
	//创建时间
	private java.util.Date fdCreateTime;
	//财务账号
	private String fdAccountId;
	//集团ID
	private String fdCorpId;
	//批次号
	private String fdAccCheckBatchNo;
	//账期
	private String fdAccBalanceBatchNo;
	//备注
	private String fdRemark;
	//待定金额
	private java.lang.Double fdUndeterminedAmount;
	//底价
	private java.lang.Double fdPrice;
	//机票税
	private java.lang.Double fdTax;
	//燃油附加费
	private java.lang.Double fdOilFee;
	//送票费及其他
	private java.lang.Double fdSendTicketFee;
	//保险费
	private java.lang.Double fdInsuranceFee;
	//服务费
	private java.lang.Double fdServiceFee;
	//立减
	private java.lang.Double fdCoupon;
	//退票费考核
	private java.lang.Double fdRefundServiceFee;
	//废改签费
	private java.lang.Double fdRefund;
	//改期服务费
	private java.lang.Double fdRebookQueryFee;
	//改签服务费
	private java.lang.Double fdReBookingServiceFee;
	//行程单服务费
	private String fdItineraryFee;
	//合计金额（结算币种）
	private java.lang.Double fdAmount;
	//邮寄服务费
	private java.lang.Double fdPostServiceFee;
	//邮寄服务费类型
	private String fdPostServiceFeeDesc;
	//基础服务费
	private java.lang.Double fdBaseServiceFee;
	//非工作时间服务费
	private java.lang.Double fdUnWorkTimeServiceFee;
	//vip服务费
	private java.lang.Double fdVipServiceFee;
	//信息绑定支出费
	private java.lang.Double fdBindServiceFee;
	//订单详情行类型
	private java.lang.Double fdOrderDetailType;
	//订单类型
	private String fdOrderType;
	//子账号账期
	private String fdSubAccCheckBatchNo;
	//行程单号
	private String fdTripId;
	//结算币种
	private String fdSettlementCurrency;
	//改签差价外收取费用
	private java.lang.Double fdDateChangeFee;
	//改签差价
	private java.lang.Double fdPriceDifferential;
	//是否已核对
	private java.lang.Boolean fdIsChecked;
	//可抵扣税金
	private java.lang.Double fdDeductibleTax;
	//机票税（不抵扣）
	private java.lang.Double fdNonDeductibleTax;
	//补贴
	private java.lang.Double fdSubsidy;
	//发票ID
	private String fdInvoiceIds;
	//开始使用日期
	private java.util.Date fdBatchStartDate;
	//结束使用日期
	private java.util.Date fdBatchEndDate;

	/**
	 * fdRecordId, fdOrderId and fdSequence are separate plain strings, and none of the setters
	 * checks them or ties one to another.
	 */
	public String getFdRecordId() {
		return this.fdRecordId;
	}

	public void setFdRecordId(String fdRecordId) {
		this.fdRecordId = fdRecordId;
	}

	public String getFdOrderId() {
		return this.fdOrderId;
	}

	public void setFdOrderId(String fdOrderId) {
		this.fdOrderId = fdOrderId;
	}

	public String getFdSequence() {
		return this.fdSequence;
	}

	public void setFdSequence(String fdSequence) {
		this.fdSequence = fdSequence;
	}

	/**
	 * The stored Date object itself is returned, so a caller that mutates it changes this model's
	 * creation time.
	 */
	public java.util.Date getFdCreateTime() {
		return this.fdCreateTime;
	}

	public void setFdCreateTime(java.util.Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public String getFdAccountId() {
		return this.fdAccountId;
	}

	public void setFdAccountId(String fdAccountId) {
		this.fdAccountId = fdAccountId;
	}

	public String getFdCorpId() {
		return this.fdCorpId;
	}

	public void setFdCorpId(String fdCorpId) {
		this.fdCorpId = fdCorpId;
	}

	public String getFdAccCheckBatchNo() {
		return this.fdAccCheckBatchNo;
	}

	public void setFdAccCheckBatchNo(String fdAccCheckBatchNo) {
		this.fdAccCheckBatchNo = fdAccCheckBatchNo;
	}

	public String getFdAccBalanceBatchNo() {
		return this.fdAccBalanceBatchNo;
	}

	public void setFdAccBalanceBatchNo(String fdAccBalanceBatchNo) {
		this.fdAccBalanceBatchNo = fdAccBalanceBatchNo;
	}

	public String getFdRemark() {
		return this.fdRemark;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}

	/**
	 * Every monetary field here is a Double wrapper and may be null; code that unboxes one into a
	 * primitive double without checking will throw a NullPointerException.
	 */
	public java.lang.Double getFdUndeterminedAmount() {
		return this.fdUndeterminedAmount;
	}

	public void setFdUndeterminedAmount(java.lang.Double fdUndeterminedAmount) {
		this.fdUndeterminedAmount = fdUndeterminedAmount;
	}

	public java.lang.Double getFdPrice() {
		return this.fdPrice;
	}

	public void setFdPrice(java.lang.Double fdPrice) {
		this.fdPrice = fdPrice;
	}

	public java.lang.Double getFdTax() {
		return this.fdTax;
	}

	public void setFdTax(java.lang.Double fdTax) {
		this.fdTax = fdTax;
	}

	public java.lang.Double getFdOilFee() {
		return this.fdOilFee;
	}

	public void setFdOilFee(java.lang.Double fdOilFee) {
		this.fdOilFee = fdOilFee;
	}

	public java.lang.Double getFdSendTicketFee() {
		return this.fdSendTicketFee;
	}

	public void setFdSendTicketFee(java.lang.Double fdSendTicketFee) {
		this.fdSendTicketFee = fdSendTicketFee;
	}

	public java.lang.Double getFdInsuranceFee() {
		return this.fdInsuranceFee;
	}

	public void setFdInsuranceFee(java.lang.Double fdInsuranceFee) {
		this.fdInsuranceFee = fdInsuranceFee;
	}

	public java.lang.Double getFdServiceFee() {
		return this.fdServiceFee;
	}

	public void setFdServiceFee(java.lang.Double fdServiceFee) {
		this.fdServiceFee = fdServiceFee;
	}

	public java.lang.Double getFdCoupon() {
		return this.fdCoupon;
	}

	public void setFdCoupon(java.lang.Double fdCoupon) {
		this.fdCoupon = fdCoupon;
	}

	public java.lang.Double getFdRefundServiceFee() {
		return this.fdRefundServiceFee;
	}

	public void setFdRefundServiceFee(java.lang.Double fdRefundServiceFee) {
		this.fdRefundServiceFee = fdRefundServiceFee;
	}

	public java.lang.Double getFdRefund() {
		return this.fdRefund;
	}

	public void setFdRefund(java.lang.Double fdRefund) {
		this.fdRefund = fdRefund;
	}

	public java.lang.Double getFdRebookQueryFee() {
		return this.fdRebookQueryFee;
	}

	public void setFdRebookQueryFee(java.lang.Double fdRebookQueryFee) {
		this.fdRebookQueryFee = fdRebookQueryFee;
	}

	public java.lang.Double getFdReBookingServiceFee() {
		return this.fdReBookingServiceFee;
	}

	public void setFdReBookingServiceFee(java.lang.Double fdReBookingServiceFee) {
		this.fdReBookingServiceFee = fdReBookingServiceFee;
	}

	/**
	 * Unlike the other fees, fdItineraryFee is kept as a String, so summing it with the Double
	 * fees needs a parse first.
	 */
	public String getFdItineraryFee() {
		return this.fdItineraryFee;
	}

	public void setFdItineraryFee(String fdItineraryFee) {
		this.fdItineraryFee = fdItineraryFee;
	}

	/**
	 * fdAmount is stored exactly as set; nothing here checks it against the fee, tax and coupon
	 * fields.
	 */
	public java.lang.Double getFdAmount() {
		return this.fdAmount;
	}

	public void setFdAmount(java.lang.Double fdAmount) {
		this.fdAmount = fdAmount;
	}

	public java.lang.Double getFdPostServiceFee() {
		return this.fdPostServiceFee;
	}

	public void setFdPostServiceFee(java.lang.Double fdPostServiceFee) {
		this.fdPostServiceFee = fdPostServiceFee;
	}

	public String getFdPostServiceFeeDesc() {
		return this.fdPostServiceFeeDesc;
	}

	public void setFdPostServiceFeeDesc(String fdPostServiceFeeDesc) {
		this.fdPostServiceFeeDesc = fdPostServiceFeeDesc;
	}

	public java.lang.Double getFdBaseServiceFee() {
		return this.fdBaseServiceFee;
	}

	public void setFdBaseServiceFee(java.lang.Double fdBaseServiceFee) {
		this.fdBaseServiceFee = fdBaseServiceFee;
	}

	public java.lang.Double getFdUnWorkTimeServiceFee() {
		return this.fdUnWorkTimeServiceFee;
	}

	public void setFdUnWorkTimeServiceFee(
			java.lang.Double fdUnWorkTimeServiceFee) {
		this.fdUnWorkTimeServiceFee = fdUnWorkTimeServiceFee;
	}

	public java.lang.Double getFdVipServiceFee() {
		return this.fdVipServiceFee;
	}

	public void setFdVipServiceFee(java.lang.Double fdVipServiceFee) {
		this.fdVipServiceFee = fdVipServiceFee;
	}

	public java.lang.Double getFdBindServiceFee() {
		return this.fdBindServiceFee;
	}

	public void setFdBindServiceFee(java.lang.Double fdBindServiceFee) {
		this.fdBindServiceFee = fdBindServiceFee;
	}

	/**
	 * The order detail line type is stored as a Double, not a String or an enum, so compare it by
	 * numeric value.
	 */
	public java.lang.Double getFdOrderDetailType() {
		return this.fdOrderDetailType;
	}

	public void setFdOrderDetailType(java.lang.Double fdOrderDetailType) {
		this.fdOrderDetailType = fdOrderDetailType;
	}

	public String getFdOrderType() {
		return this.fdOrderType;
	}

	public void setFdOrderType(String fdOrderType) {
		this.fdOrderType = fdOrderType;
	}

	public String getFdSubAccCheckBatchNo() {
		return this.fdSubAccCheckBatchNo;
	}

	public void setFdSubAccCheckBatchNo(String fdSubAccCheckBatchNo) {
		this.fdSubAccCheckBatchNo = fdSubAccCheckBatchNo;
	}

	public String getFdTripId() {
		return this.fdTripId;
	}

	public void setFdTripId(String fdTripId) {
		this.fdTripId = fdTripId;
	}

	public String getFdSettlementCurrency() {
		return this.fdSettlementCurrency;
	}

	public void setFdSettlementCurrency(String fdSettlementCurrency) {
		this.fdSettlementCurrency = fdSettlementCurrency;
	}

	public java.lang.Double getFdDateChangeFee() {
		return this.fdDateChangeFee;
	}

	public void setFdDateChangeFee(java.lang.Double fdDateChangeFee) {
		this.fdDateChangeFee = fdDateChangeFee;
	}

	public java.lang.Double getFdPriceDifferential() {
		return this.fdPriceDifferential;
	}

	public void setFdPriceDifferential(java.lang.Double fdPriceDifferential) {
		this.fdPriceDifferential = fdPriceDifferential;
	}

	/**
	 * The Boolean wrapper allows three states (null, TRUE, FALSE), so a null check is needed
	 * before using it in a condition.
	 */
	public java.lang.Boolean getFdIsChecked() {
		return this.fdIsChecked;
	}

	public void setFdIsChecked(java.lang.Boolean fdIsChecked) {
		this.fdIsChecked = fdIsChecked;
	}

	public java.lang.Double getFdDeductibleTax() {
		return this.fdDeductibleTax;
	}

	public void setFdDeductibleTax(java.lang.Double fdDeductibleTax) {
		this.fdDeductibleTax = fdDeductibleTax;
	}

	public java.lang.Double getFdNonDeductibleTax() {
		return this.fdNonDeductibleTax;
	}

	public void setFdNonDeductibleTax(java.lang.Double fdNonDeductibleTax) {
		this.fdNonDeductibleTax = fdNonDeductibleTax;
	}

	public java.lang.Double getFdSubsidy() {
		return this.fdSubsidy;
	}

	public void setFdSubsidy(java.lang.Double fdSubsidy) {
		this.fdSubsidy = fdSubsidy;
	}

	/**
	 * All invoice IDs for the row are held together in one String field rather than in a
	 * collection.
	 */
	public String getFdInvoiceIds() {
		return this.fdInvoiceIds;
	}

	public void setFdInvoiceIds(String fdInvoiceIds) {
		this.fdInvoiceIds = fdInvoiceIds;
	}

	/**
	 * The batch start date is stored as given; no setter checks that it falls on or before
	 * fdBatchEndDate.
	 */
	public java.util.Date getFdBatchStartDate() {
		return this.fdBatchStartDate;
	}

	public void setFdBatchStartDate(java.util.Date fdBatchStartDate) {
		this.fdBatchStartDate = fdBatchStartDate;
	}

	/**
	 * This returns the stored Date reference just as the start-date getter does, so changing it
	 * alters the model.
	 */
	public java.util.Date getFdBatchEndDate() {
		return this.fdBatchEndDate;
	}

	public void setFdBatchEndDate(java.util.Date fdBatchEndDate) {
		this.fdBatchEndDate = fdBatchEndDate;
	}
}
