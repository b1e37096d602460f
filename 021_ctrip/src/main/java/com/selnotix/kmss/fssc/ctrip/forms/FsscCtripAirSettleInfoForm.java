/*
 * Holds the request-side values of one air-ticket settlement record, every one of them, fees,
 * taxes and dates included, as a String. reset clears all fields before handing off to the base
 * reset. getToModelPropertyMap supplies the form-to-model mapping for FsscCtripAirSettleInfo; it
 * builds the map once and caches it in a static field shared by every instance. The map starts
 * from the inherited entries and adds converters set to the "date" type for the creation time and
 * the two batch dates. No other field gets an entry of its own here.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripAirSettleInfo;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Paired with FsscCtripAirSettleInfo through getModelClass. The numeric-looking fee and tax fields
 * are plain Strings, and nothing in this class parses, validates or totals them.
 */
public class FsscCtripAirSettleInfoForm extends ExtendForm {

	/**
	 * Created lazily by getToModelPropertyMap and, being static, shared by all instances of this
	 * form. Once it is set, the null check stops it from being rebuilt, so entries added in that
	 * method take effect only on the first call for the life of the loaded class.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * 机票流水Id
	 */
	private String fdRecordId;

	/**
	 * 机票订单号
	 */
	private String fdOrderId;

	/**
	 * 票号
	 */
	private String fdSequence;

	/**
	 * 订票日期
	 */
	private String fdCreateTime;

	/**
	 * 账号
	 */
	private String fdAccountId;

	/**
	 * 企业ID
	 */
	private String fdCorpId;

	/**
	 * 对账批次号
	 */
	private String fdAccCheckBatchNo;

	/**
	 * 财务批次号
	 */
	private String fdAccBalanceBatchNo;

	/**
	 * 备注
	 */
	private String fdRemark;

	/**
	 * 退票手续费
	 */
	private String fdUndeterminedAmount;

	/**
	 * 机票票价（每条流水代表机票信息的一行）
	 */
	private String fdPrice;

	/**
	 * 燃油税(结算价)
	 */
	private String fdTax;

	/**
	 * 燃油费（结算价）
	 */
	private String fdOilFee;

	/**
	 * 送票费
	 */
	private String fdSendTicketFee;

	/**
	 * 航意险
	 */
	private String fdInsuranceFee;

	/**
	 * 机票服务费
	 */
	private String fdServiceFee;

	/**
	 * 机票差旅基金
	 */
	private String fdCoupon;

	/**
	 * 废票的服务费
	 */
	private String fdRefundServiceFee;

	/**
	 * 退票差价
	 */
	private String fdRefund;

	/**
	 * 改签查询费
	 */
	private String fdRebookQueryFee;

	/**
	 * 改签服务费
	 */
	private String fdReBookingServiceFee;

	/**
	 * 行程单打印费
	 */
	private String fdItineraryFee;

	/**
	 * 合计
	 */
	private String fdAmount;
	/**
	 * 邮寄服务费
	 */
	private String fdPostServiceFee;

	/**
	 * 邮寄服务费说明
	 */
	private String fdPostServiceFeeDesc;

	/**
	 * 基础服务费
	 */
	private String fdBaseServiceFee;

	/**
	 * 非工作时间服务费
	 */
	private String fdUnWorkTimeServiceFee;

	/**
	 * VIP服务费
	 */
	private String fdVipServiceFee;

	/**
	 * 绑团附加费*
	 */
	private String fdBindServiceFee;

	/**
	 * 订单详情类型
	 */
	private String fdOrderDetailType;

	/**
	 * 流水类型
	 */
	private String fdOrderType;

	/**
	 * 二级对账批次号*
	 */
	private String fdSubAccCheckBatchNo;

	/**
	 * 级联单号
	 */
	private String fdTripId;

	/**
	 * 货币单位
	 */
	private String fdSettlementCurrency;

	/**
	 * 变更规则手续费
	 */
	private String fdDateChangeFee;

	/**
	 * 升舱差价
	 */
	private String fdPriceDifferential;

	/**
	 * 是否已经对账
	 */
	private String fdIsChecked;

	/**
	 * 可抵扣税*
	 */
	private String fdDeductibleTax;

	/**
	 * 不可抵扣税
	 */
	private String fdNonDeductibleTax;

