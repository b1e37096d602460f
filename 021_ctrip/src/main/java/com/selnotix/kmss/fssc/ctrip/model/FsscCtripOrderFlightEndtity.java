/*
 * Holds one flight segment line of a flight order: fares, taxes and fees, cabin, route and times,
 * over-standard reason codes, and a link back to its parent order in docMain with a position in
 * docIndex. The class extends BaseModel. getFormClass names the paired form class.
 * getToFormPropertyMap builds one shared mapping table on first use: it takes the inherited
 * entries, adds date converters for the Date fields, and flattens the parent order's name and id
 * into flat form properties. Every other member is a plain getter and setter that stores and
 * returns values as given, with no checks.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderFlightEndtityForm;

import java.util.Date;

/**
 * 机票订单模块_机票服务费
 * 
 */
public class FsscCtripOrderFlightEndtity extends BaseModel {

	/**
	 * Static, so one table serves every instance of this class. It stays null until the first call
	 * to getToFormPropertyMap fills it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Tells the framework which form class pairs with this model. The same form is the target of
	 * the property names in getToFormPropertyMap, such as docMainName and docMainId.
	 */
	@Override
	public Class<FsscCtripOrderFlightEndtityForm> getFormClass() {
		return FsscCtripOrderFlightEndtityForm.class;
	}

	/**
	 * 明细转换到Form
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The table is built only while the static field is still null. Every later call, from any
		// instance, returns the same table without rebuilding it, so edits to the entries below
		// apply only when the class is next loaded.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Copies the parent class's mappings in first, so the form still gets the inherited
			// properties. The entries specific to this class are then added on top of them.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

			// Registers a converter that handles fdTakeoffTime with date-time type "date".
			// setDateTimeType returns the converter, which lets it be created and configured in
			// one expression. All four Date fields of this class get an entry like this, so a new
			// Date field needs one too.
			toFormPropertyMap.put("fdTakeoffTime",
					new ModelConvertor_Common("fdTakeoffTime")
							.setDateTimeType("date"));
			// Same "date" conversion for the arrival time.
			toFormPropertyMap.put("fdArrivalTime",
					new ModelConvertor_Common("fdArrivalTime")
							.setDateTimeType("date"));
			// Same "date" conversion for the departure date of the lowest available fare.
			toFormPropertyMap.put("fdLowdTime",
					new ModelConvertor_Common("fdLowdTime")
							.setDateTimeType("date"));
			// Same "date" conversion for fdAdtk, the last Date field in this class.
			toFormPropertyMap.put("fdAdtk",
					new ModelConvertor_Common("fdAdtk").setDateTimeType("date"));

			// Maps the nested path docMain.fdName onto the flat form property docMainName. This
			// way the form carries the parent order's name without holding the parent object
			// itself.
			toFormPropertyMap.put("docMain.fdName", "docMainName");
			// Likewise exposes the parent order's id as docMainId, so the form can refer to its
			// parent by id.
			toFormPropertyMap.put("docMain.fdId", "docMainId");

		}
		// Returns the shared table itself. A caller that changes the returned map changes it for
		// every instance of this class.
		return toFormPropertyMap;
	}

	/**
	 * 基准序号
	 */
	private String fdSequence;

	public String getFdSequence() {
		return fdSequence;
	}

	public void setFdSequence(String fdSequence) {
		this.fdSequence = fdSequence;
	}

	/**
	 * 航班号
	 */
	private String fdFlight;

	public String getFdFlight() {
		return fdFlight;
	}

	public void setFdFlight(String fdFlight) {
		this.fdFlight = fdFlight;
	}

	/**
	 * 承运航空公司二字码
	 */
	private String fdAirLineCode;

	public String getFdAirLineCode() {
		return fdAirLineCode;
	}

	public void setFdAirLineCode(String fdAirLineCode) {
		this.fdAirLineCode = fdAirLineCode;
	}

	/**
	 * 承运航空公司
	 */
	private String fdAirLineName;

	public String getFdAirLineName() {
		return fdAirLineName;
	}

	public void setFdAirLineName(String fdAirLineName) {
		this.fdAirLineName = fdAirLineName;
	}

	/**
	 * 是否协议价(F-否；T-是)
	 */
	private String fdAgreement;

	public String getFdAgreement() {
		return fdAgreement;
	}

