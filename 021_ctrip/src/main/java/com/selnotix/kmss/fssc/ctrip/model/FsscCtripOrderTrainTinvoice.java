/*
 * Holds one invoice line of a train order, linked to a ticket by code, and supplies its form
 * mapping. getToFormPropertyMap builds a class-wide static map once, copying BaseModel's entries.
 * It then maps the parent FsscCtripOrderTrainInfo's fdOrderId and fdId to docMainName and
 * docMainId. No date converters are added, since the class has no Date fields.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderTrainTinvoiceForm;

/**
 * @description: 火车票发票信息
 */
public class FsscCtripOrderTrainTinvoice extends BaseModel {

	/**
	 * Shared by every invoice instance; it stays null until the first getToFormPropertyMap call
	 * fills it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public Class<FsscCtripOrderTrainTinvoiceForm> getFormClass() {
		return FsscCtripOrderTrainTinvoiceForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docMain.fdOrderId", "docMainName");
			toFormPropertyMap.put("docMain.fdId", "docMainId");
		}
		return toFormPropertyMap;
	}

	/**
	 * 电子发票code
	 */
	private String fdOrderTicketInvoiceId;

	/**
	 * 车票code
	 */
	private String fdOrderTicketId;

	/**
	 * 金额
	 */
	private Double fdInvoiceAmount;

	//主模型
	private FsscCtripOrderTrainInfo docMain;

	//主模型下标
	private Integer docIndex;


	public String getFdOrderTicketInvoiceId() {
		return fdOrderTicketInvoiceId;
	}

	public void setFdOrderTicketInvoiceId(String fdOrderTicketInvoiceId) {
		this.fdOrderTicketInvoiceId = fdOrderTicketInvoiceId;
	}

	public String getFdOrderTicketId() {
		return fdOrderTicketId;
	}

	public void setFdOrderTicketId(String fdOrderTicketId) {
		this.fdOrderTicketId = fdOrderTicketId;
	}

	/**
	 * The amount is a nullable Double, so an unset amount is null rather than 0.0, and unboxing it
	 * in arithmetic throws NullPointerException.
	 */
	public Double getFdInvoiceAmount() {
		return fdInvoiceAmount;
	}

	public void setFdInvoiceAmount(Double fdInvoiceAmount) {
		this.fdInvoiceAmount = fdInvoiceAmount;
	}

	public FsscCtripOrderTrainInfo getDocMain() {
		return docMain;
	}

	public void setDocMain(FsscCtripOrderTrainInfo docMain) {
		this.docMain = docMain;
	}

	public Integer getDocIndex() {
		return docIndex;
	}

	public void setDocIndex(Integer docIndex) {
		this.docIndex = docIndex;
	}

}
