/*
 * Carries the text of one train ticket within a train order and describes how it becomes a
 * FsscCtripOrderTrainTicket model. All fields are Strings, including the fees, prices and times.
 * getToModelPropertyMap gives the departure, arrival and accepted-departure times typed
 * converters. It also adds a docMainId entry that ties the ticket to its FsscCtripOrderTrainInfo
 * parent. The map is built on the first call and then shared by every instance through a static
 * field. reset clears the ticket values and docIndex, then calls ExtendForm.reset, leaving the
 * parent link, upload and import type in place.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainTicket;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderTrainTicketForm extends ExtendForm {

	/**
	 * Static and filled lazily, so the map is shared by every instance of this form and is not
	 * rebuilt for each new one.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	private String fdTicketInfoId;

	private String fdTrainName;

	private String fdDepartureCityId;

	private String fdDepartureCityName;

	/**
	 * Only text here; when it is copied to the model it goes through the datetime converter
	 * registered in getToModelPropertyMap.
	 */
	private String fdDepartureDateTime;

	private String fdDepartureStationName;

	private String fdDepartureStationEn;

	/**
	 * The lower-case "a" after "fd" carries into the accessor names getFdarrivalCityId and
	 * setFdarrivalCityId. By JavaBeans naming, the bean property is therefore fdarrivalCityId, not
	 * fdArrivalCityId. Any page or mapping that refers to it has to use that exact spelling.
	 */
	private String fdarrivalCityId;

	private String fdArrivalCityName;

	private String fdArrivalStationName;

	private String fdArrivalStationEn;

	/**
	 * Paired with fdDepartureDateTime: both are registered with the datetime type in the map,
	 * while fdAcceptDepartureDate uses date.
	 */
	private String fdArrivalDateTime;

	private String fdArriveStopType;

	private String fdFirstSeatTypeId;

	private String fdFirstSeatTypeName;

	/**
	 * Prices and fees such as this one stay as unparsed strings; nothing in this form checks them
	 * as numbers.
	 */
	private String fdTicketPrice;

	private String fdElectronicOrderNo;

	private String fdServiceFee;

	private String fdCustomType;

	private String fdCustomDetail;

	private String fdDeliverFee;

	private String fdPaperTicketFee;

	private String fdTrainTicketType;

	/**
	 * The change and grab fees are kept apart from fdServiceFee, each as its own string; this form
	 * does not sum or compare them.
	 */
	private String fdChangeServiceFee;

	private String fdGrabServiceFee;

	private String fdChangeStatus;

	/**
	 * As with fdarrivalCityId, the bean property name follows this exact spelling,
	 * fdAccpetTrainName.
	 */
	private String fdAccpetTrainName;

	private String fdAcceptSeatName;

	/**
	 * Registered with the date type rather than datetime, unlike the two main journey times.
	 */
	private String fdAcceptDepartureDate;

	/**
	 * Gets no converter entry in this form's map, unlike the other time fields, so this form gives
	 * it no date type.
	 */
	private String fdGrabCutOffTime;

	private String fdLowestTicketPrice;

	private String fdGrabServiceFeeType;

	/**
	 * fdRcCodeId and fdRcCodeName are separate strings; nothing here keeps the two consistent with
	 * each other.
	 */
	private String fdRcCodeId;

	private String fdRcCodeName;

	private String fdTicketEntrance;

	private String fdDealId;

	/**
	 * Holds only the id of the parent FsscCtripOrderTrainInfo; the map links it to the model's
	 * docMain property. Neither this field nor docMainName is cleared by reset.
	 */
	private String docMainId;

	private String docMainName;

	private String docIndex;

	/**
	 * Upload held as the framework's FormFile. It has no entry of its own in the property map and
	 * is not cleared by reset.
	 */
	private FormFile file;

	/**
	 * Plain text set through its accessors; reset leaves it unchanged.
	 */
	private String fdImportType;

	/**
	 * Every ticket field from fdTicketInfoId through fdDealId, plus docIndex, is nulled before
	 * ExtendForm.reset runs. A field added to the class needs its own line here, or it keeps the
	 * value from an earlier use of the instance.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdTicketInfoId = null;
		this.fdTrainName = null;
		this.fdDepartureCityId = null;
		this.fdDepartureCityName = null;
		this.fdDepartureDateTime = null;
		this.fdDepartureStationName = null;
		this.fdDepartureStationEn = null;
		this.fdarrivalCityId = null;
		this.fdArrivalCityName = null;
		this.fdArrivalStationName = null;
		this.fdArrivalStationEn = null;
		this.fdArrivalDateTime = null;
		this.fdArriveStopType = null;
		this.fdFirstSeatTypeId = null;
		this.fdFirstSeatTypeName = null;
		this.fdTicketPrice = null;
		this.fdElectronicOrderNo = null;
		this.fdServiceFee = null;
		this.fdCustomType = null;
		this.fdCustomDetail = null;
		this.fdDeliverFee = null;
		this.fdPaperTicketFee = null;
		this.fdTrainTicketType = null;
		this.fdChangeServiceFee = null;
		this.fdGrabServiceFee = null;
		this.fdChangeStatus = null;
		this.fdAccpetTrainName = null;
		this.fdAcceptSeatName = null;
		this.fdAcceptDepartureDate = null;
		this.fdGrabCutOffTime = null;
		this.fdLowestTicketPrice = null;
		this.fdGrabServiceFeeType = null;
		this.fdRcCodeId = null;
		this.fdRcCodeName = null;
		this.fdTicketEntrance = null;
		this.fdDealId = null;
		this.docIndex = null;
		super.reset(mapping, request);
	}

	/**
	 * Target model class; the keys put into the map below name its properties.
	 */
	@Override
	public Class<FsscCtripOrderTrainTicket> getModelClass() {
		return FsscCtripOrderTrainTicket.class;
	}

	/**
	 * On the first call, copies ExtendForm's entries into a new map and then adds four entries.
	 * Every later call skips the block and returns that same map.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (FsscCtripOrderTrainTicketForm.toModelPropertyMap == null) {
			FsscCtripOrderTrainTicketForm.toModelPropertyMap = new FormToModelPropertyMap();
			// The inherited entries are copied in first, so the four entries below are added on
			// top of what ExtendForm supplies.
			FsscCtripOrderTrainTicketForm.toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// When copied to the model, departure and arrival are converted with the "datetime"
			// type and accepted departure with the "date" type, the types the model writes them
			// with, so the form text must be in those formats.
			FsscCtripOrderTrainTicketForm.toModelPropertyMap.put("fdDepartureDateTime", new FormConvertor_Common("fdDepartureDateTime").setDateTimeType("datetime"));
			FsscCtripOrderTrainTicketForm.toModelPropertyMap.put("fdArrivalDateTime", new FormConvertor_Common("fdArrivalDateTime").setDateTimeType("datetime"));
			FsscCtripOrderTrainTicketForm.toModelPropertyMap.put("fdAcceptDepartureDate", new FormConvertor_Common("fdAcceptDepartureDate").setDateTimeType("date"));
			// Ties the docMainId text to the docMain property with the FsscCtripOrderTrainInfo
			// type, linking each ticket to its parent order.
			FsscCtripOrderTrainTicketForm.toModelPropertyMap.put("docMainId",
					new FormConvertor_IDToModel("docMain", FsscCtripOrderTrainInfo.class));

		}
		// This is the shared static object, so a caller that changed it would change the
		// conversion for every instance of this form.
		return FsscCtripOrderTrainTicketForm.toModelPropertyMap;
	}


	/**
	* 订票内部唯一id
	*/
	public String getFdTicketInfoId() {
		return this.fdTicketInfoId;
	}

	/**
	* 订票内部唯一id
	*/
	public void setFdTicketInfoId(String fdTicketInfoId) {
		this.fdTicketInfoId = fdTicketInfoId;
	}

	/**
	* 列车名
	*/
	public String getFdTrainName() {
		return this.fdTrainName;
	}

	/**
	* 列车名
	*/
	public void setFdTrainName(String fdTrainName) {
		this.fdTrainName = fdTrainName;
	}

	/**
	* 出发城市id
	*/
	public String getFdDepartureCityId() {
		return this.fdDepartureCityId;
	}

	/**
	* 出发城市id
	*/
	public void setFdDepartureCityId(String fdDepartureCityId) {
		this.fdDepartureCityId = fdDepartureCityId;
	}

	/**
	* 出发城市名
	*/
	public String getFdDepartureCityName() {
		return this.fdDepartureCityName;
	}

	/**
	* 出发城市名
	*/
	public void setFdDepartureCityName(String fdDepartureCityName) {
		this.fdDepartureCityName = fdDepartureCityName;
	}

	/**
	* 出发时间
	*/
	public String getFdDepartureDateTime() {
		// Returns the raw text as set, not a parsed date.
		return this.fdDepartureDateTime;
	}

	/**
	* 出发时间
	*/
	public void setFdDepartureDateTime(String fdDepartureDateTime) {
		this.fdDepartureDateTime = fdDepartureDateTime;
	}

	/**
	* 出发车站名
	*/
	public String getFdDepartureStationName() {
		return this.fdDepartureStationName;
	}

	/**
	* 出发车站名
	*/
	public void setFdDepartureStationName(String fdDepartureStationName) {
		this.fdDepartureStationName = fdDepartureStationName;
	}

	/**
	* 出发车站简码
	*/
	public String getFdDepartureStationEn() {
		return this.fdDepartureStationEn;
	}

	/**
	* 出发车站简码
	*/
	public void setFdDepartureStationEn(String fdDepartureStationEn) {
		this.fdDepartureStationEn = fdDepartureStationEn;
	}

	/**
	* 到达城市id
	*/
	public String getFdarrivalCityId() {
		return this.fdarrivalCityId;
	}

	/**
	* 到达城市id
	*/
	public void setFdarrivalCityId(String fdarrivalCityId) {
		this.fdarrivalCityId = fdarrivalCityId;
	}

	/**
	* 到达城市名
	*/
	public String getFdArrivalCityName() {
		return this.fdArrivalCityName;
	}

	/**
	* 到达城市名
	*/
	public void setFdArrivalCityName(String fdArrivalCityName) {
		this.fdArrivalCityName = fdArrivalCityName;
	}

	/**
	* 到达车站名
	*/
	public String getFdArrivalStationName() {
		return this.fdArrivalStationName;
	}

	/**
	* 到达车站名
	*/
	public void setFdArrivalStationName(String fdArrivalStationName) {
		this.fdArrivalStationName = fdArrivalStationName;
	}

	/**
	* 到达车站简码
	*/
	public String getFdArrivalStationEn() {
		return this.fdArrivalStationEn;
	}

	/**
	* 到达车站简码
	*/
	public void setFdArrivalStationEn(String fdArrivalStationEn) {
		this.fdArrivalStationEn = fdArrivalStationEn;
	}

	/**
	* 到达时间
	*/
	public String getFdArrivalDateTime() {
		return this.fdArrivalDateTime;
	}

	/**
	* 到达时间
	*/
	public void setFdArrivalDateTime(String fdArrivalDateTime) {
		this.fdArrivalDateTime = fdArrivalDateTime;
	}

	/**
	* 停靠类型
	*/
	public String getFdArriveStopType() {
		return this.fdArriveStopType;
	}

	/**
	* 停靠类型
	*/
	public void setFdArriveStopType(String fdArriveStopType) {
		this.fdArriveStopType = fdArriveStopType;
	}

	/**
	* 首选座位类型id
	*/
	public String getFdFirstSeatTypeId() {
		return this.fdFirstSeatTypeId;
	}

	/**
	* 首选座位类型id
	*/
	public void setFdFirstSeatTypeId(String fdFirstSeatTypeId) {
		this.fdFirstSeatTypeId = fdFirstSeatTypeId;
	}

	/**
	* 首选座位类型名
	*/
	public String getFdFirstSeatTypeName() {
		return this.fdFirstSeatTypeName;
	}

	/**
	* 首选座位类型名
	*/
	public void setFdFirstSeatTypeName(String fdFirstSeatTypeName) {
		this.fdFirstSeatTypeName = fdFirstSeatTypeName;
	}

	/**
	* 车票金额
	*/
	public String getFdTicketPrice() {
		return this.fdTicketPrice;
	}

	/**
	* 车票金额
	*/
	public void setFdTicketPrice(String fdTicketPrice) {
		this.fdTicketPrice = fdTicketPrice;
	}

	/**
	* 电子订单号
	*/
	public String getFdElectronicOrderNo() {
		return this.fdElectronicOrderNo;
	}

	/**
	* 电子订单号
	*/
	public void setFdElectronicOrderNo(String fdElectronicOrderNo) {
		this.fdElectronicOrderNo = fdElectronicOrderNo;
	}

	/**
	* 携程代理费
	*/
	public String getFdServiceFee() {
		return this.fdServiceFee;
	}

	/**
	* 携程代理费
	*/
	public void setFdServiceFee(String fdServiceFee) {
		this.fdServiceFee = fdServiceFee;
	}

	/**
	* 报销凭证类型
	*/
	public String getFdCustomType() {
		return this.fdCustomType;
	}

	/**
	* 报销凭证类型
	*/
	public void setFdCustomType(String fdCustomType) {
		this.fdCustomType = fdCustomType;
	}

	/**
	* 报销凭证明细
	*/
	public String getFdCustomDetail() {
		return this.fdCustomDetail;
	}

	/**
	* 报销凭证明细
	*/
	public void setFdCustomDetail(String fdCustomDetail) {
		this.fdCustomDetail = fdCustomDetail;
	}

	/**
	* 邮寄费
	*/
	public String getFdDeliverFee() {
		return this.fdDeliverFee;
	}

	/**
	* 邮寄费
	*/
	public void setFdDeliverFee(String fdDeliverFee) {
		this.fdDeliverFee = fdDeliverFee;
	}

	/**
	* 纸质票费
	*/
	public String getFdPaperTicketFee() {
		return this.fdPaperTicketFee;
	}

	/**
	* 纸质票费
	*/
	public void setFdPaperTicketFee(String fdPaperTicketFee) {
		this.fdPaperTicketFee = fdPaperTicketFee;
	}

	/**
	* 票种类型
	*/
	public String getFdTrainTicketType() {
		return this.fdTrainTicketType;
	}

	/**
	* 票种类型
	*/
	public void setFdTrainTicketType(String fdTrainTicketType) {
		this.fdTrainTicketType = fdTrainTicketType;
	}

	/**
	* 改签携程代理费
	*/
	public String getFdChangeServiceFee() {
		return this.fdChangeServiceFee;
	}

	/**
	* 改签携程代理费
	*/
	public void setFdChangeServiceFee(String fdChangeServiceFee) {
		this.fdChangeServiceFee = fdChangeServiceFee;
	}

	/**
	* 抢票携程代理费
	*/
	public String getFdGrabServiceFee() {
		return this.fdGrabServiceFee;
	}

	/**
	* 抢票携程代理费
	*/
	public void setFdGrabServiceFee(String fdGrabServiceFee) {
		this.fdGrabServiceFee = fdGrabServiceFee;
	}

	/**
	* 改签状态
	*/
	public String getFdChangeStatus() {
		return this.fdChangeStatus;
	}

	/**
	* 改签状态
	*/
	public void setFdChangeStatus(String fdChangeStatus) {
		this.fdChangeStatus = fdChangeStatus;
	}

	/**
	* 抢票完成后的车次名
	*/
	public String getFdAccpetTrainName() {
		return this.fdAccpetTrainName;
	}

	/**
	* 抢票完成后的车次名
	*/
	public void setFdAccpetTrainName(String fdAccpetTrainName) {
		this.fdAccpetTrainName = fdAccpetTrainName;
	}

	/**
	* 抢票完成后的座位类型（如：二等座）
	*/
	public String getFdAcceptSeatName() {
		return this.fdAcceptSeatName;
	}

	/**
	* 抢票完成后的座位类型（如：二等座）
	*/
	public void setFdAcceptSeatName(String fdAcceptSeatName) {
		this.fdAcceptSeatName = fdAcceptSeatName;
	}

	/**
	* 抢票完成后的出发时间
	*/
	public String getFdAcceptDepartureDate() {
		return this.fdAcceptDepartureDate;
	}

	/**
	* 抢票完成后的出发时间
	*/
	public void setFdAcceptDepartureDate(String fdAcceptDepartureDate) {
		// Stores the text as given; no date check happens in this class.
		this.fdAcceptDepartureDate = fdAcceptDepartureDate;
	}

	/**
	* 抢票截止时间
	*/
	public String getFdGrabCutOffTime() {
		return this.fdGrabCutOffTime;
	}

	/**
	* 抢票截止时间
	*/
	public void setFdGrabCutOffTime(String fdGrabCutOffTime) {
		this.fdGrabCutOffTime = fdGrabCutOffTime;
	}

	/**
	* 最低票面价
	*/
	public String getFdLowestTicketPrice() {
		return this.fdLowestTicketPrice;
	}

	/**
	* 最低票面价
	*/
	public void setFdLowestTicketPrice(String fdLowestTicketPrice) {
		this.fdLowestTicketPrice = fdLowestTicketPrice;
	}

	/**
	* 抢票费用类型
	*/
	public String getFdGrabServiceFeeType() {
		return this.fdGrabServiceFeeType;
	}

	/**
	* 抢票费用类型
	*/
	public void setFdGrabServiceFeeType(String fdGrabServiceFeeType) {
		this.fdGrabServiceFeeType = fdGrabServiceFeeType;
	}

	/**
	* 前台领标类型标识
	*/
	public String getFdRcCodeId() {
		return this.fdRcCodeId;
	}

	/**
	* 前台领标类型标识
	*/
	public void setFdRcCodeId(String fdRcCodeId) {
		this.fdRcCodeId = fdRcCodeId;
	}

	/**
	* 前台领标类型名
	*/
	public String getFdRcCodeName() {
		return this.fdRcCodeName;
	}

	/**
	* 前台领标类型名
	*/
	public void setFdRcCodeName(String fdRcCodeName) {
		this.fdRcCodeName = fdRcCodeName;
	}

	/**
	* 取票途径
	*/
	public String getFdTicketEntrance() {
		return this.fdTicketEntrance;
	}

	/**
	* 取票途径
	*/
	public void setFdTicketEntrance(String fdTicketEntrance) {
		this.fdTicketEntrance = fdTicketEntrance;
	}

	/**
	* 回执中的交易Id
	*/
	public String getFdDealId() {
		return this.fdDealId;
	}

	/**
	* 回执中的交易Id
	*/
	public void setFdDealId(String fdDealId) {
		this.fdDealId = fdDealId;
	}

	/**
	* 订单信息
	*/
	public String getDocMainId() {
		return this.docMainId;
	}

	/**
	* 订单信息
	*/
	public void setDocMainId(String docMainId) {
		this.docMainId = docMainId;
	}

	/**
	* 订单信息
	*/
	public String getDocMainName() {
		return this.docMainName;
	}

	/**
	* 订单信息
	*/
	public void setDocMainName(String docMainName) {
		this.docMainName = docMainName;
	}

	/**
	 * docIndex is nulled by reset, unlike the docMain fields next to it.
	 */
	public String getDocIndex() {
		return docIndex;
	}

	public void setDocIndex(String docIndex) {
		this.docIndex = docIndex;
	}

	/**
	 * Returns the upload set last. Because reset leaves this field alone, it may still hold a file
	 * from an earlier use of the instance.
	 */
	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}

	public String getFdImportType() {
		return fdImportType;
	}

	public void setFdImportType(String fdImportType) {
		this.fdImportType = fdImportType;
	}

}