	/**
	 * Stores the flag exactly as passed. Nothing here enforces the F/T values named on the field,
	 * so any other string or null is kept as is.
	 */
	public void setFdAgreement(String fdAgreement) {
		this.fdAgreement = fdAgreement;
	}

	/**
	 * 机票单价
	 */
	private Double fdAmount;

	/**
	 * The amount is a boxed Double and is null until set. Using the result in arithmetic without a
	 * null check throws NullPointerException on unboxing. The same holds for the other Double
	 * fields in this class.
	 */
	public Double getFdAmount() {
		return fdAmount;
	}

	public void setFdAmount(Double fdAmount) {
		this.fdAmount = fdAmount;
	}

	/**
	 * 销售价
	 */
	private Double fdPrice;

	public Double getFdPrice() {
		return fdPrice;
	}

	public void setFdPrice(Double fdPrice) {
		this.fdPrice = fdPrice;
	}

	/**
	 * 打印价
	 */
	private Double fdPrintPrice;

	public Double getFdPrintPrice() {
		return fdPrintPrice;
	}

	public void setFdPrintPrice(Double fdPrintPrice) {
		this.fdPrintPrice = fdPrintPrice;
	}

	/**
	 * 折扣率
	 */
	private Double fdPriceRate;

	/**
	 * No range is enforced on the discount rate. Whatever scale the caller uses is stored
	 * unchanged.
	 */
	public Double getFdPriceRate() {
		return fdPriceRate;
	}

	public void setFdPriceRate(Double fdPriceRate) {
		this.fdPriceRate = fdPriceRate;
	}

	/**
	 * 燃油费
	 */
	private Double fdOilFee;

	public Double getFdOilFee() {
		return fdOilFee;
	}

	public void setFdOilFee(Double fdOilFee) {
		this.fdOilFee = fdOilFee;
	}

	/**
	 * 机建(含税)
	 */
	private Double fdTax;

	public Double getFdTax() {
		return fdTax;
	}

	public void setFdTax(Double fdTax) {
		this.fdTax = fdTax;
	}

	/**
	 * 绑定类型
	 */
	private String fdBindType;

	public String getFdBindType() {
		return fdBindType;
	}

	public void setFdBindType(String fdBindType) {
		this.fdBindType = fdBindType;
	}

	/**
	 * 绑定数量
	 */
	private Integer fdBindNum;

	/**
	 * Boxed Integer, so it returns null when no count was set, not 0.
	 */
	public Integer getFdBindNum() {
		return fdBindNum;
	}

	public void setFdBindNum(Integer fdBindNum) {
		this.fdBindNum = fdBindNum;
	}

	/**
	 * 绑定费用
	 */
	private Double fdBindAmount;

	public Double getFdBindAmount() {
		return fdBindAmount;
	}

	public void setFdBindAmount(Double fdBindAmount) {
		this.fdBindAmount = fdBindAmount;
	}

	/**
	 * 服务费
	 */
	private Double fdServiceFee;

	public Double getFdServiceFee() {
		return fdServiceFee;
	}

	public void setFdServiceFee(Double fdServiceFee) {
		this.fdServiceFee = fdServiceFee;
	}

	/**
	 * 补贴价
	 */
	private Double fdSubsidy;

	public Double getFdSubsidy() {
		return fdSubsidy;
	}

	public void setFdSubsidy(Double fdSubsidy) {
		this.fdSubsidy = fdSubsidy;
	}

	/**
	 * 年龄类型(AD 全称Adult-成人;CH 全称Children-儿童;IN 全称Infant-婴儿;ST )
	 */
	private String fdAgeType;

	public String getFdAgeType() {
		return fdAgeType;
	}

	/**
	 * Accepts any string; the codes listed on the field are not validated here.
	 */
	public void setFdAgeType(String fdAgeType) {
		this.fdAgeType = fdAgeType;
	}

	/**
	 * 仓位(E-经济舱 F-头等舱 C-公务舱)
	 */
	private String fdClass;

	public String getFdClass() {
		return fdClass;
	}

	/**
	 * fdClass, fdClassName and fdClassNameNew are independent fields. Setting one does not update
	 * the others, so callers must keep them consistent themselves.
	 */
	public void setFdClass(String fdClass) {
		this.fdClass = fdClass;
	}

	/**
	 * 舱位
	 */
	private String fdClassName;

	public String getFdClassName() {
		return fdClassName;
	}

	public void setFdClassName(String fdClassName) {
		this.fdClassName = fdClassName;
	}

