/*
 * Holds one car-service order record: order, contact, cost-center, vehicle, route, store and
 * mailing fields, plus three child lists for passengers, payments and control items. Every field
 * is reached through a plain getter and setter that neither validates nor copies. getFormClass
 * pairs the entity with FsscCtripOrderCarForm. getToFormPropertyMap builds, once and into a static
 * field shared by all instances, the mapping used to convert this entity to that form. That
 * mapping holds the inherited entries, a date converter for the creation time, and
 * list-to-form-list converters for the three child lists. recalculateFields adds nothing beyond
 * the base behaviour.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderCarForm;

import java.util.Date;
import java.util.List;

/**
 * 携程订单_用车订单 实体类
 */
public class FsscCtripOrderCar extends BaseModel {

	/**
	 * Cache shared by every instance of the class; it stays null until the first
	 * getToFormPropertyMap call fills it, and the same map object is handed out from then on for
	 * the life of the loaded class.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Names the form type paired with this entity; the generic return type fixes the result to
	 * FsscCtripOrderCarForm rather than any form class.
	 */
	@Override
	public Class<FsscCtripOrderCarForm> getFormClass() {
		return FsscCtripOrderCarForm.class;
	}

	/**
	 * Builds the property map lazily: the first call copies the base-class entries and adds four
	 * of this class's own, and every later call skips the block and returns the cached map. Edits
	 * to the entries below therefore only show up once the class is loaded afresh.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The null test is the only guard, so the block runs on the first call and on any call
		// that still sees the field unset.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Inherited mappings are copied in first, so the four entries below are added on top
			// of them and are not copied over by them.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// fdOrderCreateDate is the only Date field given a converter here; the value stored is
			// what setDateTimeType returns, so that call must hand back the converter itself.
			// starttime and fdEndTime are Strings and get no converter.
			toFormPropertyMap.put("fdOrderCreateDate", new ModelConvertor_Common("fdOrderCreateDate").setDateTimeType("date"));
			// Each child list gets a list-to-form-list converter whose argument is the model key
			// plus a _Form suffix, whereas the date converter's argument equals its key exactly.
			toFormPropertyMap.put("fdPassengerInfoList",
					new ModelConvertor_ModelListToFormList("fdPassengerInfoList_Form"));
			toFormPropertyMap.put("fdPaymentInfoList",
					new ModelConvertor_ModelListToFormList("fdPaymentInfoList_Form"));
			toFormPropertyMap.put("fdCarControlInfoList",
									new ModelConvertor_ModelListToFormList("fdCarControlInfoList_Form"));

		}
		// Returns the shared map itself, so a caller that puts into it changes the mapping for
		// every instance of this class.
		return toFormPropertyMap;
	}

	
	/**
	 * Only calls the base implementation and derives no field of its own, so fdOrderAmount,
	 * fdDealAmount and fdServiceFee are never computed from one another here.
	 */
	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}

	/**
	 * 订单id
	 */
	private String fdOrderId;

	/**
	 * Identifiers such as this are kept as Strings, so no numeric parsing or range check happens
	 * on get or set.
	 */
	public String getFdOrderId() {
		return this.fdOrderId;
	}

	/**
	 * Stores whatever it receives, null included; nothing here checks that the id is unique or
	 * non-empty.
	 */
	public void setFdOrderId(String fdOrderId) {
		this.fdOrderId = fdOrderId;
	}

	/**
	 * 行程单号
	 */
	private String fdTripId;

	public String getFdTripId() {
		return this.fdTripId;
	}

	public void setFdTripId(String fdTripId) {
		this.fdTripId = fdTripId;
	}

	/**
	 * 订单总额
	 */
	private Double fdOrderAmount;

	/**
	 * Amounts use the Double wrapper, so an amount that was never set reads back as null rather
	 * than 0.0.
	 */
	public Double getFdOrderAmount() {
		return this.fdOrderAmount;
	}

	/**
	 * No check ties this value to fdDealAmount or fdServiceFee; any combination, negatives
	 * included, is stored as given.
	 */
	public void setFdOrderAmount(Double fdOrderAmount) {
		this.fdOrderAmount = fdOrderAmount;
	}

	/**
	 * 成交价格
	 */
	private Double fdDealAmount;

	public Double getFdDealAmount() {
		return this.fdDealAmount;
	}

	public void setFdDealAmount(Double fdDealAmount) {
		this.fdDealAmount = fdDealAmount;
	}

	/**
	 * 服务费用
	 */
	private Double fdServiceFee;

	public Double getFdServiceFee() {
		return this.fdServiceFee;
	}

	public void setFdServiceFee(Double fdServiceFee) {
		this.fdServiceFee = fdServiceFee;
	}

	/**
	 * 订单当前状态
	 */
	private String fdOrderDetailStatus;

	/**
	 * Status values are plain Strings with no enumeration behind them in this class, so any text
	 * is accepted and returned unchanged.
	 */
	public String getFdOrderDetailStatus() {
		return this.fdOrderDetailStatus;
	}

	public void setFdOrderDetailStatus(String fdOrderDetailStatus) {
		this.fdOrderDetailStatus = fdOrderDetailStatus;
	}

	/**
	 * 支付状态
	 */
	private String fdPaymentStatus;

	public String getFdPaymentStatus() {
		return this.fdPaymentStatus;
	}

	public void setFdPaymentStatus(String fdPaymentStatus) {
		this.fdPaymentStatus = fdPaymentStatus;
	}

	/**
	 * 授权状态
	 */
	private String fdAuthorizeStatus;

	public String getFdAuthorizeStatus() {
		return this.fdAuthorizeStatus;
	}

	public void setFdAuthorizeStatus(String fdAuthorizeStatus) {
		this.fdAuthorizeStatus = fdAuthorizeStatus;
	}

	/**
	 * 是否需要发票
	 */
	private Boolean fdNeedInvoice;

	/**
	 * The Boolean wrapper gives three states: true, false, and null when never set. Unboxing a
	 * null result into a primitive boolean throws NullPointerException.
	 */
	public Boolean getFdNeedInvoice() {
		return this.fdNeedInvoice;
	}

	public void setFdNeedInvoice(Boolean fdNeedInvoice) {
		this.fdNeedInvoice = fdNeedInvoice;
	}

	/**
	 * 联系人Email
	 */
	private String fdContactEmail;

	public String getFdContactEmail() {
		return this.fdContactEmail;
	}

	public void setFdContactEmail(String fdContactEmail) {
		this.fdContactEmail = fdContactEmail;
	}

	/**
	 * 联系人名字
	 */
	private String fdContactName;

	public String getFdContactName() {
		return this.fdContactName;
	}

	public void setFdContactName(String fdContactName) {
		this.fdContactName = fdContactName;
	}

	/**
	 * 联系人电话
	 */
	private String fdContactTel;

	public String getFdContactTel() {
		return this.fdContactTel;
	}

	public void setFdContactTel(String fdContactTel) {
		this.fdContactTel = fdContactTel;
	}

	/**
	 * 支付方式
	 */
	private String fdPayType;

	/**
	 * Payment type and fdCorpPayType are separate String fields; setting one leaves the other
	 * untouched.
	 */
	public String getFdPayType() {
		return this.fdPayType;
	}

	public void setFdPayType(String fdPayType) {
		this.fdPayType = fdPayType;
	}

	/**
	 * uid
	 */
	private String fdUid;

	public String getFdUid() {
		return this.fdUid;
	}

	public void setFdUid(String fdUid) {
		this.fdUid = fdUid;
	}

	/**
	 * 订单创建人
	 */
	private String fdEmployeeName;

	public String getFdEmployeeName() {
		return this.fdEmployeeName;
	}

	public void setFdEmployeeName(String fdEmployeeName) {
		this.fdEmployeeName = fdEmployeeName;
	}

	/**
	 * 差旅费用支付类型
	 */
	private String fdCorpPayType;

	public String getFdCorpPayType() {
		return this.fdCorpPayType;
	}

	public void setFdCorpPayType(String fdCorpPayType) {
		this.fdCorpPayType = fdCorpPayType;
	}

	/**
	 * 订单创建时间
	 */
	private Date fdOrderCreateDate;

	/**
	 * Returns the stored Date object itself, not a copy, so mutating the result alters this
	 * order's creation time.
	 */
	public Date getFdOrderCreateDate() {
		return this.fdOrderCreateDate;
	}

	/**
	 * Keeps the caller's Date reference, so later changes the caller makes to that Date also show
	 * up here. This is the field formatted through the date converter registered in
	 * getToFormPropertyMap.
	 */
	public void setFdOrderCreateDate(Date fdOrderCreateDate) {
		this.fdOrderCreateDate = fdOrderCreateDate;
	}

	/**
	 * 是否受用车规则限制
	 */
	private String fdReachCarControl;

	/**
	 * Held as a String rather than a Boolean, so whatever text is set comes back as-is, with no
	 * true or false reading applied.
	 */
	public String getFdReachCarControl() {
		return this.fdReachCarControl;
	}

	public void setFdReachCarControl(String fdReachCarControl) {
		this.fdReachCarControl = fdReachCarControl;
	}

	/**
	 * 用车规则
	 */
	private String fdCarControlItems;

	/**
	 * This text is kept apart from fdCarControlInfoList; setting one never updates the other.
	 */
	public String getFdCarControlItems() {
		return this.fdCarControlItems;
	}

	public void setFdCarControlItems(String fdCarControlItems) {
		this.fdCarControlItems = fdCarControlItems;
	}

	/**
	 * 订单类型名称
	 */
	private String fdOrderTypeName;

	public String getFdOrderTypeName() {
		return this.fdOrderTypeName;
	}

	public void setFdOrderTypeName(String fdOrderTypeName) {
		this.fdOrderTypeName = fdOrderTypeName;
	}

	/**
	 * 订单类型
	 */
	private String fdOrderType;

	public String getFdOrderType() {
		return this.fdOrderType;
	}

	public void setFdOrderType(String fdOrderType) {
		this.fdOrderType = fdOrderType;
	}

	/**
	 * 携程乘车人Id
	 */
	private String fdEmployeeId;

	public String getFdEmployeeId() {
		return this.fdEmployeeId;
	}

	public void setFdEmployeeId(String fdEmployeeId) {
		this.fdEmployeeId = fdEmployeeId;
	}

	/**
	 * 费控的确认类型
	 */
	private String fdConfirmType;

	/**
	 * fdConfirmType and fdConfirmTypeTwo are independent fields, and nothing here keeps them
	 * consistent with each other.
	 */
	public String getFdConfirmType() {
		return this.fdConfirmType;
	}

	public void setFdConfirmType(String fdConfirmType) {
		this.fdConfirmType = fdConfirmType;
	}

	/**
	 * 企业的确认类型
	 */
	private String fdConfirmTypeTwo;

	public String getFdConfirmTypeTwo() {
		return this.fdConfirmTypeTwo;
	}

	public void setFdConfirmTypeTwo(String fdConfirmTypeTwo) {
		this.fdConfirmTypeTwo = fdConfirmTypeTwo;
	}

	/**
	 * 订单来源系统
	 */
	private String fdServerFrom;

	public String getFdServerFrom() {
		return this.fdServerFrom;
	}

	public void setFdServerFrom(String fdServerFrom) {
		this.fdServerFrom = fdServerFrom;
	}

	/**
	 * 企业ID
	 */
	private String fdCorporationId;

	public String getFdCorporationId() {
		return this.fdCorporationId;
	}

	public void setFdCorporationId(String fdCorporationId) {
		this.fdCorporationId = fdCorporationId;
	}

	/**
	 * 企业名称
	 */
	private String fdCorporationName;

	public String getFdCorporationName() {
		return this.fdCorporationName;
	}

	public void setFdCorporationName(String fdCorporationName) {
		this.fdCorporationName = fdCorporationName;
	}

	/**
	 * 主账号ID
	 */
	private String fdAccountId;

	public String getFdAccountId() {
		return this.fdAccountId;
	}

	public void setFdAccountId(String fdAccountId) {
		this.fdAccountId = fdAccountId;
	}

	/**
	 * 子账号ID
	 */
	private String fdSubAccountId;

	public String getFdSubAccountId() {
		return this.fdSubAccountId;
	}

	public void setFdSubAccountId(String fdSubAccountId) {
		this.fdSubAccountId = fdSubAccountId;
	}

	/**
	 * 成本中心1
	 */
	private String fdCostCenter1;

	/**
	 * The six cost-center slots are separate fields rather than an array, so each is read and
	 * written only through its own accessor pair.
	 */
	public String getFdCostCenter1() {
		return this.fdCostCenter1;
	}

	public void setFdCostCenter1(String fdCostCenter1) {
		this.fdCostCenter1 = fdCostCenter1;
	}

	/**
	 * 成本中心2
	 */
	private String fdCostCenter2;

	public String getFdCostCenter2() {
		return this.fdCostCenter2;
	}

	public void setFdCostCenter2(String fdCostCenter2) {
		this.fdCostCenter2 = fdCostCenter2;
	}

	/**
	 * 成本中心3
	 */
	private String fdCostCenter3;

	public String getFdCostCenter3() {
		return this.fdCostCenter3;
	}

	public void setFdCostCenter3(String fdCostCenter3) {
		this.fdCostCenter3 = fdCostCenter3;
	}

	/**
	 * 成本中心4
	 */
	private String fdCostCenter4;

	public String getFdCostCenter4() {
		return this.fdCostCenter4;
	}

	public void setFdCostCenter4(String fdCostCenter4) {
		this.fdCostCenter4 = fdCostCenter4;
	}

	/**
	 * 成本中心5
	 */
	private String fdCostCenter5;

	public String getFdCostCenter5() {
		return this.fdCostCenter5;
	}

	public void setFdCostCenter5(String fdCostCenter5) {
		this.fdCostCenter5 = fdCostCenter5;
	}

	/**
	 * 成本中心6
	 */
	private String fdCostCenter6;

	public String getFdCostCenter6() {
		return this.fdCostCenter6;
	}

	public void setFdCostCenter6(String fdCostCenter6) {
		this.fdCostCenter6 = fdCostCenter6;
	}

	/**
	 * 申请事由
	 */
	private String fdJuourneyReason;

	/**
	 * The accessors carry the field's spelling, so the bean property callers reach is
	 * fdJuourneyReason.
	 */
	public String getFdJuourneyReason() {
		return this.fdJuourneyReason;
	}

	public void setFdJuourneyReason(String fdJuourneyReason) {
		this.fdJuourneyReason = fdJuourneyReason;
	}

	/**
	 * 项目
	 */
	private String fdProject;

	public String getFdProject() {
		return this.fdProject;
	}

	public void setFdProject(String fdProject) {
		this.fdProject = fdProject;
	}

	/**
	 * 自选信息1
	 */
	private String fdDefineValue1;

	/**
	 * fdDefineValue1 and fdDefineValue2 are free-text slots with no format or length check applied
	 * on set.
	 */
	public String getFdDefineValue1() {
		return this.fdDefineValue1;
	}

	public void setFdDefineValue1(String fdDefineValue1) {
		this.fdDefineValue1 = fdDefineValue1;
	}

	/**
	 * 自选信息2
	 */
	private String fdDefineValue2;

	public String getFdDefineValue2() {
		return this.fdDefineValue2;
	}

	public void setFdDefineValue2(String fdDefineValue2) {
		this.fdDefineValue2 = fdDefineValue2;
	}

	/**
	 * RCodeID
	 */
	private String fdRcCodeId;

	public String getFdRcCodeId() {
		return this.fdRcCodeId;
	}

	public void setFdRcCodeId(String fdRcCodeId) {
		this.fdRcCodeId = fdRcCodeId;
	}

	/**
	 * 差旅编号
	 */
	private String fdJourneyNo;

	public String getFdJourneyNo() {
		return this.fdJourneyNo;
	}

	public void setFdJourneyNo(String fdJourneyNo) {
		this.fdJourneyNo = fdJourneyNo;
	}

	/**
	 * 供应商ID
	 */
	private String fdVendorId;

	public String getFdVendorId() {
		return this.fdVendorId;
	}

	public void setFdVendorId(String fdVendorId) {
		this.fdVendorId = fdVendorId;
	}
	
	/**
	 * 供应商名称
	 */
	private String fdVendorName;

	public String getFdVendorName() {
		return this.fdVendorName;
	}

	public void setFdVendorName(String fdVendorName) {
		this.fdVendorName = fdVendorName;
	}

	/**
	 * 供应商车型图标
	 */
	private String fdVendorCarLogo;

	/**
	 * Stored as a String, with no check on what form the value takes.
	 */
	public String getFdVendorCarLogo() {
		return this.fdVendorCarLogo;
	}

	public void setFdVendorCarLogo(String fdVendorCarLogo) {
		this.fdVendorCarLogo = fdVendorCarLogo;
	}

	/**
	 * 车辆ID
	 */
	private String fdVehicleId;

	public String getFdVehicleId() {
		return this.fdVehicleId;
	}

	public void setFdVehicleId(String fdVehicleId) {
		this.fdVehicleId = fdVehicleId;
	}
	
	/**
	 * 车辆名称
	 */
	private String fdVehicleName;

	public String getFdVehicleName() {
		return this.fdVehicleName;
	}

	public void setFdVehicleName(String fdVehicleName) {
		this.fdVehicleName = fdVehicleName;
	}

	/**
	 * 车型容量
	 */
	private String fdCarCapacity;

	/**
	 * Capacity is text, not a number, so no numeric range applies when it is set.
	 */
	public String getFdCarCapacity() {
		return this.fdCarCapacity;
	}

	public void setFdCarCapacity(String fdCarCapacity) {
		this.fdCarCapacity = fdCarCapacity;
	}

	/**
	 * 车辆描述
	 */
	private String fdCarDescription;

	public String getFdCarDescription() {
		return this.fdCarDescription;
	}

	public void setFdCarDescription(String fdCarDescription) {
		this.fdCarDescription = fdCarDescription;
	}

	/**
	 * 出发城市ID
	 */
	private String fdStartCityId;

	public String getFdStartCityId() {
		return this.fdStartCityId;
	}

	public void setFdStartCityId(String fdStartCityId) {
		this.fdStartCityId = fdStartCityId;
	}

	/**
	 * 出发城市名称
	 */
	private String fdStartCityName;

	public String getFdStartCityName() {
		return this.fdStartCityName;
	}

	public void setFdStartCityName(String fdStartCityName) {
		this.fdStartCityName = fdStartCityName;
	}

	/**
	 * starttime
	 */
	private String starttime;

	/**
	 * This accessor pair gives the bean property name starttime, without the fd prefix that its
	 * fdEndTime counterpart has. Both hold times as Strings, not Dates.
	 */
	public String getStarttime() {
		return this.starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	/**
	 * fdEndTime
	 */
	private String fdEndTime;

	public String getFdEndTime() {
		return this.fdEndTime;
	}

	public void setFdEndTime(String fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	/**
	 * 出发地址
	 */
	private String fdStartAddress;

	public String getFdStartAddress() {
		return this.fdStartAddress;
	}

	public void setFdStartAddress(String fdStartAddress) {
		this.fdStartAddress = fdStartAddress;
	}

	/**
	 * fdStartLongitude
	 */
	private String fdStartLongitude;

	/**
	 * Coordinates are kept as Strings, so precision is whatever text was supplied, and no
	 * longitude or latitude range is enforced.
	 */
	public String getFdStartLongitude() {
		return this.fdStartLongitude;
	}

	public void setFdStartLongitude(String fdStartLongitude) {
		this.fdStartLongitude = fdStartLongitude;
	}

	/**
	 * fdStartLatitude
	 */
	private String fdStartLatitude;

	public String getFdStartLatitude() {
		return this.fdStartLatitude;
	}

	public void setFdStartLatitude(String fdStartLatitude) {
		this.fdStartLatitude = fdStartLatitude;
	}

	/**
	 * 出发联系信息
	 */
	private String fdStartContactInfo;

	public String getFdStartContactInfo() {
		return this.fdStartContactInfo;
	}

	public void setFdStartContactInfo(String fdStartContactInfo) {
		this.fdStartContactInfo = fdStartContactInfo;
	}

	/**
	 * 出发营业时间
	 */
	private String fdStartOpenHours;

	public String getFdStartOpenHours() {
		return this.fdStartOpenHours;
	}

	public void setFdStartOpenHours(String fdStartOpenHours) {
		this.fdStartOpenHours = fdStartOpenHours;
	}

	/**
	 * 目的地城市ID
	 */
	private String fdEndCityId;

	public String getFdEndCityId() {
		return this.fdEndCityId;
	}

	public void setFdEndCityId(String fdEndCityId) {
		this.fdEndCityId = fdEndCityId;
	}

	/**
	 * 目的地城市名称
	 */
	private String fdEndCityName;

	public String getFdEndCityName() {
		return this.fdEndCityName;
	}

	public void setFdEndCityName(String fdEndCityName) {
		this.fdEndCityName = fdEndCityName;
	}

	/**
	 * 目的地地址
	 */
	private String fdEndAddress;

	public String getFdEndAddress() {
		return this.fdEndAddress;
	}

	public void setFdEndAddress(String fdEndAddress) {
		this.fdEndAddress = fdEndAddress;
	}

	/**
	 * 目的地详细地址
	 */
	private String fdEndAddressDes;

	public String getFdEndAddressDes() {
		return this.fdEndAddressDes;
	}

	public void setFdEndAddressDes(String fdEndAddressDes) {
		this.fdEndAddressDes = fdEndAddressDes;
	}

	/**
	 * fdEndLongitude
	 */
	private String fdEndLongitude;

	/**
	 * As with the start point, the end coordinate is text and is stored without parsing or range
	 * checking.
	 */
	public String getFdEndLongitude() {
		return this.fdEndLongitude;
	}

	public void setFdEndLongitude(String fdEndLongitude) {
		this.fdEndLongitude = fdEndLongitude;
	}

	/**
	 * fdEndLatitude
	 */
	private String fdEndLatitude;

	public String getFdEndLatitude() {
		return this.fdEndLatitude;
	}

	public void setFdEndLatitude(String fdEndLatitude) {
		this.fdEndLatitude = fdEndLatitude;
	}

	/**
	 * 目的地联系信息
	 */
	private String fdEndContactInfo;

	public String getFdEndContactInfo() {
		return this.fdEndContactInfo;
	}

	public void setFdEndContactInfo(String fdEndContactInfo) {
		this.fdEndContactInfo = fdEndContactInfo;
	}

	/**
	 * 目的地营业时间
	 */
	private String fdEndOpenHours;

	public String getFdEndOpenHours() {
		return this.fdEndOpenHours;
	}

	public void setFdEndOpenHours(String fdEndOpenHours) {
		this.fdEndOpenHours = fdEndOpenHours;
	}

	/**
	 * 出发门店code
	 */
	private String fdPickupStoreCode;

	/**
	 * The pickup store's code, type and id are three separate fields; setting one leaves the other
	 * two as they were.
	 */
	public String getFdPickupStoreCode() {
		return this.fdPickupStoreCode;
	}

	public void setFdPickupStoreCode(String fdPickupStoreCode) {
		this.fdPickupStoreCode = fdPickupStoreCode;
	}

	/**
	 * 出发门店类型
	 */
	private String fdPickupStoreType;

	public String getFdPickupStoreType() {
		return this.fdPickupStoreType;
	}

	public void setFdPickupStoreType(String fdPickupStoreType) {
		this.fdPickupStoreType = fdPickupStoreType;
	}

	/**
	 * 结束门店code
	 */
	private String fdDropoffStoreCode;

	/**
	 * The drop-off store's code, type and id mirror the pickup fields and are likewise independent
	 * of them and of each other.
	 */
	public String getFdDropoffStoreCode() {
		return this.fdDropoffStoreCode;
	}

	public void setFdDropoffStoreCode(String fdDropoffStoreCode) {
		this.fdDropoffStoreCode = fdDropoffStoreCode;
	}

	/**
	 * 结束门店类型
	 */
	private String fdDropoffStoreType;

	public String getFdDropoffStoreType() {
		return this.fdDropoffStoreType;
	}

	public void setFdDropoffStoreType(String fdDropoffStoreType) {
		this.fdDropoffStoreType = fdDropoffStoreType;
	}

	/**
	 * 产品名称
	 */
	private String fdProductName;

	public String getFdProductName() {
		return this.fdProductName;
	}

	public void setFdProductName(String fdProductName) {
		this.fdProductName = fdProductName;
	}

	/**
	 * fdPnr
	 */
	private String fdPnr;

	public String getFdPnr() {
		return this.fdPnr;
	}

	public void setFdPnr(String fdPnr) {
		this.fdPnr = fdPnr;
	}

	/**
	 * fdPickupStoreId
	 */
	private String fdPickupStoreId;

	public String getFdPickupStoreId() {
		return this.fdPickupStoreId;
	}

	public void setFdPickupStoreId(String fdPickupStoreId) {
		this.fdPickupStoreId = fdPickupStoreId;
	}

	/**
	 * fdDropoffStoreId
	 */
	private String fdDropoffStoreId;

	public String getFdDropoffStoreId() {
		return this.fdDropoffStoreId;
	}

	public void setFdDropoffStoreId(String fdDropoffStoreId) {
		this.fdDropoffStoreId = fdDropoffStoreId;
	}

	/**
	 * fdCancelRuleDesc
	 */
	private String fdCancelRuleDesc;

	public String getFdCancelRuleDesc() {
		return this.fdCancelRuleDesc;
	}

	public void setFdCancelRuleDesc(String fdCancelRuleDesc) {
		this.fdCancelRuleDesc = fdCancelRuleDesc;
	}

	/**
	 * fdTip
	 */
	private String fdTip;

	public String getFdTip() {
		return this.fdTip;
	}

	public void setFdTip(String fdTip) {
		this.fdTip = fdTip;
	}

	/**
	 * fdCostType
	 */
	private String fdCostType;

	public String getFdCostType() {
		return this.fdCostType;
	}

	public void setFdCostType(String fdCostType) {
		this.fdCostType = fdCostType;
	}

	/**
	 * fdTitle
	 */
	private String fdTitle;

	public String getFdTitle() {
		return this.fdTitle;
	}

	public void setFdTitle(String fdTitle) {
		this.fdTitle = fdTitle;
	}

	/**
	 * fdDetail
	 */
	private String fdDetail;

	public String getFdDetail() {
		return this.fdDetail;
	}

	public void setFdDetail(String fdDetail) {
		this.fdDetail = fdDetail;
	}

	/**
	 * fdReceiverName
	 */
	private String fdReceiverName;

	/**
	 * Receiver name and phone are stored apart from fdContactName and fdContactTel; nothing copies
	 * one pair into the other.
	 */
	public String getFdReceiverName() {
		return this.fdReceiverName;
	}

	public void setFdReceiverName(String fdReceiverName) {
		this.fdReceiverName = fdReceiverName;
	}

	/**
	 * fdReceiveTel
	 */
	private String fdReceiveTel;

	public String getFdReceiveTel() {
		return this.fdReceiveTel;
	}

	public void setFdReceiveTel(String fdReceiveTel) {
		this.fdReceiveTel = fdReceiveTel;
	}

	/**
	 * fdProvinceName
	 */
	private String fdProvinceName;

	public String getFdProvinceName() {
		return this.fdProvinceName;
	}

	public void setFdProvinceName(String fdProvinceName) {
		this.fdProvinceName = fdProvinceName;
	}

	/**
	 * fdCityName
	 */
	private String fdCityName;

	public String getFdCityName() {
		return this.fdCityName;
	}

	public void setFdCityName(String fdCityName) {
		this.fdCityName = fdCityName;
	}

	/**
	 * fdDistrictName
	 */
	private String fdDistrictName;

	public String getFdDistrictName() {
		return this.fdDistrictName;
	}

	public void setFdDistrictName(String fdDistrictName) {
		this.fdDistrictName = fdDistrictName;
	}

	/**
	 * 邮寄地址
	 */
	private String fdAddress;

	/**
	 * Province, city, district, address and postcode are separate Strings, and nothing in this
	 * class joins them into one address.
	 */
	public String getFdAddress() {
		return this.fdAddress;
	}

	public void setFdAddress(String fdAddress) {
		this.fdAddress = fdAddress;
	}

	/**
	 * fdPostCode
	 */
	private String fdPostCode;

	public String getFdPostCode() {
		return this.fdPostCode;
	}

	public void setFdPostCode(String fdPostCode) {
		this.fdPostCode = fdPostCode;
	}

	/**
	 * fdInvoiceType
	 */
	private String fdInvoiceType;

	/**
	 * The invoice type and the tax number are independent of fdNeedInvoice, so either can hold a
	 * value even when that flag is false or null.
	 */
	public String getFdInvoiceType() {
		return this.fdInvoiceType;
	}

	public void setFdInvoiceType(String fdInvoiceType) {
		this.fdInvoiceType = fdInvoiceType;
	}

	/**
	 * fdCustomerTaxNumber
	 */
	private String fdCustomerTaxNumber;

	public String getFdCustomerTaxNumber() {
		return this.fdCustomerTaxNumber;
	}

	public void setFdCustomerTaxNumber(String fdCustomerTaxNumber) {
		this.fdCustomerTaxNumber = fdCustomerTaxNumber;
	}

	/**
	 * Passenger child rows; the field stays null until a setter assigns a list, since no
	 * initializer creates an empty one.
	 */
	private List<FsscCtripOrderCarPassenger> fdPassengerInfoList;

	/**
	 * Returns the held list itself, so adding or removing entries through the result changes this
	 * order's passengers directly.
	 */
	public List<FsscCtripOrderCarPassenger> getFdPassengerInfoList() {
		return this.fdPassengerInfoList;
	}

	/**
	 * Stores the caller's list without copying it, so later edits the caller makes to that list
	 * stay visible through this entity.
	 */
	public void setFdPassengerInfoList(List<FsscCtripOrderCarPassenger> fdPassengerInfoList) {
		this.fdPassengerInfoList = fdPassengerInfoList;
	}

	/**
	 * Payment child rows; like the other two lists, this one starts as null and is mapped through
	 * its own list-to-form-list converter.
	 */
	private List<FsscCtripOrderCarPayment> fdPaymentInfoList;

	/**
	 * Hands back the live list, so a null result means no list was ever assigned rather than an
	 * empty payment history.
	 */
	public List<FsscCtripOrderCarPayment> getFdPaymentInfoList() {
		return this.fdPaymentInfoList;
	}

	public void setFdPaymentInfoList(List<FsscCtripOrderCarPayment> fdPaymentInfoList) {
		this.fdPaymentInfoList = fdPaymentInfoList;
	}
	
	/**
	 * Control-item child rows, kept separate from the fdCarControlItems text field.
	 */
	private List<FsscCtripOrderCarControl> fdCarControlInfoList;

	public List<FsscCtripOrderCarControl> getFdCarControlInfoList() {
		return this.fdCarControlInfoList;
	}

	/**
	 * Replaces the whole list reference; entries of a previously set list are not merged into the
	 * new one.
	 */
	public void setFdCarControlInfoList(List<FsscCtripOrderCarControl> fdCarControlInfoList) {
		this.fdCarControlInfoList = fdCarControlInfoList;
	}

}
