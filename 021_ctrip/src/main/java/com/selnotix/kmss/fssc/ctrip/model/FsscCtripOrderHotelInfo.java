/*
 * Holds one hotel order as a flat bean. Order, employee, contact, cost-center, pricing, payment
 * and settlement values sit in plain String, Double, Boolean and Date fields, while client and
 * room records sit in two child lists. Every accessor reads or writes its field directly, with no
 * validation, defaulting or copying, so nulls and shared references pass straight through.
 * Conversion toward FsscCtripOrderHotelInfoForm uses a property map built on first use and shared
 * by all instances; it keeps the inherited entries and turns each child list into paired id and
 * name properties of the form.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderHotelInfoForm;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * FsscCtripOrderHotelInfo
 */
public class FsscCtripOrderHotelInfo extends BaseModel {

	/**
	 * An explicit value stops Java serialization from deriving one from the class shape, so adding
	 * fields does not change it on its own.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, so getFdClientInfo returns a list that can be added to until a
	 * setter replaces it, possibly with null.
	 */
	private List<FsscCtripOrderHotelClient> fdClientInfo = new ArrayList<FsscCtripOrderHotelClient>();

	private String fdOrderId;

	/**
	 * Same default as fdClientInfo: an empty list owned by this instance.
	 */
	private List<FsscCtripOrderHotelRoom> fdRoomInfo = new ArrayList<FsscCtripOrderHotelRoom>();

	private String fdJourneyNo;

	private String fdTripId;

	private String fdUid;

	private String fdEmployeeId;

	private String fdEmployeeName;

	/**
	 * Held as text, unlike fdPostAmount and the other Double amounts; it has to be parsed before
	 * FsscNumberUtil's Number methods can take it, and doubleToUp(String) does that with two-place
	 * rounding.
	 */
	private String fdAmountRMB;

	/**
	 * A Double wrapper that may be null; FsscNumberUtil reads null as 0, whereas direct unboxing
	 * would throw NullPointerException.
	 */
	private Double fdPostAmount;

	private String fdHotelType;

	private String fdHotelName;

	private String fdHotelEnName;

	/**
	 * The hotel descriptors, fdStar included, are plain text, so numeric ordering or comparison
	 * needs parsing first.
	 */
	private String fdStar;

	private String fdTelephone;

	private String fdAddress;

	private String fdOrderDetailStatus;

	private String fdAuthorizeStatus;

	/**
	 * The five Date fields hold mutable java.util.Date objects; getters return the stored
	 * instance, so changing the returned Date changes this model.
	 */
	private Date fdOrderDate;

	private Date fdStartTime;

	private Date fdEndTime;

	private Date fdLastCancelTime;

	private Date fdCancelTime;

	private String fdFundAccount;

	private String fdSubAccount;

	private String fdPayType;

	private String fdBalanceType;

	private String fdCorpPayType;

	private String fdProvinceEnName;

	/**
	 * The city id is text like the city names beside it; nothing here checks that the id and the
	 * names agree.
	 */
	private String fdCityId;

	private String fdCityName;

	private String fdCityEnName;

	private String fdClientName;

	private String fdContactEmail;

	private String fdContactName;

	private String fdContactTel;

	/**
	 * Six separate cost-center text fields rather than a list; each has its own accessor pair, and
	 * none gets a special entry in the form map.
	 */
	private String fdCostCenter;

	private String fdCostCenter2;

	private String fdCostCenter3;

	private String fdCostCenter4;

	private String fdCostCenter5;

	private String fdCostCenter6;

	private String fdJuourneyReason;

	private String fdProject;

	private String fdDefineflag;

	private String fdDefineflag2;

	private String fdConfirmPerson;

	private String fdConfirmPerson2;

	private String fdConfirmPersonCc;

	private String fdConfirmPersonCc2;