	/**
	 * 舱位等级(头等舱/商务舱/经济舱/特殊舱位/精选经济舱)
	 */
	private String fdClassNameNew;

	public String getFdClassNameNew() {
		return fdClassNameNew;
	}

	public void setFdClassNameNew(String fdClassNameNew) {
		this.fdClassNameNew = fdClassNameNew;
	}

	/**
	 * 子舱位
	 */
	private String fdSubClass;

	public String getFdSubClass() {
		return fdSubClass;
	}

	public void setFdSubClass(String fdSubClass) {
		this.fdSubClass = fdSubClass;
	}

	/**
	 * OFFICE号（票面）
	 */
	private String fdOfficeNo;

	public String getFdOfficeNo() {
		return fdOfficeNo;
	}

	public void setFdOfficeNo(String fdOfficeNo) {
		this.fdOfficeNo = fdOfficeNo;
	}

	/**
	 * 签转限制
	 */
	private String fdNonRer;

	public String getFdNonRer() {
		return fdNonRer;
	}

	public void setFdNonRer(String fdNonRer) {
		this.fdNonRer = fdNonRer;
	}

	/**
	 * 签转说明
	 */
	private String fdRerNotes;

	public String getFdRerNotes() {
		return fdRerNotes;
	}

	public void setFdRerNotes(String fdRerNotes) {
		this.fdRerNotes = fdRerNotes;
	}

	/**
	 * 退票限制
	 */
	private String fdNonRef;

	public String getFdNonRef() {
		return fdNonRef;
	}

	public void setFdNonRef(String fdNonRef) {
		this.fdNonRef = fdNonRef;
	}

	/**
	 * 退票说明
	 */
	private String fdRefNotes;

	public String getFdRefNotes() {
		return fdRefNotes;
	}

	public void setFdRefNotes(String fdRefNotes) {
		this.fdRefNotes = fdRefNotes;
	}

	/**
	 * 改期限制
	 */
	private String fdNonEnd;

	public String getFdNonEnd() {
		return fdNonEnd;
	}

	public void setFdNonEnd(String fdNonEnd) {
		this.fdNonEnd = fdNonEnd;
	}

	/**
	 * 改期说明
	 */
	private String fdEndNotes;

	public String getFdEndNotes() {
		return fdEndNotes;
	}

	public void setFdEndNotes(String fdEndNotes) {
		this.fdEndNotes = fdEndNotes;
	}

	/**
	 * 备注（机票限制）
	 */
	private String fdRemark;

	public String getFdRemark() {
		return fdRemark;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}

	/**
	 * 出发时间
	 */
	private Date fdTakeoffTime;

	/**
	 * Returns the stored Date reference itself. java.util.Date is mutable, so changing the
	 * returned object also changes this model's departure time. The same applies to the other Date
	 * getters.
	 */
	public Date getFdTakeoffTime() {
		return fdTakeoffTime;
	}

	/**
	 * Keeps the caller's Date object by reference rather than copying it.
	 */
	public void setFdTakeoffTime(Date fdTakeoffTime) {
		this.fdTakeoffTime = fdTakeoffTime;
	}

	/**
	 * 抵达时间
	 */
	private Date fdArrivalTime;

	public Date getFdArrivalTime() {
		return fdArrivalTime;
	}

	public void setFdArrivalTime(Date fdArrivalTime) {
		this.fdArrivalTime = fdArrivalTime;
	}

	/**
	 * 出发城市
	 */
	private String fdDCityName;

	public String getFdDCityName() {
		return fdDCityName;
	}

	public void setFdDCityName(String fdDCityName) {
		this.fdDCityName = fdDCityName;
	}

	/**
	 * 出发英文城市
	 */
	private String fdDCityNameEn;

	public String getFdDCityNameEn() {
		return fdDCityNameEn;
	}

	public void setFdDCityNameEn(String fdDCityNameEn) {
		this.fdDCityNameEn = fdDCityNameEn;
	}

	/**
	 * 出发城市编码
	 */
	private String fdDCityCode;

	public String getFdDCityCode() {
		return fdDCityCode;
	}

	public void setFdDCityCode(String fdDCityCode) {
		this.fdDCityCode = fdDCityCode;
	}

	/**
	 * 出发机场
	 */
	private String fdDPortName;

	public String getFdDPortName() {
		return fdDPortName;
	}

	public void setFdDPortName(String fdDPortName) {
		this.fdDPortName = fdDPortName;
	}

