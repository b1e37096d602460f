/*
 * Holds one invoice image record for a train order detail: descriptive, status and amount values,
 * a docMain link to the owning FsscCtripOrderTrainInfo, and a docIndex position. Values pass only
 * through plain getters and setters, and no field is validated or derived here.
 * getToFormPropertyMap tells the inherited model-form conversion how to map the record. It adds a
 * date convertor for the upload time and two entries that read through docMain.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderTrainInvoiceImageForm;

import java.util.Date;

public class FsscCtripOrderTrainInvoiceImage extends BaseModel {

	@Override
	public Class<FsscCtripOrderTrainInvoiceImageForm> getFormClass() {
		return FsscCtripOrderTrainInvoiceImageForm.class;
	}

	/**
	 * Static, so one map is shared by every instance of this class. Each order-detail child class
	 * declares its own private static field, so their maps stay separate.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// On the first call the field is null, so the map is created and filled. A second call,
		// from this instance or any other, skips the block and returns the identical object.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Unlike the plain name-to-name pairs, the upload time gets a ModelConvertor_Common
			// with its date-time type set to "date". The chained call means setDateTimeType
			// returns the value that is stored.
			toFormPropertyMap.put("fdImageUploadTime", new ModelConvertor_Common("fdImageUploadTime").setDateTimeType("date"));
			// docMainName is taken from the parent order detail's fdOrderId, and docMainId from
			// the parent's fdId.
			toFormPropertyMap.put("docMain.fdOrderId", "docMainName");
			toFormPropertyMap.put("docMain.fdId", "docMainId");
			}
		return toFormPropertyMap;
	}

	/**
	 * 發票表id
	 */
	private java.lang.String fdOrderTicketInvoiceId;

	/**
	 * 图片类型
	 */
	private java.lang.String fdImageType;

	/**
	 * 是否退票单
	 */
	private java.lang.Boolean fdIsChangeOrderTicket;

	/**
	 * 发票名称
	 */
	private java.lang.String fdImageName;

	/**
	 * 影像链接
	 */
	private java.lang.String fdImageUrl;

	/**
	 * 金额
	 */
	private java.lang.Double fdAmount;

	/**
	 * 唯一码
	 */
	private java.lang.String fdUniqueCode;

	/**
	 * 影像状态
	 */
	private java.lang.String fdImageStatus;

	/**
	 * 人工确认
	 */
	private java.lang.Boolean fdManualConfirm;

	/**
	 * 原因
	 */
	private java.lang.String fdFailResson;

	/**
	 * 上传时间
	 */
	private java.util.Date fdImageUploadTime;

	/**
	 * 表單_订单明细
	 */
	private com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo docMain;

	/**
	 * 排序号
	 */
	private java.lang.Integer docIndex;

	public java.lang.String getFdOrderTicketInvoiceId() {
		return this.fdOrderTicketInvoiceId;
	}

	public void setFdOrderTicketInvoiceId(java.lang.String fdOrderTicketInvoiceId) {
		this.fdOrderTicketInvoiceId = fdOrderTicketInvoiceId;
	}
	public java.lang.String getFdImageType() {
		return this.fdImageType;
	}

	public void setFdImageType(java.lang.String fdImageType) {
		this.fdImageType = fdImageType;
	}
	/**
	 * A Boolean wrapper has three states: null, true and false. Unboxing a null value in a
	 * condition throws NullPointerException.
	 */
	public java.lang.Boolean getFdIsChangeOrderTicket() {
		return this.fdIsChangeOrderTicket;
	}

	public void setFdIsChangeOrderTicket(java.lang.Boolean fdIsChangeOrderTicket) {
		this.fdIsChangeOrderTicket = fdIsChangeOrderTicket;
	}
	public java.lang.String getFdImageName() {
		return this.fdImageName;
	}

	public void setFdImageName(java.lang.String fdImageName) {
		this.fdImageName = fdImageName;
	}
	public java.lang.String getFdImageUrl() {
		return this.fdImageUrl;
	}

	public void setFdImageUrl(java.lang.String fdImageUrl) {
		this.fdImageUrl = fdImageUrl;
	}
	/**
	 * Stored as a binary floating-point Double, so decimal amounts may not be exact. The value is
	 * null until set.
	 */
	public java.lang.Double getFdAmount() {
		return this.fdAmount;
	}

	public void setFdAmount(java.lang.Double fdAmount) {
		this.fdAmount = fdAmount;
	}
	public java.lang.String getFdUniqueCode() {
		return this.fdUniqueCode;
	}

	public void setFdUniqueCode(java.lang.String fdUniqueCode) {
		this.fdUniqueCode = fdUniqueCode;
	}
	public java.lang.String getFdImageStatus() {
		return this.fdImageStatus;
	}

	public void setFdImageStatus(java.lang.String fdImageStatus) {
		this.fdImageStatus = fdImageStatus;
	}
	/**
	 * Same three-state Boolean as the change-ticket flag, so a null value means the flag was never
	 * set.
	 */
	public java.lang.Boolean getFdManualConfirm() {
		return this.fdManualConfirm;
	}

	public void setFdManualConfirm(java.lang.Boolean fdManualConfirm) {
		this.fdManualConfirm = fdManualConfirm;
	}
	public java.lang.String getFdFailResson() {
		return this.fdFailResson;
	}

	public void setFdFailResson(java.lang.String fdFailResson) {
		this.fdFailResson = fdFailResson;
	}
	/**
	 * Returns the stored Date object itself, so changing it outside this class changes this
	 * record's upload time.
	 */
	public java.util.Date getFdImageUploadTime() {
		return this.fdImageUploadTime;
	}

	/**
	 * Keeps the caller's Date instance as given, with no copy and no null check.
	 */
	public void setFdImageUploadTime(java.util.Date fdImageUploadTime) {
		this.fdImageUploadTime = fdImageUploadTime;
	}
	public com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo getDocMain() {
		return docMain;
	}

	public void setDocMain(
			com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo docMain) {
		this.docMain = docMain;
	}
	public java.lang.Integer getDocIndex() {
		return this.docIndex;
	}

	public void setDocIndex(java.lang.Integer docIndex) {
		this.docIndex = docIndex;
	}

}