	/**
	 * The low-price, agreement and min-price groups are all plain text fields with no link between
	 * them in this class.
	 */
	private String fdLowPriceRc;

	private String fdLowPriceRcW;

	private String fdLowPriceRcInfo;

	private String fdAgreementRc;

	private String fdAgreementRcW;

	private String fdAgreementInfo;

	private String fdMinPriceRc;

	private String fdMinPriceRcW;

	private String fdRoomName;

	/**
	 * Room quantity and room days are stored as text, so arithmetic on them needs parsing first,
	 * for example through FsscNumberUtil.doubleToUp(String), which gives 0 for blank text.
	 */
	private String fdRoomQuantity;

	private String fdRoomDays;

	private String fdDomestic;

	/**
	 * A Boolean wrapper: null, true and false are three distinct states, and the accessor uses the
	 * get prefix, as JavaBeans requires for the wrapper type.
	 */
	private Boolean fdIsHasSpecialInvoice;

	/**
	 * Three lat/lon pairs with different prefixes, all stored as text with no parsing or range
	 * check here.
	 */
	private String fdGdlat;

	private String fdGdlon;

	private String fdGlat;

	private String fdGlon;

	private String fdLat;

	private String fdLon;

	/**
	 * Both flags are Boolean wrappers and may be null independently of each other.
	 */
	private Boolean fdIsAutoAmadeus;

	private Boolean fdIsHandAmadeus;

	private String fdConfirmType;

	private String fdConfrimType2;

	private String fdServerFrom;

	private String fdStarLicence;

	private String fdCustomerEval;

	/**
	 * The amount is a Double while its currency and exchange fields are text; this class does no
	 * conversion between them.
	 */
	private Double fdCustomPayAmount;

	private String fdCustomPayCurrency;

	private String fdCustomPayExchange;

	/**
	 * Same layout as the custom-pay trio: a Double amount next to text currency and exchange
	 * fields.
	 */
	private Double fdSettlementAmount;

	private String fdSettlementCurrency;

	private String fdSettlementExchange;

	/**
	 * A Boolean wrapper that stays null until set.
	 */
	private Boolean fdIsMixPayment;

	/**
	 * Unlike fdSettlementAmount, these two amounts are text.
	 */
	private String fdSettlementAccntAmt;

	private String fdSettlementPersonAmt;

	/**
	 * A Double wrapper that is null until set, like fdLadderDeductAmount below.
	 */
	private Double fdCouponAmount;

	private String fdAddedFees;

	private String fdTmcPriceType;

	private Double fdLadderDeductAmount;

	/**
	 * A second order id kept alongside fdOrderId; the class keeps the two independent.
	 */
	private String fdPlatformOrderId;

	private String fdRoomType;

	private String fdMealType;

	/**
	 * Returns the stored list itself, not a copy, so adding or removing elements changes this
	 * model directly.
	 */
	public List<FsscCtripOrderHotelClient> getFdClientInfo() {
		return fdClientInfo;
	}

	/**
	 * Replaces the list reference; passing null drops the empty default, and the getter then
	 * returns null.
	 */
	public void setFdClientInfo(List<FsscCtripOrderHotelClient> fdClientInfo) {
		this.fdClientInfo = fdClientInfo;
	}

	public String getFdOrderId() {
		return fdOrderId;
	}

	public void setFdOrderId(String fdOrderId) {
		this.fdOrderId = fdOrderId;
	}

	/**
	 * A live list, as with getFdClientInfo; the form map turns it into fdRoomInfoIds and
	 * fdRoomInfoNames.
	 */
	public List<FsscCtripOrderHotelRoom> getFdRoomInfo() {
		return fdRoomInfo;
	}

	/**
	 * Same replacement rule as setFdClientInfo.
	 */
	public void setFdRoomInfo(List<FsscCtripOrderHotelRoom> fdRoomInfo) {
		this.fdRoomInfo = fdRoomInfo;
	}

