/*
 * Holds one insurance record for a train order detail and tells the inherited model-form
 * conversion how to map it. Values pass through plain getters and setters, and docMain points to
 * the owning FsscCtripOrderTrainInfo. getFormClass names the paired form class.
 * getToFormPropertyMap builds one property map per class that adds two entries read through
 * docMain.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderTrainInsuranceForm;

public class FsscCtripOrderTrainInsurance extends BaseModel {

	@Override
	public Class<FsscCtripOrderTrainInsuranceForm> getFormClass() {
		return FsscCtripOrderTrainInsuranceForm.class;
	}

	/**
	 * Static, so one map serves every instance of this class. It stays null until the first
	 * getToFormPropertyMap call fills it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built lazily. The first call finds null and fills the map, and every later call returns
		// that same object, so all instances share the entries added here.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's entries are copied in first, and this class's own entries are added
			// after them.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Both entries read through docMain, so docMainName comes from the parent order
			// detail's fdOrderId, not from this record's own fdOrderId field.
			toFormPropertyMap.put("docMain.fdOrderId", "docMainName");
			toFormPropertyMap.put("docMain.fdId", "docMainId");
			}
		return toFormPropertyMap;
	}

	/**
	 * 保险单id
	 */
	private java.lang.String fdInsuranceId;

	/**
	 * 订单id
	 */
	private java.lang.String fdOrderId;

	/**
	 * 乘客id
	 */
	private java.lang.String fdPassengerIdLong;

	/**
	 * 订单机票明细id
	 */
	private java.lang.String fdOrderTicketId;

	/**
	 * 保险单号
	 */
	private java.lang.String fdPolicyNo;

	/**
	 * 保险单状态
	 */
	private java.lang.String fdPolicyStatus;

	/**
	 * 保险产品代码
	 */
	private java.lang.String fdProductCode;

	/**
	 * 保险产品名称
	 */
	private java.lang.String fdProductShortName;

	/**
	 * 表单_订单明细
	 */
	private com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo docMain;

	/**
	 * 排序号
	 */
	private java.lang.Integer docIndex;

	public java.lang.String getFdInsuranceId() {
		return this.fdInsuranceId;
	}

	public void setFdInsuranceId(java.lang.String fdInsuranceId) {
		this.fdInsuranceId = fdInsuranceId;
	}
	public java.lang.String getFdOrderId() {
		return this.fdOrderId;
	}

	public void setFdOrderId(java.lang.String fdOrderId) {
		this.fdOrderId = fdOrderId;
	}
	/**
	 * The passenger id is kept as a String, so no numeric parsing or range check happens here.
	 */
	public java.lang.String getFdPassengerIdLong() {
		return this.fdPassengerIdLong;
	}

	public void setFdPassengerIdLong(java.lang.String fdPassengerIdLong) {
		this.fdPassengerIdLong = fdPassengerIdLong;
	}
	public java.lang.String getFdOrderTicketId() {
		return this.fdOrderTicketId;
	}

	public void setFdOrderTicketId(java.lang.String fdOrderTicketId) {
		this.fdOrderTicketId = fdOrderTicketId;
	}
	public java.lang.String getFdPolicyNo() {
		return this.fdPolicyNo;
	}

	public void setFdPolicyNo(java.lang.String fdPolicyNo) {
		this.fdPolicyNo = fdPolicyNo;
	}
	public java.lang.String getFdPolicyStatus() {
		return this.fdPolicyStatus;
	}

	public void setFdPolicyStatus(java.lang.String fdPolicyStatus) {
		this.fdPolicyStatus = fdPolicyStatus;
	}
	public java.lang.String getFdProductCode() {
		return this.fdProductCode;
	}

	public void setFdProductCode(java.lang.String fdProductCode) {
		this.fdProductCode = fdProductCode;
	}
	public java.lang.String getFdProductShortName() {
		return this.fdProductShortName;
	}

	public void setFdProductShortName(java.lang.String fdProductShortName) {
		this.fdProductShortName = fdProductShortName;
	}
	public com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo getDocMain() {
		return docMain;
	}

	public void setDocMain(
			com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo docMain) {
		this.docMain = docMain;
	}
	/**
	 * This is a wrapper type, so the value is null until it is set. Callers that unbox it must
	 * check for null first or get a NullPointerException.
	 */
	public java.lang.Integer getDocIndex() {
		return this.docIndex;
	}

	public void setDocIndex(java.lang.Integer docIndex) {
		this.docIndex = docIndex;
	}

}