	/**
	 * 补贴
	 */
	private String fdSubsidy;
	/**
	 * 发票IDS
	 */
	private String fdInvoiceIds;

	/**
	 * Start of the batch period as text. Unlike most fields here, it gets its own converter, set
	 * to the "date" type, in getToModelPropertyMap.
	 */
	private String fdBatchStartDate;

	/**
	 * End of the batch period, converted the same way as fdBatchStartDate. Nothing in this class
	 * checks that it falls after the start date.
	 */
	private String fdBatchEndDate;

	/**
	 * Sets each of the forty-three own fields back to null, so a reused instance keeps no values
	 * from an earlier use, then lets the base class reset its own state. A field added to this
	 * class must also be nulled here, or it will survive the reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdRecordId = null;
		fdOrderId = null;
		fdSequence = null;
		fdCreateTime = null;
		fdAccountId = null;
		fdCorpId = null;
		fdAccCheckBatchNo = null;
		fdAccBalanceBatchNo = null;
		fdRemark = null;
		fdUndeterminedAmount = null;
		fdPrice = null;
		fdTax = null;
		fdOilFee = null;
		fdSendTicketFee = null;
		fdInsuranceFee = null;
		fdServiceFee = null;
		fdCoupon = null;
		fdRefundServiceFee = null;
		fdRefund = null;
		fdRebookQueryFee = null;
		fdReBookingServiceFee = null;
		fdItineraryFee = null;
		fdAmount = null;
		fdPostServiceFee = null;
		fdPostServiceFeeDesc = null;
		fdBaseServiceFee = null;
		fdUnWorkTimeServiceFee = null;
		fdVipServiceFee = null;
		fdBindServiceFee = null;
		fdOrderDetailType = null;
		fdOrderType = null;
		fdSubAccCheckBatchNo = null;
		fdTripId = null;
		fdSettlementCurrency = null;
		fdDateChangeFee = null;
		fdPriceDifferential = null;
		fdIsChecked = null;
		fdDeductibleTax = null;
		fdNonDeductibleTax = null;
		fdSubsidy = null;
		fdInvoiceIds = null;
		fdBatchStartDate = null;
		fdBatchEndDate = null;
		// Runs only after every subclass field is cleared, so the inherited properties are reset
		// by the base class's own logic.
		super.reset(mapping, request);
	}

	/**
	 * Names FsscCtripAirSettleInfo as the model type this form maps to; the return type is
	 * narrowed to that exact class.
	 */
	public Class<FsscCtripAirSettleInfo> getModelClass() {
		return FsscCtripAirSettleInfo.class;
	}

	/**
	 * Builds the mapping on the first call and returns the cached instance after that. The
	 * inherited entries are copied in first, so the three date puts that follow are the last to
	 * write their keys.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Copies what the base form supplies, so the base properties keep their own mapping
			// alongside the three added below.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The converter is named after the same property and set to the "date" date-time type,
			// the same setting used for both batch dates below.
			toModelPropertyMap.put("fdCreateTime",
					new FormConvertor_Common("fdCreateTime")
							.setDateTimeType("date"));
			// Each date key maps to its own new FormConvertor_Common, built with that key as its
			// property name.
			toModelPropertyMap.put("fdBatchStartDate",
					new FormConvertor_Common("fdBatchStartDate")
							.setDateTimeType("date"));
			toModelPropertyMap.put("fdBatchEndDate",
					new FormConvertor_Common("fdBatchEndDate")
							.setDateTimeType("date"));
		}
		// Hands back the shared static map itself, so a caller that modifies it changes the
		// mapping for every instance of this form.
		return toModelPropertyMap;
	}

	public String getFdRecordId() {
		return fdRecordId;
	}

	public void setFdRecordId(String fdRecordId) {
		this.fdRecordId = fdRecordId;
	}

	public String getFdOrderId() {
		return fdOrderId;
	}

	public void setFdOrderId(String fdOrderId) {
		this.fdOrderId = fdOrderId;
	}

	public String getFdSequence() {
		return fdSequence;
	}

	public void setFdSequence(String fdSequence) {
		this.fdSequence = fdSequence;
	}

	/**
	 * Returns the creation time exactly as bound; the "date" conversion lives only in the property
	 * map, not in this getter.
	 */
	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public String getFdAccountId() {
		return fdAccountId;
	}