	public String getFdJourneyNo() {
		return fdJourneyNo;
	}

	public void setFdJourneyNo(String fdJourneyNo) {
		this.fdJourneyNo = fdJourneyNo;
	}

	public String getFdTripId() {
		return fdTripId;
	}

	public void setFdTripId(String fdTripId) {
		this.fdTripId = fdTripId;
	}

	public String getFdUid() {
		return fdUid;
	}

	public void setFdUid(String fdUid) {
		this.fdUid = fdUid;
	}

	public String getFdEmployeeId() {
		return fdEmployeeId;
	}

	public void setFdEmployeeId(String fdEmployeeId) {
		this.fdEmployeeId = fdEmployeeId;
	}

	public String getFdEmployeeName() {
		return fdEmployeeName;
	}

	public void setFdEmployeeName(String fdEmployeeName) {
		this.fdEmployeeName = fdEmployeeName;
	}

	public String getFdAmountRMB() {
		return fdAmountRMB;
	}

	public void setFdAmountRMB(String fdAmountRMB) {
		this.fdAmountRMB = fdAmountRMB;
	}

	/**
	 * May return null; FsscNumberUtil's methods read that as 0.
	 */
	public Double getFdPostAmount() {
		return fdPostAmount;
	}

	public void setFdPostAmount(Double fdPostAmount) {
		this.fdPostAmount = fdPostAmount;
	}

	public String getFdHotelType() {
		return fdHotelType;
	}

	public void setFdHotelType(String fdHotelType) {
		this.fdHotelType = fdHotelType;
	}

	public String getFdHotelName() {
		return fdHotelName;
	}

	public void setFdHotelName(String fdHotelName) {
		this.fdHotelName = fdHotelName;
	}

	public String getFdHotelEnName() {
		return fdHotelEnName;
	}

	public void setFdHotelEnName(String fdHotelEnName) {
		this.fdHotelEnName = fdHotelEnName;
	}

	public String getFdStar() {
		return fdStar;
	}

	public void setFdStar(String fdStar) {
		this.fdStar = fdStar;
	}

	public String getFdTelephone() {
		return fdTelephone;
	}

	public void setFdTelephone(String fdTelephone) {
		this.fdTelephone = fdTelephone;
	}

	public String getFdAddress() {
		return fdAddress;
	}

	public void setFdAddress(String fdAddress) {
		this.fdAddress = fdAddress;
	}

	public String getFdOrderDetailStatus() {
		return fdOrderDetailStatus;
	}

	public void setFdOrderDetailStatus(String fdOrderDetailStatus) {
		this.fdOrderDetailStatus = fdOrderDetailStatus;
	}

	public String getFdAuthorizeStatus() {
		return fdAuthorizeStatus;
	}

	public void setFdAuthorizeStatus(String fdAuthorizeStatus) {
		this.fdAuthorizeStatus = fdAuthorizeStatus;
	}

	/**
	 * Returns the stored Date, not a copy; the same holds for the other four Date getters.
	 */
	public Date getFdOrderDate() {
		return fdOrderDate;
	}

	/**
	 * Stores the caller's Date as it is, so later changes to that object show up in this model.
	 */
	public void setFdOrderDate(Date fdOrderDate) {
		this.fdOrderDate = fdOrderDate;
	}

