/*
 * Holds one per-passenger ticket delivery row of a flight order: order and ticket numbers, airline
 * code, delivery type, status and express number, a delivery price and time, and a link to the
 * owning flight-order record with a position index. The conversion setup matches the other flight
 * child models: a paired form class and a static property map built lazily and shared by all
 * instances.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderFlightSegmentForm;

import java.util.Date;

/**
 * 携程机票订单航段送票表 Model
 * 
 */
public class FsscCtripOrderFlightSegment extends BaseModel {
	/**
	 * 订单申请号
	 */
	private String fdOrderId;
	/**
	 * 乘客单号对应送票状态
	 */
	private String fdPrintStatus;
	/**
	 * 专递单号
	 */
	private String fdExpressNo;
	/**
	 * 航空公司代码
	 */
	private String fdCorpId;
	/**
	 * 出票方式
	 */
	private String fdPrintType;
	/**
	 * 乘客姓名
	 */
	private String fdPassengerName;
	/**
	 * 票号
	 */
	private String fdTicketNo;
	/**
	 * 送票状态
	 */
	private String fdPrintNo;
	/**
	 * 分段送票价格
	 */
	private Double fdSegmentPrintPrice;
	/**
	 * 分段送票时间
	 */
	private java.util.Date fdPrintTime;
	/**
	 * 机票订单详情主表
	 */
	private FsscCtripOrderFlightInfo docMain;
	/**
	 * 顺序
	 */
	private Integer docIndex;

	/**
	 * Filled on the first getToFormPropertyMap call and then shared by every instance.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap ;

	@Override
	public Class<FsscCtripOrderFlightSegmentForm> getFormClass() {
		return FsscCtripOrderFlightSegmentForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Skipped once the map exists, so the entries below are added when it is first built.
		if(toFormPropertyMap==null){
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// fdPrintTime is the single Date field and the only one given a date convertor, with
			// date-time type "date".
			toFormPropertyMap.put("fdPrintTime", new ModelConvertor_Common("fdPrintTime").setDateTimeType("date"));
			// Maps the parent's fdName and fdId to the form's docMainName and docMainId.
			toFormPropertyMap.put("docMain.fdName", "docMainName");
			toFormPropertyMap.put("docMain.fdId", "docMainId");
        }
        return toFormPropertyMap;
	}

	public String getFdOrderId() {
		return fdOrderId;
	}

	public void setFdOrderId(String fdOrderId) {
		this.fdOrderId = fdOrderId;
	}
	public String getFdPrintStatus() {
		return fdPrintStatus;
	}

	public void setFdPrintStatus(String fdPrintStatus) {
		this.fdPrintStatus = fdPrintStatus;
	}
	public String getFdExpressNo() {
		return fdExpressNo;
	}

	public void setFdExpressNo(String fdExpressNo) {
		this.fdExpressNo = fdExpressNo;
	}
	public String getFdCorpId() {
		return fdCorpId;
	}

	public void setFdCorpId(String fdCorpId) {
		this.fdCorpId = fdCorpId;
	}
	public String getFdPrintType() {
		return fdPrintType;
	}

	public void setFdPrintType(String fdPrintType) {
		this.fdPrintType = fdPrintType;
	}
	public String getFdPassengerName() {
		return fdPassengerName;
	}

	public void setFdPassengerName(String fdPassengerName) {
		this.fdPassengerName = fdPassengerName;
	}
	public String getFdTicketNo() {
		return fdTicketNo;
	}

	public void setFdTicketNo(String fdTicketNo) {
		this.fdTicketNo = fdTicketNo;
	}
	/**
	 * fdPrintNo and fdPrintStatus are separate String fields with independent setters; nothing in
	 * this class keeps them consistent.
	 */
	public String getFdPrintNo() {
		return fdPrintNo;
	}

	public void setFdPrintNo(String fdPrintNo) {
		this.fdPrintNo = fdPrintNo;
	}
	/**
	 * Boxed Double, null until set; unboxing it unchecked would throw.
	 */
	public Double getFdSegmentPrintPrice() {
		return fdSegmentPrintPrice;
	}

	public void setFdSegmentPrintPrice(Double fdSegmentPrintPrice) {
		this.fdSegmentPrintPrice = fdSegmentPrintPrice;
	}
	public Date getFdPrintTime() {
		return fdPrintTime;
	}

	public void setFdPrintTime(Date fdPrintTime) {
		this.fdPrintTime = fdPrintTime;
	}

	/**
	 * Owning flight-order record, the source of the two docMain form properties.
	 */
	public FsscCtripOrderFlightInfo getDocMain() {
		return docMain;
	}

	public void setDocMain(FsscCtripOrderFlightInfo docMain) {
		this.docMain = docMain;
	}
	public Integer getDocIndex() {
		return docIndex;
	}

	public void setDocIndex(Integer docIndex) {
		this.docIndex = docIndex;
	}
}
