/*
 * Holds one train settlement record as strings and converts it to a FsscCtripTrainSettleInfo
 * model. The record covers order and passenger identifiers, fee amounts, batch numbers and the
 * check flag. reset nulls every field before the parent reset. getToModelPropertyMap adds date
 * handling for four fields on top of the parent's entries. The table is cached in a static field:
 * it is built on the first call and then reused by all instances.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripTrainSettleInfo;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripTrainSettleInfoForm extends ExtendForm {

	/**
	 * Static, so one conversion table serves all instances. It stays null until
	 * getToModelPropertyMap first fills it.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;

	/**
	 * fdRecordId 交易号
	 */
	private String fdRecordId;
	/**
	 * fdOrderId 携程订单ID
	 */
	private String fdOrderId;
	/**
	 * fdAccountId 子账号ID
	 */
	private String fdAccountId;
	/**
	 * fdCorpId 公司ID
	 */
	private String fdCorpId;
	/**
	 * fdUid 员工帐号
	 */
	private String fdUid;
	/**
	 * fdDetailType 业务类型
	 */
	private String fdDetailType;
	/**
	 * fdPassengerName 乘客姓名
	 */
	private String fdPassengerName;
	/**
	 * fdPrice 票面价格
	 */
	private String fdPrice;
	/**
	 * fdInsuranceFee 保险费用
	 */
	private String fdInsuranceFee;
	/**
	 * fdServiceFee 代订服务费
	 */
	private String fdServiceFee;
	/**
	 * fdRefund 退款款项
	 */
	private String fdRefund;
	/**
	 * fdPaperTicketFee 代取票费
	 */
	private String fdPaperTicketFee;
	/**
	 * fdDeliverFee 快递费
	 */
	private String fdDeliverFee;
	/**
	 * fdRebookServiceFee 改签服务费
	 */
	private String fdRebookServiceFee;
	/**
	 * fdRealAmount 实收款项
	 */
	private String fdRealAmount;
	/**
	 * fdBatchNo 批次号
	 */
	private String fdBatchNo;
	/**
	 * fdSettleType 结算类型
	 */
	private String fdSettleType;
	/**
	 * fdCreateTime 创建时间
	 */
	private String fdCreateTime;
	/**
	 * fdLastTime 更新时间
	 */
	private String fdLastTime;
	/**
	 * fdOrderType 交易类型
	 */
	private String fdOrderType;
	/**
	 * fdSubAccCheckBatchNo 子账号对账批次号
	 */
	private String fdSubAccCheckBatchNo;
	/**
	 * fdTripId 子订单号
	 */
	private String fdTripId;
	/**
	 * fdSettleCurrency 货币类型
	 */
	private String fdSettleCurrency;
	/**
	 * fdGrabServiceFee 抢票服务费
	 */
	private String fdGrabServiceFee;
	/**
	 * fdPostServiceFee 邮寄服务费
	 */
	private String fdPostServiceFee;
	/**
	 * fdRealAmountHasPost 实收款项（含邮寄）
	 */
	private String fdRealAmountHasPost;
	/**
	 * fdIsChecked 是否已核对
	 */
	private String fdIsChecked;
	/**
	 * fdSubDetailType 子类型
	 */
	private String fdSubDetailType;
	/**
	 * fdInvoiceIds 发票ID
	 */
	private String fdInvoiceIds;
	/**
	 * fdBatchStartDate 批次起始时间
	 */
	private String fdBatchStartDate;
	/**
	 * fdBatchEndDate 批次截止时间
	 */
	private String fdBatchEndDate;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Clears each field declared above. A field added later needs a line here, or it will keep
		// its last value across a reset.
		this.fdRecordId = null;
		this.fdOrderId = null;
		this.fdAccountId = null;
		this.fdCorpId = null;
		this.fdUid = null;
		this.fdDetailType = null;
		this.fdPassengerName = null;
		this.fdPrice = null;
		this.fdInsuranceFee = null;
		this.fdServiceFee = null;
		this.fdRefund = null;
		this.fdPaperTicketFee = null;
		this.fdDeliverFee = null;
		this.fdRebookServiceFee = null;
		this.fdRealAmount = null;
		this.fdBatchNo = null;
		this.fdSettleType = null;
		this.fdCreateTime = null;
		this.fdLastTime = null;
		this.fdOrderType = null;
		this.fdSubAccCheckBatchNo = null;
		this.fdTripId = null;
		this.fdSettleCurrency = null;
		this.fdGrabServiceFee = null;
		this.fdPostServiceFee = null;
		this.fdRealAmountHasPost = null;
		this.fdIsChecked = null;
		this.fdSubDetailType = null;
		this.fdInvoiceIds = null;
		this.fdBatchStartDate = null;
		this.fdBatchEndDate = null;
		// The parent reset runs only after the local fields are nulled.
		super.reset(mapping, request);
	}

	/**
	 * Model class that a filled form converts into.
	 */
	public Class<FsscCtripTrainSettleInfo> getModelClass() {
		return FsscCtripTrainSettleInfo.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Checks the cache first. The table is built only while the field is null, so later calls
		// get back the same object.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Parent entries are copied before the four date entries, so a parent entry with one
			// of those keys is replaced by the one put here.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The two ...Time fields set no type, so the text decides: a date alone, or a date
			// with its time of day. The two ...Date fields use the "date" setting, so a value for
			// them must be in the format that setting accepts.
			toModelPropertyMap.put("fdCreateTime",
					new FormConvertor_Common("fdCreateTime"));
			toModelPropertyMap.put("fdLastTime",
					new FormConvertor_Common("fdLastTime"));
			toModelPropertyMap.put("fdBatchStartDate",
					new FormConvertor_Common("fdBatchStartDate").setDateTimeType("date"));
			toModelPropertyMap.put("fdBatchEndDate",
					new FormConvertor_Common("fdBatchEndDate").setDateTimeType("date"));
		}
		// Only the two time fields and the two batch date fields get their own converters here.
		// Fee amounts and identifiers rely on the entries copied from the parent.
		return toModelPropertyMap;
	}

	/**
	 * Identifiers such as the record, order, account, corp and uid values arrive as strings and
	 * are stored without checks.
	 */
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

	public String getFdUid() {
		return fdUid;
	}

	public void setFdUid(String fdUid) {
		this.fdUid = fdUid;
	}

	public String getFdDetailType() {
		return fdDetailType;
	}

	public void setFdDetailType(String fdDetailType) {
		this.fdDetailType = fdDetailType;
	}

	public String getFdPassengerName() {
		return fdPassengerName;
	}

	public void setFdPassengerName(String fdPassengerName) {
		this.fdPassengerName = fdPassengerName;
	}

	public String getFdPrice() {
		return fdPrice;
	}

	public void setFdPrice(String fdPrice) {
		this.fdPrice = fdPrice;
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

	/**
	 * The refund is kept as its own string, and this form does not offset it against any fee
	 * field.
	 */
	public String getFdRefund() {
		return fdRefund;
	}

	public void setFdRefund(String fdRefund) {
		this.fdRefund = fdRefund;
	}

	public String getFdPaperTicketFee() {
		return fdPaperTicketFee;
	}

	public void setFdPaperTicketFee(String fdPaperTicketFee) {
		this.fdPaperTicketFee = fdPaperTicketFee;
	}

	public String getFdDeliverFee() {
		return fdDeliverFee;
	}

	public void setFdDeliverFee(String fdDeliverFee) {
		this.fdDeliverFee = fdDeliverFee;
	}

	public String getFdRebookServiceFee() {
		return fdRebookServiceFee;
	}

	public void setFdRebookServiceFee(String fdRebookServiceFee) {
		this.fdRebookServiceFee = fdRebookServiceFee;
	}

	/**
	 * fdRealAmount and fdRealAmountHasPost are separate strings, and this form does not compute
	 * either one from the fee fields.
	 */
	public String getFdRealAmount() {
		return fdRealAmount;
	}

	public void setFdRealAmount(String fdRealAmount) {
		this.fdRealAmount = fdRealAmount;
	}

	public String getFdBatchNo() {
		return fdBatchNo;
	}

	public void setFdBatchNo(String fdBatchNo) {
		this.fdBatchNo = fdBatchNo;
	}

	public String getFdSettleType() {
		return fdSettleType;
	}

	public void setFdSettleType(String fdSettleType) {
		this.fdSettleType = fdSettleType;
	}

	/**
	 * Returned exactly as bound. The date or date-and-time reading from the conversion table
	 * applies only when the form is turned into the model.
	 */
	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public String getFdLastTime() {
		return fdLastTime;
	}

	public void setFdLastTime(String fdLastTime) {
		this.fdLastTime = fdLastTime;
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

	public String getFdSettleCurrency() {
		return fdSettleCurrency;
	}

	public void setFdSettleCurrency(String fdSettleCurrency) {
		this.fdSettleCurrency = fdSettleCurrency;
	}

	public String getFdGrabServiceFee() {
		return fdGrabServiceFee;
	}

	public void setFdGrabServiceFee(String fdGrabServiceFee) {
		this.fdGrabServiceFee = fdGrabServiceFee;
	}

	public String getFdPostServiceFee() {
		return fdPostServiceFee;
	}

	public void setFdPostServiceFee(String fdPostServiceFee) {
		this.fdPostServiceFee = fdPostServiceFee;
	}

	public String getFdRealAmountHasPost() {
		return fdRealAmountHasPost;
	}

	public void setFdRealAmountHasPost(String fdRealAmountHasPost) {
		this.fdRealAmountHasPost = fdRealAmountHasPost;
	}

	/**
	 * fdIsChecked is a string like the rest, so no boolean parsing happens on the form.
	 */
	public String getFdIsChecked() {
		return fdIsChecked;
	}

	public void setFdIsChecked(String fdIsChecked) {
		this.fdIsChecked = fdIsChecked;
	}

	public String getFdSubDetailType() {
		return fdSubDetailType;
	}

	public void setFdSubDetailType(String fdSubDetailType) {
		this.fdSubDetailType = fdSubDetailType;
	}

	/**
	 * fdInvoiceIds is one string, and the form does not split it into separate ids.
	 */
	public String getFdInvoiceIds() {
		return fdInvoiceIds;
	}

	public void setFdInvoiceIds(String fdInvoiceIds) {
		this.fdInvoiceIds = fdInvoiceIds;
	}

	/**
	 * Unlike the two time fields, this value goes through the converter set to "date". Any format
	 * check happens in that converter, not in this getter or its setter.
	 */
	public String getFdBatchStartDate() {
		return fdBatchStartDate;
	}

	public void setFdBatchStartDate(String fdBatchStartDate) {
		this.fdBatchStartDate = fdBatchStartDate;
	}

	public String getFdBatchEndDate() {
		return fdBatchEndDate;
	}

	public void setFdBatchEndDate(String fdBatchEndDate) {
		this.fdBatchEndDate = fdBatchEndDate;
	}
}
