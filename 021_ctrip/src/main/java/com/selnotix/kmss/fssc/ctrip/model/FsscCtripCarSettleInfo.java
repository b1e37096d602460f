/*
 * Holds one ride-hailing settlement record as a framework model: identifiers, batch and date
 * fields, fee and amount values, and a checked flag, each with a plain getter and setter. The
 * framework turns the model into FsscCtripCarSettleInfoForm through getToFormPropertyMap. That
 * method builds one static mapping on its first call and then reuses it. It registers a "date"
 * converter for each of the four Date fields and keeps every inherited mapping. recalculateFields
 * adds nothing of its own, so no amount is derived from another.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripCarSettleInfoForm;

import java.util.Date;

/**
 * 摘要说明：携程网约车结算信息 Model
 *
 */

@SuppressWarnings("serial")
public class FsscCtripCarSettleInfo extends BaseModel {

	/**
	 * Static, so every instance shares this one mapping; it stays null until the first
	 * getToFormPropertyMap call fills it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap = null;

	@Override
	public Class<FsscCtripCarSettleInfoForm> getFormClass() {
		// The framework converts this model into an instance of this form class.
		return FsscCtripCarSettleInfoForm.class;
	}

	@Override
	public com.selnotix.kmss.common.convertor.ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is built only once, and every later call returns the same filled instance. The
		// inherited mappings are copied in first, so the four date converters below sit on top of
		// the base entries rather than replacing the whole map.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

			// These use the "date" type, whereas FsscCtripCity registers its create time with
			// "datetime". Changing the type string changes how these values are rendered on the
			// form.
			toFormPropertyMap.put("fdCreateTime",
					new ModelConvertor_Common("fdCreateTime")
							.setDateTimeType("date"));
			toFormPropertyMap.put("fdDataLasttime",
					new ModelConvertor_Common("fdDataLasttime")
							.setDateTimeType("date"));

			// The batch range dates use the same "date" converter as the record dates above. Any
			// new Date field also needs its own entry here to be formatted the same way.
			toFormPropertyMap.put("fdBatchStartDate",
					new ModelConvertor_Common("fdBatchStartDate")
							.setDateTimeType("date"));
			toFormPropertyMap.put("fdBatchEndDate",
					new ModelConvertor_Common("fdBatchEndDate")
							.setDateTimeType("date"));
		}
		return toFormPropertyMap;
	}
	
	@Override
	public void recalculateFields() {
		// Only the base behaviour runs. No amount, such as a total including service fee, is
		// recomputed when the record changes.
		super.recalculateFields();
	}
	
	/*流水号*/
	private String fdRecordId;
	public String getFdRecordId() {
		return fdRecordId;
	}
	public void setFdRecordId(String fdRecordId) {
		this.fdRecordId = fdRecordId;
	}
	
	/*批次号*/
	private String fdBatchNo;
	public String getFdBatchNo() {
		return fdBatchNo;
	}
	public void setFdBatchNo(String fdBatchNo) {
		this.fdBatchNo = fdBatchNo;
	}
	