	public Date getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(Date fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	public Date getFdEndTime() {
		return fdEndTime;
	}

	public void setFdEndTime(Date fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	public Date getFdLastCancelTime() {
		return fdLastCancelTime;
	}

	public void setFdLastCancelTime(Date fdLastCancelTime) {
		this.fdLastCancelTime = fdLastCancelTime;
	}

	public Date getFdCancelTime() {
		return fdCancelTime;
	}

	public void setFdCancelTime(Date fdCancelTime) {
		this.fdCancelTime = fdCancelTime;
	}

	public String getFdFundAccount() {
		return fdFundAccount;
	}

	public void setFdFundAccount(String fdFundAccount) {
		this.fdFundAccount = fdFundAccount;
	}

	public String getFdSubAccount() {
		return fdSubAccount;
	}

	public void setFdSubAccount(String fdSubAccount) {
		this.fdSubAccount = fdSubAccount;
	}

	public String getFdPayType() {
		return fdPayType;
	}

	public void setFdPayType(String fdPayType) {
		this.fdPayType = fdPayType;
	}

	public String getFdBalanceType() {
		return fdBalanceType;
	}

	public void setFdBalanceType(String fdBalanceType) {
		this.fdBalanceType = fdBalanceType;
	}

	public String getFdCorpPayType() {
		return fdCorpPayType;
	}

	public void setFdCorpPayType(String fdCorpPayType) {
		this.fdCorpPayType = fdCorpPayType;
	}

	public String getFdProvinceEnName() {
		return fdProvinceEnName;
	}

	public void setFdProvinceEnName(String fdProvinceEnName) {
		this.fdProvinceEnName = fdProvinceEnName;
	}

	public String getFdCityId() {
		return fdCityId;
	}

	public void setFdCityId(String fdCityId) {
		this.fdCityId = fdCityId;
	}

	public String getFdCityName() {
		return fdCityName;
	}

	public void setFdCityName(String fdCityName) {
		this.fdCityName = fdCityName;
	}

	public String getFdCityEnName() {
		return fdCityEnName;
	}

	public void setFdCityEnName(String fdCityEnName) {
		this.fdCityEnName = fdCityEnName;
	}

	public String getFdClientName() {
		return fdClientName;
	}

	public void setFdClientName(String fdClientName) {
		this.fdClientName = fdClientName;
	}

	public String getFdContactEmail() {
		return fdContactEmail;
	}

	public void setFdContactEmail(String fdContactEmail) {
		this.fdContactEmail = fdContactEmail;
	}

	public String getFdContactName() {
		return fdContactName;
	}

	public void setFdContactName(String fdContactName) {
		this.fdContactName = fdContactName;
	}

	public String getFdContactTel() {
		return fdContactTel;
	}

	public void setFdContactTel(String fdContactTel) {
		this.fdContactTel = fdContactTel;
	}

	public String getFdCostCenter() {
		return fdCostCenter;
	}

	public void setFdCostCenter(String fdCostCenter) {
		this.fdCostCenter = fdCostCenter;
	}

	public String getFdCostCenter2() {
		return fdCostCenter2;
	}

	public void setFdCostCenter2(String fdCostCenter2) {
		this.fdCostCenter2 = fdCostCenter2;
	}

	public String getFdCostCenter3() {
		return fdCostCenter3;
	}

	public void setFdCostCenter3(String fdCostCenter3) {
		this.fdCostCenter3 = fdCostCenter3;
	}

	public String getFdCostCenter4() {
		return fdCostCenter4;
	}

	public void setFdCostCenter4(String fdCostCenter4) {
		this.fdCostCenter4 = fdCostCenter4;
	}

	public String getFdCostCenter5() {
		return fdCostCenter5;
	}

	public void setFdCostCenter5(String fdCostCenter5) {
		this.fdCostCenter5 = fdCostCenter5;
	}

	public String getFdCostCenter6() {
		return fdCostCenter6;
	}

	public void setFdCostCenter6(String fdCostCenter6) {
		this.fdCostCenter6 = fdCostCenter6;
	}

	/**
	 * JavaBeans derives the property name fdJuourneyReason from this accessor pair, so mappings
	 * and expressions must use that exact spelling.
	 */
	public String getFdJuourneyReason() {
		return fdJuourneyReason;
	}

	public void setFdJuourneyReason(String fdJuourneyReason) {
		this.fdJuourneyReason = fdJuourneyReason;
	}

	public String getFdProject() {
		return fdProject;
	}

	public void setFdProject(String fdProject) {
		this.fdProject = fdProject;
	}

	public String getFdDefineflag() {
		return fdDefineflag;
	}

	public void setFdDefineflag(String fdDefineflag) {
		this.fdDefineflag = fdDefineflag;
	}

	public String getFdDefineflag2() {
		return fdDefineflag2;
	}

	public void setFdDefineflag2(String fdDefineflag2) {
		this.fdDefineflag2 = fdDefineflag2;
	}

	public String getFdConfirmPerson() {
		return fdConfirmPerson;
	}

	public void setFdConfirmPerson(String fdConfirmPerson) {
		this.fdConfirmPerson = fdConfirmPerson;
	}

	public String getFdConfirmPerson2() {
		return fdConfirmPerson2;
	}

	public void setFdConfirmPerson2(String fdConfirmPerson2) {
		this.fdConfirmPerson2 = fdConfirmPerson2;
	}

	public String getFdConfirmPersonCc() {
		return fdConfirmPersonCc;
	}

	public void setFdConfirmPersonCc(String fdConfirmPersonCc) {
		this.fdConfirmPersonCc = fdConfirmPersonCc;
	}

	public String getFdConfirmPersonCc2() {
		return fdConfirmPersonCc2;
	}

	public void setFdConfirmPersonCc2(String fdConfirmPersonCc2) {
		this.fdConfirmPersonCc2 = fdConfirmPersonCc2;
	}

	public String getFdLowPriceRc() {
		return fdLowPriceRc;
	}

	public void setFdLowPriceRc(String fdLowPriceRc) {
		this.fdLowPriceRc = fdLowPriceRc;
	}

	public String getFdLowPriceRcW() {
		return fdLowPriceRcW;
	}

	public void setFdLowPriceRcW(String fdLowPriceRcW) {
		this.fdLowPriceRcW = fdLowPriceRcW;
	}

	public String getFdLowPriceRcInfo() {
		return fdLowPriceRcInfo;
	}

	public void setFdLowPriceRcInfo(String fdLowPriceRcInfo) {
		this.fdLowPriceRcInfo = fdLowPriceRcInfo;
	}

	public String getFdAgreementRc() {
		return fdAgreementRc;
	}

	public void setFdAgreementRc(String fdAgreementRc) {
		this.fdAgreementRc = fdAgreementRc;
	}

	public String getFdAgreementRcW() {
		return fdAgreementRcW;
	}

	public void setFdAgreementRcW(String fdAgreementRcW) {
		this.fdAgreementRcW = fdAgreementRcW;
	}

	public String getFdAgreementInfo() {
		return fdAgreementInfo;
	}

	public void setFdAgreementInfo(String fdAgreementInfo) {
		this.fdAgreementInfo = fdAgreementInfo;
	}

	public String getFdMinPriceRc() {
		return fdMinPriceRc;
	}

	public void setFdMinPriceRc(String fdMinPriceRc) {
		this.fdMinPriceRc = fdMinPriceRc;
	}

	public String getFdMinPriceRcW() {
		return fdMinPriceRcW;
	}

	public void setFdMinPriceRcW(String fdMinPriceRcW) {
		this.fdMinPriceRcW = fdMinPriceRcW;
	}

	public String getFdRoomName() {
		return fdRoomName;
	}

	public void setFdRoomName(String fdRoomName) {
		this.fdRoomName = fdRoomName;
	}

	public String getFdRoomQuantity() {
		return fdRoomQuantity;
	}

	public void setFdRoomQuantity(String fdRoomQuantity) {
		this.fdRoomQuantity = fdRoomQuantity;
	}

	public String getFdRoomDays() {
		return fdRoomDays;
	}

	public void setFdRoomDays(String fdRoomDays) {
		this.fdRoomDays = fdRoomDays;
	}

	public String getFdDomestic() {
		return fdDomestic;
	}

	public void setFdDomestic(String fdDomestic) {
		this.fdDomestic = fdDomestic;
	}

	public Boolean getFdIsHasSpecialInvoice() {
		return fdIsHasSpecialInvoice;
	}

	public void setFdIsHasSpecialInvoice(Boolean fdIsHasSpecialInvoice) {
		this.fdIsHasSpecialInvoice = fdIsHasSpecialInvoice;
	}

	public String getFdGdlat() {
		return fdGdlat;
	}

	public void setFdGdlat(String fdGdlat) {
		this.fdGdlat = fdGdlat;
	}

	public String getFdGdlon() {
		return fdGdlon;
	}

	public void setFdGdlon(String fdGdlon) {
		this.fdGdlon = fdGdlon;
	}

	public String getFdGlat() {
		return fdGlat;
	}

	public void setFdGlat(String fdGlat) {
		this.fdGlat = fdGlat;
	}

	public String getFdGlon() {
		return fdGlon;
	}

	public void setFdGlon(String fdGlon) {
		this.fdGlon = fdGlon;
	}

	public String getFdLat() {
		return fdLat;
	}

	public void setFdLat(String fdLat) {
		this.fdLat = fdLat;
	}

	public String getFdLon() {
		return fdLon;
	}

	public void setFdLon(String fdLon) {
		this.fdLon = fdLon;
	}

	public Boolean getFdIsAutoAmadeus() {
		return fdIsAutoAmadeus;
	}

	public void setFdIsAutoAmadeus(Boolean fdIsAutoAmadeus) {
		this.fdIsAutoAmadeus = fdIsAutoAmadeus;
	}

	public Boolean getFdIsHandAmadeus() {
		return fdIsHandAmadeus;
	}

	public void setFdIsHandAmadeus(Boolean fdIsHandAmadeus) {
		this.fdIsHandAmadeus = fdIsHandAmadeus;
	}

	public String getFdConfirmType() {
		return fdConfirmType;
	}

	public void setFdConfirmType(String fdConfirmType) {
		this.fdConfirmType = fdConfirmType;
	}

	/**
	 * The bean property derived from this pair is fdConfrimType2, letter for letter, and mappings
	 * must use that name.
	 */
	public String getFdConfrimType2() {
		return fdConfrimType2;
	}

	public void setFdConfrimType2(String fdConfrimType2) {
		this.fdConfrimType2 = fdConfrimType2;
	}

	public String getFdServerFrom() {
		return fdServerFrom;
	}

	public void setFdServerFrom(String fdServerFrom) {
		this.fdServerFrom = fdServerFrom;
	}

	public String getFdStarLicence() {
		return fdStarLicence;
	}

	public void setFdStarLicence(String fdStarLicence) {
		this.fdStarLicence = fdStarLicence;
	}

	public String getFdCustomerEval() {
		return fdCustomerEval;
	}

	public void setFdCustomerEval(String fdCustomerEval) {
		this.fdCustomerEval = fdCustomerEval;
	}

	/**
	 * May return null, since no default amount is set.
	 */
	public Double getFdCustomPayAmount() {
		return fdCustomPayAmount;
	}

	/**
	 * Accepts null, which clears the amount.
	 */
	public void setFdCustomPayAmount(Double fdCustomPayAmount) {
		this.fdCustomPayAmount = fdCustomPayAmount;
	}

	public String getFdCustomPayCurrency() {
		return fdCustomPayCurrency;
	}

	public void setFdCustomPayCurrency(String fdCustomPayCurrency) {
		this.fdCustomPayCurrency = fdCustomPayCurrency;
	}

	public String getFdCustomPayExchange() {
		return fdCustomPayExchange;
	}

	public void setFdCustomPayExchange(String fdCustomPayExchange) {
		this.fdCustomPayExchange = fdCustomPayExchange;
	}

	public Double getFdSettlementAmount() {
		return fdSettlementAmount;
	}

	public void setFdSettlementAmount(Double fdSettlementAmount) {
		this.fdSettlementAmount = fdSettlementAmount;
	}

	public String getFdSettlementCurrency() {
		return fdSettlementCurrency;
	}

	public void setFdSettlementCurrency(String fdSettlementCurrency) {
		this.fdSettlementCurrency = fdSettlementCurrency;
	}

	public String getFdSettlementExchange() {
		return fdSettlementExchange;
	}

	public void setFdSettlementExchange(String fdSettlementExchange) {
		this.fdSettlementExchange = fdSettlementExchange;
	}

	public Boolean getFdIsMixPayment() {
		return fdIsMixPayment;
	}

	public void setFdIsMixPayment(Boolean fdIsMixPayment) {
		this.fdIsMixPayment = fdIsMixPayment;
	}

	public String getFdSettlementAccntAmt() {
		return fdSettlementAccntAmt;
	}

	public void setFdSettlementAccntAmt(String fdSettlementAccntAmt) {
		this.fdSettlementAccntAmt = fdSettlementAccntAmt;
	}

	public String getFdSettlementPersonAmt() {
		return fdSettlementPersonAmt;
	}

	public void setFdSettlementPersonAmt(String fdSettlementPersonAmt) {
		this.fdSettlementPersonAmt = fdSettlementPersonAmt;
	}

	public Double getFdCouponAmount() {
		return fdCouponAmount;
	}

	public void setFdCouponAmount(Double fdCouponAmount) {
		this.fdCouponAmount = fdCouponAmount;
	}

	public String getFdAddedFees() {
		return fdAddedFees;
	}

	public void setFdAddedFees(String fdAddedFees) {
		this.fdAddedFees = fdAddedFees;
	}

	public String getFdTmcPriceType() {
		return fdTmcPriceType;
	}

	public void setFdTmcPriceType(String fdTmcPriceType) {
		this.fdTmcPriceType = fdTmcPriceType;
	}

	public Double getFdLadderDeductAmount() {
		return fdLadderDeductAmount;
	}

	public void setFdLadderDeductAmount(Double fdLadderDeductAmount) {
		this.fdLadderDeductAmount = fdLadderDeductAmount;
	}

	public String getFdPlatformOrderId() {
		return fdPlatformOrderId;
	}

	public void setFdPlatformOrderId(String fdPlatformOrderId) {
		this.fdPlatformOrderId = fdPlatformOrderId;
	}

	public String getFdRoomType() {
		return fdRoomType;
	}

	public void setFdRoomType(String fdRoomType) {
		this.fdRoomType = fdRoomType;
	}

	public String getFdMealType() {
		return fdMealType;
	}

	public void setFdMealType(String fdMealType) {
		this.fdMealType = fdMealType;
	}

	/**
	 * Overrides the hook that names the form type this model converts to.
	 */
	@Override
	public Class<FsscCtripOrderHotelInfoForm> getFormClass() {
		return FsscCtripOrderHotelInfoForm.class;
	}

	/**
	 * Being volatile, and filled in a local variable first, means any thread that reads a non-null
	 * value sees the fully filled map.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Checks without locking, so concurrent first calls may each build a map; both hold the same
	 * entries, and the last assignment stays.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			// Inherited entries go in first, and the two list converters are added after them.
			map.putAll(super.getToFormPropertyMap());
			// Pairs the form properties fdClientInfoIds and fdClientInfoNames, by position around
			// the colon, with the element properties fdId and fdName.
			map.put("fdClientInfo", new ModelConvertor_ModelListToString("fdClientInfoIds:fdClientInfoNames", "fdId:fdName"));
			// Same pattern for the room records, filling fdRoomInfoIds and fdRoomInfoNames.
			map.put("fdRoomInfo", new ModelConvertor_ModelListToString("fdRoomInfoIds:fdRoomInfoNames", "fdId:fdName"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