	public void setFdAccountId(String fdAccountId) {
		this.fdAccountId = fdAccountId;
	}

	public String getFdCorpId() {
		return fdCorpId;
	}

	public void setFdCorpId(String fdCorpId) {
		this.fdCorpId = fdCorpId;
	}

	public String getFdAccCheckBatchNo() {
		return fdAccCheckBatchNo;
	}

	public void setFdAccCheckBatchNo(String fdAccCheckBatchNo) {
		this.fdAccCheckBatchNo = fdAccCheckBatchNo;
	}

	public String getFdAccBalanceBatchNo() {
		return fdAccBalanceBatchNo;
	}

	public void setFdAccBalanceBatchNo(String fdAccBalanceBatchNo) {
		this.fdAccBalanceBatchNo = fdAccBalanceBatchNo;
	}

	public String getFdRemark() {
		return fdRemark;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}

	public String getFdUndeterminedAmount() {
		return fdUndeterminedAmount;
	}

	public void setFdUndeterminedAmount(String fdUndeterminedAmount) {
		this.fdUndeterminedAmount = fdUndeterminedAmount;
	}

	/**
	 * The price stays text here; no numeric parsing or rounding happens in this class.
	 */
	public String getFdPrice() {
		return fdPrice;
	}

	public void setFdPrice(String fdPrice) {
		this.fdPrice = fdPrice;
	}

	public String getFdTax() {
		return fdTax;
	}

	public void setFdTax(String fdTax) {
		this.fdTax = fdTax;
	}

	public String getFdOilFee() {
		return fdOilFee;
	}

	public void setFdOilFee(String fdOilFee) {
		this.fdOilFee = fdOilFee;
	}

	public String getFdSendTicketFee() {
		return fdSendTicketFee;
	}

	public void setFdSendTicketFee(String fdSendTicketFee) {
		this.fdSendTicketFee = fdSendTicketFee;
	}

	public String getFdInsuranceFee() {
		return fdInsuranceFee;
	}

	public void setFdInsuranceFee(String fdInsuranceFee) {
		this.fdInsuranceFee = fdInsuranceFee;
	}

	public String getFdServiceFee() {
		return fdServiceFee;
	}

	public void setFdServiceFee(String fdServiceFee) {
		this.fdServiceFee = fdServiceFee;
	}

	public String getFdCoupon() {
		return fdCoupon;
	}

	public void setFdCoupon(String fdCoupon) {
		this.fdCoupon = fdCoupon;
	}

	public String getFdRefundServiceFee() {
		return fdRefundServiceFee;
	}

	public void setFdRefundServiceFee(String fdRefundServiceFee) {
		this.fdRefundServiceFee = fdRefundServiceFee;
	}

	public String getFdRefund() {
		return fdRefund;
	}

	public void setFdRefund(String fdRefund) {
		this.fdRefund = fdRefund;
	}

	public String getFdRebookQueryFee() {
		return fdRebookQueryFee;
	}

	public void setFdRebookQueryFee(String fdRebookQueryFee) {
		this.fdRebookQueryFee = fdRebookQueryFee;
	}

	public String getFdReBookingServiceFee() {
		return fdReBookingServiceFee;
	}

	public void setFdReBookingServiceFee(String fdReBookingServiceFee) {
		this.fdReBookingServiceFee = fdReBookingServiceFee;
	}

	public String getFdItineraryFee() {
		return fdItineraryFee;
	}

	public void setFdItineraryFee(String fdItineraryFee) {
		this.fdItineraryFee = fdItineraryFee;
	}

	/**
	 * The total is returned as given; this class never recomputes it from the individual fee
	 * fields.
	 */
	public String getFdAmount() {
		return fdAmount;
	}

	public void setFdAmount(String fdAmount) {
		this.fdAmount = fdAmount;
	}

	public String getFdPostServiceFee() {
		return fdPostServiceFee;
	}

	public void setFdPostServiceFee(String fdPostServiceFee) {
		this.fdPostServiceFee = fdPostServiceFee;
	}

	public String getFdPostServiceFeeDesc() {
		return fdPostServiceFeeDesc;
	}

	public void setFdPostServiceFeeDesc(String fdPostServiceFeeDesc) {
		this.fdPostServiceFeeDesc = fdPostServiceFeeDesc;
	}

	public String getFdBaseServiceFee() {
		return fdBaseServiceFee;
	}