	/*创建时间*/
	private Date fdCreateTime;
	/**
	 * fdCreateTime and fdDataLasttime are separate values. Both are formatted through the date
	 * converters registered above.
	 */
	public Date getFdCreateTime() {
		return fdCreateTime;
	}
	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}
	
	/*拉取时间*/
	private Date fdDataLasttime;
	public Date getFdDataLasttime() {
		return fdDataLasttime;
	}
	public void setFdDataLasttime(Date fdDataLasttime) {
		this.fdDataLasttime = fdDataLasttime;
	}
	
	/*产品类型*/
	private String fdProductType;
	public String getFdProductType() {
		return fdProductType;
	}
	public void setFdProductType(String fdProductType) {
		this.fdProductType = fdProductType;
	}
	
	/*订单号*/
	private String fdOrderId;
	public String getFdOrderId() {
		return fdOrderId;
	}
	public void setFdOrderId(String fdOrderId) {
		this.fdOrderId = fdOrderId;
	}
	
	/*用户id*/
	private String fdUid;
	public String getFdUid() {
		return fdUid;
	}
	public void setFdUid(String fdUid) {
		this.fdUid = fdUid;
	}
	
	/*详单类型*/
	private String fdDetailType;
	public String getFdDetailType() {
		return fdDetailType;
	}
	public void setFdDetailType(String fdDetailType) {
		this.fdDetailType = fdDetailType;
	}
	
	/*结算类型*/
	private String fdSettleType;
	public String getFdSettleType() {
		return fdSettleType;
	}
	public void setFdSettleType(String fdSettleType) {
		this.fdSettleType = fdSettleType;
	}
	
	/*携程帐号*/
	private String fdCtripCardNo;
	public String getFdCtripCardNo() {
		return fdCtripCardNo;
	}
	public void setFdCtripCardNo(String fdCtripCardNo) {
		this.fdCtripCardNo = fdCtripCardNo;
	}
	
	/*结算金额*/
	private Double fdAmount;
	/**
	 * The amount fields use Double rather than double, so null (never set) stays distinct from
	 * 0.0. Callers that add amounts must handle null before unboxing.
	 */
	public Double getFdAmount() {
		return fdAmount;
	}
	public void setFdAmount(Double fdAmount) {
		this.fdAmount = fdAmount;
	}
	
	/*车辆补贴金额*/
	private Double fdCarAddTaxAmount;
	public Double getFdCarAddTaxAmount() {
		return fdCarAddTaxAmount;
	}
	public void setFdCarAddTaxAmount(Double fdCarAddTaxAmount) {
		this.fdCarAddTaxAmount = fdCarAddTaxAmount;
	}
	
	/*车辆基本费用*/
	private String fdCarBasicFeeDetail;
	/**
	 * This fee detail is free text, while the value-added fee next to it is numeric. Nothing in
	 * this class parses the detail strings or checks them against the numeric fees.
	 */
	public String getFdCarBasicFeeDetail() {
		return fdCarBasicFeeDetail;
	}
	public void setFdCarBasicFeeDetail(String fdCarBasicFeeDetail) {
		this.fdCarBasicFeeDetail = fdCarBasicFeeDetail;
	}
	
	/*车辆增值费用*/
	private Double fdCarValueAddFee;
	public Double getFdCarValueAddFee() {
		return fdCarValueAddFee;
	}
	public void setFdCarValueAddFee(Double fdCarValueAddFee) {
		this.fdCarValueAddFee = fdCarValueAddFee;
	}
	
	/*车辆增值费用明细*/
	private String fdCarValueAddFeeDetail;
	public String getFdCarValueAddFeeDetail() {
		return fdCarValueAddFeeDetail;
	}
	public void setFdCarValueAddFeeDetail(String fdCarValueAddFeeDetail) {
		this.fdCarValueAddFeeDetail = fdCarValueAddFeeDetail;
	}
	
	/*罚金*/
	private Double fdPenaltyFee;
	public Double getFdPenaltyFee() {
		return fdPenaltyFee;
	}
	public void setFdPenaltyFee(Double fdPenaltyFee) {
		this.fdPenaltyFee = fdPenaltyFee;
	}
	
	/*实结金额*/
	private Double fdRealAmount;
	public Double getFdRealAmount() {
		return fdRealAmount;
	}
	public void setFdRealAmount(Double fdRealAmount) {
		this.fdRealAmount = fdRealAmount;
	}
	
	/*服务费*/
	private Double fdServerFee;
	public Double getFdServerFee() {
		return fdServerFee;
	}
	public void setFdServerFee(Double fdServerFee) {
		this.fdServerFee = fdServerFee;
	}
	
	/*快递费*/
	private Double fdExpressFee;
	public Double getFdExpressFee() {
		return fdExpressFee;
	}
	public void setFdExpressFee(Double fdExpressFee) {
		this.fdExpressFee = fdExpressFee;
	}
	
	/*订单类型名称*/
	private String fdOrderType;
	public String getFdOrderType() {
		return fdOrderType;
	}
	public void setFdOrderType(String fdOrderType) {
		this.fdOrderType = fdOrderType;
	}
	
	/*分户编号*/
	private String fdSubAccCheckBatchNo;
	public String getFdSubAccCheckBatchNo() {
		return fdSubAccCheckBatchNo;
	}
	public void setFdSubAccCheckBatchNo(String fdSubAccCheckBatchNo) {
		this.fdSubAccCheckBatchNo = fdSubAccCheckBatchNo;
	}
	
	/*行程标识*/
	private String fdTripId;
	public String getFdTripId() {
		return fdTripId;
	}
	public void setFdTripId(String fdTripId) {
		this.fdTripId = fdTripId;
	}
	
	/**
	 * The amount fields carry no currency of their own. This value is stored beside them and
	 * nothing here converts between currencies.
	 */
	private String fdSettleCurrency;//结算币种
	public String getFdSettleCurrency() {
		return fdSettleCurrency;
	}
	public void setFdSettleCurrency(String fdSettleCurrency) {
		this.fdSettleCurrency = fdSettleCurrency;
	}
	
	/**
	 * This field is separate from fdServerFee even though both carry a service-fee label. Setting
	 * one never updates the other.
	 */
	private Double fdPostServiceFee;//服务费
	public Double getFdPostServiceFee() {
		return fdPostServiceFee;
	}
	public void setFdPostServiceFee(Double fdPostServiceFee) {
		this.fdPostServiceFee = fdPostServiceFee;
	}
	
	/**
	 * This stores exactly what the setter receives. Nothing in this class computes it from
	 * fdRealAmount and fdPostServiceFee, so callers must keep the three values consistent.
	 */
	private Double fdRealAmountHasPost;//含服务费实结金额
	public Double getFdRealAmountHasPost() {
		return fdRealAmountHasPost;
	}
	public void setFdRealAmountHasPost(Double fdRealAmountHasPost) {
		this.fdRealAmountHasPost = fdRealAmountHasPost;
	}
	
	/*是否已核单*/
	private Boolean fdIsChecked;
	/**
	 * As a Boolean wrapper this can be null as well as true or false. Code that tests it with a
	 * primitive condition must handle null first.
	 */
	public Boolean getFdIsChecked() {
		return fdIsChecked;
	}
	public void setFdIsChecked(Boolean fdIsChecked) {
		this.fdIsChecked = fdIsChecked;
	}
	
	/*发票ID*/
	private String fdInvoiceIds;
	
	/**
	 * Any number of invoice ids are held in one String. This class neither splits nor validates
	 * its contents.
	 */
	public String getFdInvoiceIds() {
		return fdInvoiceIds;
	}
	public void setFdInvoiceIds(String fdInvoiceIds) {
		this.fdInvoiceIds = fdInvoiceIds;
	}
	
	/*批次开始日期*/
	private Date fdBatchStartDate;
	public Date getFdBatchStartDate() {
		return fdBatchStartDate;
	}
	public void setFdBatchStartDate(Date fdBatchStartDate) {
		this.fdBatchStartDate = fdBatchStartDate;
	}
	
	/*批次结束日期*/
	private Date fdBatchEndDate;
	public Date getFdBatchEndDate() {
		return fdBatchEndDate;
	}
	public void setFdBatchEndDate(Date fdBatchEndDate) {
		this.fdBatchEndDate = fdBatchEndDate;
	}
	
	
}