	/**
	 * 出发机场编码
	 */
	private String fdDPortCode;

	public String getFdDPortCode() {
		return fdDPortCode;
	}

	public void setFdDPortCode(String fdDPortCode) {
		this.fdDPortCode = fdDPortCode;
	}

	/**
	 * 到达城市
	 */
	private String fdACityName;

	public String getFdACityName() {
		return fdACityName;
	}

	public void setFdACityName(String fdACityName) {
		this.fdACityName = fdACityName;
	}

	/**
	 * 到达英文城市
	 */
	private String fdACityNameEn;

	public String getFdACityNameEn() {
		return fdACityNameEn;
	}

	public void setFdACityNameEn(String fdACityNameEn) {
		this.fdACityNameEn = fdACityNameEn;
	}

	/**
	 * 到达城市编码
	 */
	private String fdACityCode;

	public String getFdACityCode() {
		return fdACityCode;
	}

	public void setFdACityCode(String fdACityCode) {
		this.fdACityCode = fdACityCode;
	}

	/**
	 * 到达机场
	 */
	private String fdAPortName;

	public String getFdAPortName() {
		return fdAPortName;
	}

	public void setFdAPortName(String fdAPortName) {
		this.fdAPortName = fdAPortName;
	}

	/**
	 * 到达机场编码
	 */
	private String fdAPortCode;

	public String getFdAPortCode() {
		return fdAPortCode;
	}

	public void setFdAPortCode(String fdAPortCode) {
		this.fdAPortCode = fdAPortCode;
	}

	/**
	 * 到达航站楼
	 */
	private String fdAAirport;

	public String getFdAAirport() {
		return fdAAirport;
	}

	public void setFdAAirport(String fdAAirport) {
		this.fdAAirport = fdAAirport;
	}

	/**
	 * 是否开通电子客票
	 */
	private String fdIsOpenTran;

	public String getFdIsOpenTran() {
		return fdIsOpenTran;
	}

	public void setFdIsOpenTran(String fdIsOpenTran) {
		this.fdIsOpenTran = fdIsOpenTran;
	}

	/**
	 * 飞行间隔(1-当日去回 2-当日多段 3-隔日)
	 */
	private String fdIsSurface;

	public String getFdIsSurface() {
		return fdIsSurface;
	}

	/**
	 * Stores the interval code as a string. Per the field's comment it is "1", "2" or "3", but
	 * nothing here checks that.
	 */
	public void setFdIsSurface(String fdIsSurface) {
		this.fdIsSurface = fdIsSurface;
	}

	/**
	 * 价格或城市对超标原因代码/价格超标直减金额 - 1元 - 2元 - 3元 - 4元 - 5元 - 6元 - 返程满 - 成本超标 - 隔日去回 -
	 * 价格远低于标准价-6元 - 航班不能预定 - 航班最大超出金额 0
	 */
	private String fdReason;

	public String getFdReason() {
		return fdReason;
	}

	/**
	 * The reason code and its description in fdReasonDesc are set separately, so one can be
	 * present while the other is null.
	 */
	public void setFdReason(String fdReason) {
		this.fdReason = fdReason;
	}

	/**
	 * 超标原因代码描述
	 */
	private String fdReasonDesc;

	public String getFdReasonDesc() {
		return fdReasonDesc;
	}

	public void setFdReasonDesc(String fdReasonDesc) {
		this.fdReasonDesc = fdReasonDesc;
	}

	/**
	 * 违反提前预定政策超标原因
	 */
	private String fdPreBookReason;

	public String getFdPreBookReason() {
		return fdPreBookReason;
	}

	public void setFdPreBookReason(String fdPreBookReason) {
		this.fdPreBookReason = fdPreBookReason;
	}

	/**
	 * 违反提前预定政策超标原因描述
	 */
	private String fdPreBookReasonDesc;

	public String getFdPreBookReasonDesc() {
		return fdPreBookReasonDesc;
	}

	public void setFdPreBookReasonDesc(String fdPreBookReasonDesc) {
		this.fdPreBookReasonDesc = fdPreBookReasonDesc;
	}

	/**
	 * 可选最低价航班
	 */
	private String fdLowFlight;

	public String getFdLowFlight() {
		return fdLowFlight;
	}

	public void setFdLowFlight(String fdLowFlight) {
		this.fdLowFlight = fdLowFlight;
	}

	/**
	 * 可选最低价仓位
	 */
	private String fdLowClass;