	public void setFdBaseServiceFee(String fdBaseServiceFee) {
		this.fdBaseServiceFee = fdBaseServiceFee;
	}

	public String getFdUnWorkTimeServiceFee() {
		return fdUnWorkTimeServiceFee;
	}

	public void setFdUnWorkTimeServiceFee(String fdUnWorkTimeServiceFee) {
		this.fdUnWorkTimeServiceFee = fdUnWorkTimeServiceFee;
	}

	public String getFdVipServiceFee() {
		return fdVipServiceFee;
	}

	public void setFdVipServiceFee(String fdVipServiceFee) {
		this.fdVipServiceFee = fdVipServiceFee;
	}

	public String getFdBindServiceFee() {
		return fdBindServiceFee;
	}

	public void setFdBindServiceFee(String fdBindServiceFee) {
		this.fdBindServiceFee = fdBindServiceFee;
	}

	public String getFdOrderDetailType() {
		return fdOrderDetailType;
	}

	public void setFdOrderDetailType(String fdOrderDetailType) {
		this.fdOrderDetailType = fdOrderDetailType;
	}

	public String getFdOrderType() {
		return fdOrderType;
	}

	public void setFdOrderType(String fdOrderType) {
		this.fdOrderType = fdOrderType;
	}

	public String getFdSubAccCheckBatchNo() {
		return fdSubAccCheckBatchNo;
	}

	public void setFdSubAccCheckBatchNo(String fdSubAccCheckBatchNo) {
		this.fdSubAccCheckBatchNo = fdSubAccCheckBatchNo;
	}

	public String getFdTripId() {
		return fdTripId;
	}

	public void setFdTripId(String fdTripId) {
		this.fdTripId = fdTripId;
	}

	public String getFdSettlementCurrency() {
		return fdSettlementCurrency;
	}

	public void setFdSettlementCurrency(String fdSettlementCurrency) {
		this.fdSettlementCurrency = fdSettlementCurrency;
	}

	public String getFdDateChangeFee() {
		return fdDateChangeFee;
	}

	public void setFdDateChangeFee(String fdDateChangeFee) {
		this.fdDateChangeFee = fdDateChangeFee;
	}

	public String getFdPriceDifferential() {
		return fdPriceDifferential;
	}

	public void setFdPriceDifferential(String fdPriceDifferential) {
		this.fdPriceDifferential = fdPriceDifferential;
	}

	/**
	 * The checked flag is a String, not a boolean, and getToModelPropertyMap adds no converter for
	 * it.
	 */
	public String getFdIsChecked() {
		return fdIsChecked;
	}

	public void setFdIsChecked(String fdIsChecked) {
		this.fdIsChecked = fdIsChecked;
	}

	public String getFdDeductibleTax() {
		return fdDeductibleTax;
	}

	public void setFdDeductibleTax(String fdDeductibleTax) {
		this.fdDeductibleTax = fdDeductibleTax;
	}

	public String getFdNonDeductibleTax() {
		return fdNonDeductibleTax;
	}

	public void setFdNonDeductibleTax(String fdNonDeductibleTax) {
		this.fdNonDeductibleTax = fdNonDeductibleTax;
	}

	public String getFdSubsidy() {
		return fdSubsidy;
	}

	public void setFdSubsidy(String fdSubsidy) {
		this.fdSubsidy = fdSubsidy;
	}

	/**
	 * Returns the invoice IDs as one String. Unlike fdSynOrgListIds in the app-message form, no
	 * list converter is registered for it here.
	 */
	public String getFdInvoiceIds() {
		return fdInvoiceIds;
	}

	public void setFdInvoiceIds(String fdInvoiceIds) {
		this.fdInvoiceIds = fdInvoiceIds;
	}

	/**
	 * Raw text of the batch start; it becomes a date only through the converter in the property
	 * map.
	 */
	public String getFdBatchStartDate() {
		return fdBatchStartDate;
	}

	public void setFdBatchStartDate(String fdBatchStartDate) {
		this.fdBatchStartDate = fdBatchStartDate;
	}

	/**
	 * Raw text of the batch end, handled the same way as the start date.
	 */
	public String getFdBatchEndDate() {
		return fdBatchEndDate;
	}

	public void setFdBatchEndDate(String fdBatchEndDate) {
		this.fdBatchEndDate = fdBatchEndDate;
	}
}
