/*
 * Holds one refund record of a flight order: refund and ticket identifiers, an audit flag, two
 * amounts, timestamps for application, approval and refund, status and reason texts, and a link to
 * the owning flight-order record. As with the passenger model, getFormClass names the paired form
 * and getToFormPropertyMap lazily builds one static conversion map that every instance then
 * shares.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderFlightRefundInfoForm;

import java.util.Date;

/**
 * 携程机票订单退款单 Model
 * 
 */
public class FsscCtripOrderFlightRefundInfo extends BaseModel {
	/**
	 * 取消订单标识
	 */
	private String fdRefundOrderId;
	/**
	 * 退票标识
	 */
	private String fdTokenNo;
	/**
	 * 是否审核
	 */
	private String fdAudited;
	/**
	 * 客户支付金额(原始费用)
	 */
	private Double fdPayCustomerAmount;
	/**
	 * 消费获得客户的差额费用
	 */
	private Double fdPayCustomerTravelMoney;
	/**
	 * 申请时间
	 */
	private java.util.Date fdRefundAplyTime;
	/**
	 * 审批时间
	 */
	private java.util.Date fdRefundAuditedTime;
	/**
	 * 退款时间
	 */
	private java.util.Date fdRefundTime;
	/**
	 * 退票说明
	 */
	private String fdRefundDesc;
	/**
	 *退订状态
	 */
	private String fdRefundStatus;
	/**
	 *退订状态描述
	 */
	private String fdRefundStatusDesc;
	/**
	 *退订原因描述
	 */
	private String fdRefundResonDesc;
	/**
	 * 机票订单详情主表
	 */
	private FsscCtripOrderFlightInfo docMain;
	/**
	 * 顺序
	 */
	private Integer docIndex;

	/**
	 * Built on the first getToFormPropertyMap call and reused by all instances afterwards.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap ;

	@Override
	public Class<FsscCtripOrderFlightRefundInfoForm> getFormClass() {
		return FsscCtripOrderFlightRefundInfoForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Entries are added only while the map is still null, so the date convertors and parent
		// mappings are registered when the map is first built.
		if(toFormPropertyMap==null){
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Inherited entries go in before the class-specific ones.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Each of the three Date fields gets its own ModelConvertor_Common with date-time type
			// "date"; a Date field added later gets no convertor unless an entry is added here
			// too.
			toFormPropertyMap.put("fdRefundAplyTime", new ModelConvertor_Common("fdRefundAplyTime").setDateTimeType("date"));
			toFormPropertyMap.put("fdRefundAuditedTime", new ModelConvertor_Common("fdRefundAuditedTime").setDateTimeType("date"));
			toFormPropertyMap.put("fdRefundTime", new ModelConvertor_Common("fdRefundTime").setDateTimeType("date"));
			// The parent record's fdName and fdId reach the form as docMainName and docMainId.
			toFormPropertyMap.put("docMain.fdName", "docMainName");
			toFormPropertyMap.put("docMain.fdId", "docMainId");
        }
        return toFormPropertyMap;
	}

	public String getFdRefundOrderId() {
		return fdRefundOrderId;
	}

	public void setFdRefundOrderId(String fdRefundOrderId) {
		this.fdRefundOrderId = fdRefundOrderId;
	}
	public String getFdTokenNo() {
		return fdTokenNo;
	}

	public void setFdTokenNo(String fdTokenNo) {
		this.fdTokenNo = fdTokenNo;
	}
	/**
	 * The audit state is a String rather than a Boolean, and this class does not check what values
	 * callers store in it.
	 */
	public String getFdAudited() {
		return fdAudited;
	}

	public void setFdAudited(String fdAudited) {
		this.fdAudited = fdAudited;
	}
	/**
	 * Both amounts are boxed Doubles that stay null until set, so arithmetic on them must test for
	 * null first, because unboxing null throws NullPointerException.
	 */
	public Double getFdPayCustomerAmount() {
		return fdPayCustomerAmount;
	}

	public void setFdPayCustomerAmount(Double fdPayCustomerAmount) {
		this.fdPayCustomerAmount = fdPayCustomerAmount;
	}
	public Double getFdPayCustomerTravelMoney() {
		return fdPayCustomerTravelMoney;
	}

	public void setFdPayCustomerTravelMoney(Double fdPayCustomerTravelMoney) {
		this.fdPayCustomerTravelMoney = fdPayCustomerTravelMoney;
	}
	public Date getFdRefundAplyTime() {
		return fdRefundAplyTime;
	}

	public void setFdRefundAplyTime(Date fdRefundAplyTime) {
		this.fdRefundAplyTime = fdRefundAplyTime;
	}
	public Date getFdRefundAuditedTime() {
		return fdRefundAuditedTime;
	}

	public void setFdRefundAuditedTime(Date fdRefundAuditedTime) {
		this.fdRefundAuditedTime = fdRefundAuditedTime;
	}
	public Date getFdRefundTime() {
		return fdRefundTime;
	}

	public void setFdRefundTime(Date fdRefundTime) {
		this.fdRefundTime = fdRefundTime;
	}
	public String getFdRefundDesc() {
		return fdRefundDesc;
	}

	public void setFdRefundDesc(String fdRefundDesc) {
		this.fdRefundDesc = fdRefundDesc;
	}
	public String getFdRefundStatus() {
		return fdRefundStatus;
	}

	public void setFdRefundStatus(String fdRefundStatus) {
		this.fdRefundStatus = fdRefundStatus;
	}
	public String getFdRefundStatusDesc() {
		return fdRefundStatusDesc;
	}

	public void setFdRefundStatusDesc(String fdRefundStatusDesc) {
		this.fdRefundStatusDesc = fdRefundStatusDesc;
	}
	public String getFdRefundResonDesc() {
		return fdRefundResonDesc;
	}

	public void setFdRefundResonDesc(String fdRefundResonDesc) {
		this.fdRefundResonDesc = fdRefundResonDesc;
	}

	/**
	 * Owning flight-order record, the source of docMainName and docMainId in the form map.
	 */
	public FsscCtripOrderFlightInfo getDocMain() {
		return docMain;
	}

	public void setDocMain(FsscCtripOrderFlightInfo docMain) {
		this.docMain = docMain;
	}
	/**
	 * Ordering value within the parent's refund rows; null until set.
	 */
	public Integer getDocIndex() {
		return docIndex;
	}

	public void setDocIndex(Integer docIndex) {
		this.docIndex = docIndex;
	}
}