	public String getFdLowClass() {
		return fdLowClass;
	}

	public void setFdLowClass(String fdLowClass) {
		this.fdLowClass = fdLowClass;
	}

	/**
	 * 可选最低价
	 */
	private Double fdLowestPrice;

	public Double getFdLowestPrice() {
		return fdLowestPrice;
	}

	public void setFdLowestPrice(Double fdLowestPrice) {
		this.fdLowestPrice = fdLowestPrice;
	}

	/**
	 * 可选最低折扣
	 */
	private Double fdLowRate;

	public Double getFdLowRate() {
		return fdLowRate;
	}

	public void setFdLowRate(Double fdLowRate) {
		this.fdLowRate = fdLowRate;
	}

	/**
	 * 可选最低价出发日期
	 */
	private Date fdLowdTime;

	public Date getFdLowdTime() {
		return fdLowdTime;
	}

	/**
	 * Holds the date of the lowest available fare. It is one of the four Date fields that get the
	 * "date" converter in the form mapping.
	 */
	public void setFdLowdTime(Date fdLowdTime) {
		this.fdLowdTime = fdLowdTime;
	}

	/**
	 * ADTK时间
	 */
	private Date fdAdtk;

	public Date getFdAdtk() {
		return fdAdtk;
	}

	public void setFdAdtk(Date fdAdtk) {
		this.fdAdtk = fdAdtk;
	}

	/**
	 * TPM里程
	 */
	private Integer fdTpm;

	public Integer getFdTpm() {
		return fdTpm;
	}

	/**
	 * Whole-number mileage, null when absent.
	 */
	public void setFdTpm(Integer fdTpm) {
		this.fdTpm = fdTpm;
	}

	/**
	 * 航旅标准价
	 */
	private Double fdStandardPrice;

	public Double getFdStandardPrice() {
		return fdStandardPrice;
	}

	public void setFdStandardPrice(Double fdStandardPrice) {
		this.fdStandardPrice = fdStandardPrice;
	}

	/**
	 * 经济舱标准价
	 */
	private Double fdEClassStandardPrice;

	public Double getFdEClassStandardPrice() {
		return fdEClassStandardPrice;
	}

	public void setFdEClassStandardPrice(Double fdEClassStandardPrice) {
		this.fdEClassStandardPrice = fdEClassStandardPrice;
	}

	/**
	 * 是否含餐食
	 */
	private String fdHasMeal;

	public String getFdHasMeal() {
		return fdHasMeal;
	}

	public void setFdHasMeal(String fdHasMeal) {
		this.fdHasMeal = fdHasMeal;
	}

	/**
	 * 飞行时间(分钟)
	 */
	private Integer fdFlightTime;

	public Integer getFdFlightTime() {
		return fdFlightTime;
	}

	/**
	 * Duration in whole minutes. For example, a flight of 2 hours 15 minutes is stored as 135.
	 */
	public void setFdFlightTime(Integer fdFlightTime) {
		this.fdFlightTime = fdFlightTime;
	}

	/**
	 * 价格/舱位或提前预定超标原因代码 - 超出管控/价格 - 起飞时间小于指定时间 - 航空公司超标 - 公务商务排除 -
	 * 集团定制特殊舱位不预订不搜索 - 特殊舱等不搜索 - 同品牌航线超标 - 没超标
	 */
	private String fdClassReason;

	public String getFdClassReason() {
		return fdClassReason;
	}

	public void setFdClassReason(String fdClassReason) {
		this.fdClassReason = fdClassReason;
	}

	/**
	 * 价格/舱位或提前预定超标原因代码描述
	 */
	private String fdClassReasonDesc;

	public String getFdClassReasonDesc() {
		return fdClassReasonDesc;
	}

	public void setFdClassReasonDesc(String fdClassReasonDesc) {
		this.fdClassReasonDesc = fdClassReasonDesc;
	}

	/**
	 * 基于所订产品的特殊舱等类别代码名称
	 */
	private String fdSpeicalClassTypeName;

	public String getFdSpeicalClassTypeName() {
		return fdSpeicalClassTypeName;
	}

	public void setFdSpeicalClassTypeName(String fdSpeicalClassTypeName) {
		this.fdSpeicalClassTypeName = fdSpeicalClassTypeName;
	}

	/**
	 * 特殊舱等类别描述
	 */
	private String fdSpeicalClassTypeDescription;

