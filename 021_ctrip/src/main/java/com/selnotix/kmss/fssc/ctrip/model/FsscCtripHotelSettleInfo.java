/*
 * Holds one hotel settlement record as a persistence model: identifiers, amounts, type codes,
 * timestamps and batch dates, each kept in a private field with a plain getter and setter. It also
 * tells the inherited base model which form class it pairs with and how to convert fields when
 * copying the record into that form. The conversion map is built lazily on first request and then
 * shared by every instance of the class.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelToForm;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripHotelSettleInfoForm;

import java.util.Date;

public class FsscCtripHotelSettleInfo extends BaseModel {
	/**
	 * Names the form class used when this record is converted for display or editing; it must stay
	 * consistent with the property map built below.
	 */
	@Override
	public Class<FsscCtripHotelSettleInfoForm> getFormClass() {
		return FsscCtripHotelSettleInfoForm.class;
	}

	/**
	 * Static, so one map serves every record; it stays null until the first call to
	 * getToFormPropertyMap.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The null check means the map is filled only once; later calls return the same object, so
		// changes made to the returned map are seen by all records.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Parent entries are copied first, so if the parent map already holds a key such as
			// fdCreateTime, the put below replaces that entry with this class's convertor.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The local variable is reused for each entry, but each put stores a newly created
			// convertor, so the entries stay separate objects.
			ModelConvertor_ModelToForm mapping = null;
			// 创建时间
			mapping = new ModelConvertor_Common("fdCreateTime").setDateTimeType("date");
			toFormPropertyMap.put("fdCreateTime", mapping);
			// 最近更新时间
			mapping = new ModelConvertor_Common("fdDatachangeLasttime").setDateTimeType("date");
			toFormPropertyMap.put("fdDatachangeLasttime", mapping);
			// 批次开始日期
			mapping = new ModelConvertor_Common("fdBatchStartDate").setDateTimeType("date");
			toFormPropertyMap.put("fdBatchStartDate", mapping);
			// 批次结束日期
			mapping = new ModelConvertor_Common("fdBatchEndDate").setDateTimeType("date");
			toFormPropertyMap.put("fdBatchEndDate", mapping);
		}
		return toFormPropertyMap;
	}

	/**
	 * Only delegates to the parent and computes nothing itself, so fdAmount is not derived here
	 * from fdPrice, fdQuantity or the fees.
	 */
	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}

	// 结算数据ID
	private String fdRecordId;
	// 酒店订单号
	private String fdOrderId;
	// 携程账户ID
	private String fdAccountId;
	// 酒店客户ID(UID)
	private String fdUid;
	// 财务明细类型
	private String fdDetailType;
	// 支付方式
	private String fdPayType;
	// 酒店业务类型
	private String fdHotelType;
	// 金额
	private Double fdPrice;
	// 数量
	private Integer fdQuantity;
	// 总计
	private Double fdAmount;
	// 服务费
	private Double fdServiceFee;
	// 附加金额
	private Double fdExtraCharge;
	// 对应的账单流水
	private String fdAccCheckBatchNo;
	// 记录生成时间
	private Date fdCreateTime;
	// 记录最近更新时间
	private Date fdDatachangeLasttime;
	// 订单类别
	private String fdOrderType;
	// 账户账单号
	private String fdSubAccCheckBatchNo;
	// 出差标准ID
	private String fdTripId;
	// 结算币种
	private String fdSettlementCurrency;
	// 是否抹账
	private String fdIsChecked;
	// 对应的发票IDs
	private String invoiceids;

	/**
	 * The batch start and end dates have no comment of their own, but they are converted like the
	 * timestamps above; nothing here checks that start is before end.
	 */
	private Date fdBatchStartDate;
	private Date fdBatchEndDate;
	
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

	public String getFdPayType() {
		return fdPayType;
	}

	public void setFdPayType(String fdPayType) {
		this.fdPayType = fdPayType;
	}

	public String getFdHotelType() {
		return fdHotelType;
	}

	public void setFdHotelType(String fdHotelType) {
		this.fdHotelType = fdHotelType;
	}

	/**
	 * Monetary values use boxed Double, so a record can carry null instead of zero and callers
	 * must handle that.
	 */
	public Double getFdPrice() {
		return fdPrice;
	}

	public void setFdPrice(Double fdPrice) {
		this.fdPrice = fdPrice;
	}

	/**
	 * Boxed Integer, so quantity may also be null when unset.
	 */
	public Integer getFdQuantity() {
		return fdQuantity;
	}

	public void setFdQuantity(Integer fdQuantity) {
		this.fdQuantity = fdQuantity;
	}

	public Double getFdAmount() {
		return fdAmount;
	}

	public void setFdAmount(Double fdAmount) {
		this.fdAmount = fdAmount;
	}

	public Double getFdServiceFee() {
		return fdServiceFee;
	}

	public void setFdServiceFee(Double fdServiceFee) {
		this.fdServiceFee = fdServiceFee;
	}

	public Double getFdExtraCharge() {
		return fdExtraCharge;
	}

	public void setFdExtraCharge(Double fdExtraCharge) {
		this.fdExtraCharge = fdExtraCharge;
	}

	public String getFdAccCheckBatchNo() {
		return fdAccCheckBatchNo;
	}

	public void setFdAccCheckBatchNo(String fdAccCheckBatchNo) {
		this.fdAccCheckBatchNo = fdAccCheckBatchNo;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public Date getFdDatachangeLasttime() {
		return fdDatachangeLasttime;
	}

	public void setFdDatachangeLasttime(Date fdDatachangeLasttime) {
		this.fdDatachangeLasttime = fdDatachangeLasttime;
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

	/**
	 * The checked flag is stored as a String rather than a boolean, and any value is accepted.
	 */
	public String getFdIsChecked() {
		return fdIsChecked;
	}

	public void setFdIsChecked(String fdIsChecked) {
		this.fdIsChecked = fdIsChecked;
	}

	/**
	 * Invoice IDs are kept as one unsplit string; any splitting into separate IDs happens outside
	 * this class.
	 */
	public String getInvoiceids() {
		return invoiceids;
	}

	public void setInvoiceids(String invoiceids) {
		this.invoiceids = invoiceids;
	}

	public Date getFdBatchStartDate() {
		return fdBatchStartDate;
	}

	public void setFdBatchStartDate(Date fdBatchStartDate) {
		this.fdBatchStartDate = fdBatchStartDate;
	}

	public Date getFdBatchEndDate() {
		return fdBatchEndDate;
	}

	public void setFdBatchEndDate(Date fdBatchEndDate) {
		this.fdBatchEndDate = fdBatchEndDate;
	}
}