	public String getFdSpeicalClassTypeDescription() {
		return fdSpeicalClassTypeDescription;
	}

	public void setFdSpeicalClassTypeDescription(
			String fdSpeicalClassTypeDescription) {
		this.fdSpeicalClassTypeDescription = fdSpeicalClassTypeDescription;
	}

	/**
	 * 航司记录编号
	 */
	private String fdAirlineRecordNo;

	public String getFdAirlineRecordNo() {
		return fdAirlineRecordNo;
	}

	public void setFdAirlineRecordNo(String fdAirlineRecordNo) {
		this.fdAirlineRecordNo = fdAirlineRecordNo;
	}

	/**
	 * 销售类型(01-协议价格 02-官网价格 03-非官网价格)
	 */
	private String fdSaleType;

	public String getFdSaleType() {
		return fdSaleType;
	}

	/**
	 * The sale type is a string code, so "01" and "1" are different values. A comparison must use
	 * the two-digit form named on the field.
	 */
	public void setFdSaleType(String fdSaleType) {
		this.fdSaleType = fdSaleType;
	}

	/**
	 * 在订单或支付前须获得协议价的原因代码 - TD - BE - HXH
	 */
	private String fdAgreementReason;

	public String getFdAgreementReason() {
		return fdAgreementReason;
	}

	public void setFdAgreementReason(String fdAgreementReason) {
		this.fdAgreementReason = fdAgreementReason;
	}

	/**
	 * 在订单或支付前须获得协议价的原因描述
	 */
	private String fdAgreementReasonDesc;

	public String getFdAgreementReasonDesc() {
		return fdAgreementReasonDesc;
	}

	public void setFdAgreementReasonDesc(String fdAgreementReasonDesc) {
		this.fdAgreementReasonDesc = fdAgreementReasonDesc;
	}

	/**
	 * 订座记录编号(PNR)
	 */
	private String fdPnr;

	public String getFdPnr() {
		return fdPnr;
	}

	public void setFdPnr(String fdPnr) {
		this.fdPnr = fdPnr;
	}

	/**
	 * 航段号
	 */
	private String fdSegmentNo;

	public String getFdSegmentNo() {
		return fdSegmentNo;
	}

	public void setFdSegmentNo(String fdSegmentNo) {
		this.fdSegmentNo = fdSegmentNo;
	}

	/**
	 * 航段行程费
	 */
	private Double fdItineraryFee;

	public Double getFdItineraryFee() {
		return fdItineraryFee;
	}

	public void setFdItineraryFee(Double fdItineraryFee) {
		this.fdItineraryFee = fdItineraryFee;
	}

	/**
	 * 飞机机型
	 */
	private String fdCraftType;

	public String getFdCraftType() {
		return fdCraftType;
	}

	public void setFdCraftType(String fdCraftType) {
		this.fdCraftType = fdCraftType;
	}

	/**
	 * 里程超标原因
	 */
	private String fdDistanceReason;

	public String getFdDistanceReason() {
		return fdDistanceReason;
	}

	public void setFdDistanceReason(String fdDistanceReason) {
		this.fdDistanceReason = fdDistanceReason;
	}

	/**
	 * 里程超标原因描述
	 */
	private String fdDistanceReasonDesc;

	public String getFdDistanceReasonDesc() {
		return fdDistanceReasonDesc;
	}

	public void setFdDistanceReasonDesc(String fdDistanceReasonDesc) {
		this.fdDistanceReasonDesc = fdDistanceReasonDesc;
	}

	/**
	 * 机票订单
	 */
	private FsscCtripOrderFlightInfo docMain;

	/**
	 * Returns the parent flight order. The form properties docMainName and docMainId are taken
	 * from this object's fdName and fdId through the property map.
	 */
	public FsscCtripOrderFlightInfo getDocMain() {
		return docMain;
	}

	/**
	 * Assigns only this side of the link. Nothing here adds this segment to any collection held by
	 * the parent order.
	 */
	public void setDocMain(FsscCtripOrderFlightInfo docMain) {
		this.docMain = docMain;
	}

	/**
	 * 行程序号
	 */
	private Integer docIndex;

	/**
	 * Position of this segment within its order. It is null when never set.
	 */
	public Integer getDocIndex() {
		return docIndex;
	}

	/**
	 * Stores the index as given. Uniqueness and order among the segments of one order are not
	 * checked here.
	 */
	public void setDocIndex(Integer docIndex) {
		this.docIndex = docIndex;
	}

}
