/*
 * Holds one hotel order as request-bound string fields, plus two child lists of client and room
 * sub-forms, and names FsscCtripOrderHotelInfo as the model class it maps to. Each scalar value is
 * a private String with a plain getter and setter, so the form does no parsing or validation of
 * its own. getToModelPropertyMap builds one static map, shared by all instances, that copies the
 * parent class's entries and adds list converters for the two child lists, each tied to its own
 * "_Flag" field. reset first clears every scalar field, recreates the attachment map and both
 * child lists and sets the flags to null, and only then calls super.reset.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderHotelInfo;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Request-bound form for one hotel order; it also serves attachments through getAttachmentForms,
 * which returns a map that reset replaces on each reset.
 */
public class FsscCtripOrderHotelInfoForm extends ExtendForm implements IAttachmentForm {
    
    /**
     * Shared by every instance and built lazily on the first getToModelPropertyMap call. Being
     * volatile, once one thread assigns the fully filled map, later readers on other threads see
     * that map rather than a stale null.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;
    /**
     * Like every scalar field below, this is a String whatever the value means (ids, amounts,
     * dates, flags), and reset sets it back to null.
     */
    private String fdOrderId;

    public String getFdOrderId() {
        return this.fdOrderId;
    }

    public void setFdOrderId(String fdOrderId) {
        this.fdOrderId = fdOrderId;
    }
    private String fdJourneyNo;

    public String getFdJourneyNo() {
        return this.fdJourneyNo;
    }

    public void setFdJourneyNo(String fdJourneyNo) {
        this.fdJourneyNo = fdJourneyNo;
    }
    private String fdTripId;

    public String getFdTripId() {
        return this.fdTripId;
    }

    public void setFdTripId(String fdTripId) {
        this.fdTripId = fdTripId;
    }
    private String fdUid;

    public String getFdUid() {
        return this.fdUid;
    }

    public void setFdUid(String fdUid) {
        this.fdUid = fdUid;
    }
    private String fdEmployeeId;

    public String getFdEmployeeId() {
        return this.fdEmployeeId;
    }

    public void setFdEmployeeId(String fdEmployeeId) {
        this.fdEmployeeId = fdEmployeeId;
    }
    private String fdEmployeeName;

    public String getFdEmployeeName() {
        return this.fdEmployeeName;
    }

    public void setFdEmployeeName(String fdEmployeeName) {
        this.fdEmployeeName = fdEmployeeName;
    }
    /**
     * Held as text; nothing in this form checks that it is numeric, so any string the request
     * supplies is kept as is.
     */
    private String fdAmountRMB;

    public String getFdAmountRMB() {
        return this.fdAmountRMB;
    }

    public void setFdAmountRMB(String fdAmountRMB) {
        this.fdAmountRMB = fdAmountRMB;
    }
    private String fdPostAmount;

    public String getFdPostAmount() {
        return this.fdPostAmount;
    }

    public void setFdPostAmount(String fdPostAmount) {
        this.fdPostAmount = fdPostAmount;
    }
    private String fdHotelType;

    public String getFdHotelType() {
        return this.fdHotelType;
    }

    public void setFdHotelType(String fdHotelType) {
        this.fdHotelType = fdHotelType;
    }
    private String fdHotelName;

    public String getFdHotelName() {
        return this.fdHotelName;
    }

    public void setFdHotelName(String fdHotelName) {
        this.fdHotelName = fdHotelName;
    }

    private String fdHotelEnName;

    public String getFdHotelEnName() {
        return this.fdHotelEnName;
    }

    public void setFdHotelEnName(String fdHotelEnName) {
        this.fdHotelEnName = fdHotelEnName;
    }

    private String fdStar;

    public String getFdStar() {
        return this.fdStar;
    }

    public void setFdStar(String fdStar) {
        this.fdStar = fdStar;
    }
    private String fdTelephone;

    public String getFdTelephone() {
        return this.fdTelephone;
    }

    public void setFdTelephone(String fdTelephone) {
        this.fdTelephone = fdTelephone;
    }
    private String fdAddress;

    public String getFdAddress() {
        return this.fdAddress;
    }

    public void setFdAddress(String fdAddress) {
        this.fdAddress = fdAddress;
    }
    private String fdOrderDetailStatus;

    public String getFdOrderDetailStatus() {
        return this.fdOrderDetailStatus;
    }

    public void setFdOrderDetailStatus(String fdOrderDetailStatus) {
        this.fdOrderDetailStatus = fdOrderDetailStatus;
    }
    private String fdOrderDetailStatusName;

    public String getFdOrderDetailStatusName() {
        return this.fdOrderDetailStatusName;
    }

    public void setFdOrderDetailStatusName(String fdOrderDetailStatusName) {
        this.fdOrderDetailStatusName = fdOrderDetailStatusName;
    }
    private String fdAuthorizeStatus;

    public String getFdAuthorizeStatus() {
        return this.fdAuthorizeStatus;
    }

    public void setFdAuthorizeStatus(String fdAuthorizeStatus) {
        this.fdAuthorizeStatus = fdAuthorizeStatus;
    }
    /**
     * The date and time fields in this group are plain strings; the form applies no date format
     * and does no ordering check between start, end and cancel times.
     */
    private String fdOrderDate;

    public String getFdOrderDate() {
        return this.fdOrderDate;
    }

    public void setFdOrderDate(String fdOrderDate) {
        this.fdOrderDate = fdOrderDate;
    }
    private String fdStartTime;

    public String getFdStartTime() {
        return this.fdStartTime;
    }

    public void setFdStartTime(String fdStartTime) {
        this.fdStartTime = fdStartTime;
    }
    private String fdEndTime;

    public String getFdEndTime() {
        return this.fdEndTime;
    }

    public void setFdEndTime(String fdEndTime) {
        this.fdEndTime = fdEndTime;
    }
    private String fdLastCancelTime;

    public String getFdLastCancelTime() {
        return this.fdLastCancelTime;
    }

    public void setFdLastCancelTime(String fdLastCancelTime) {
        this.fdLastCancelTime = fdLastCancelTime;
    }
    private String fdCancelTime;

    public String getFdCancelTime() {
        return this.fdCancelTime;
    }

    public void setFdCancelTime(String fdCancelTime) {
        this.fdCancelTime = fdCancelTime;
    }
    private String fdFundAccount;

    public String getFdFundAccount() {
        return this.fdFundAccount;
    }

    public void setFdFundAccount(String fdFundAccount) {
        this.fdFundAccount = fdFundAccount;
    }
    private String fdSubAccount;

    public String getFdSubAccount() {
        return this.fdSubAccount;
    }

    public void setFdSubAccount(String fdSubAccount) {
        this.fdSubAccount = fdSubAccount;
    }
    private String fdPayType;

    public String getFdPayType() {
        return this.fdPayType;
    }

    public void setFdPayType(String fdPayType) {
        this.fdPayType = fdPayType;
    }
    private String fdBalanceType;

    public String getFdBalanceType() {
        return this.fdBalanceType;
    }

    public void setFdBalanceType(String fdBalanceType) {
        this.fdBalanceType = fdBalanceType;
    }
    private String fdCorpPayType;

    public String getFdCorpPayType() {
        return this.fdCorpPayType;
    }

    public void setFdCorpPayType(String fdCorpPayType) {
        this.fdCorpPayType = fdCorpPayType;
    }
    private String fdProvinceEnName;

    public String getFdProvinceEnName() {
        return this.fdProvinceEnName;
    }

    public void setFdProvinceEnName(String fdProvinceEnName) {
        this.fdProvinceEnName = fdProvinceEnName;
    }
    private String fdCityId;

    public String getFdCityId() {
        return this.fdCityId;
    }

    public void setFdCityId(String fdCityId) {
        this.fdCityId = fdCityId;
    }
    private String fdCityName;

    public String getFdCityName() {
        return this.fdCityName;
    }

    public void setFdCityName(String fdCityName) {
        this.fdCityName = fdCityName;
    }
    private String fdCityEnName;

    public String getFdCityEnName() {
        return this.fdCityEnName;
    }

    public void setFdCityEnName(String fdCityEnName) {
        this.fdCityEnName = fdCityEnName;
    }
    private String fdClientName;

    public String getFdClientName() {
        return this.fdClientName;
    }

    public void setFdClientName(String fdClientName) {
        this.fdClientName = fdClientName;
    }
    private String fdContactEmail;

    public String getFdContactEmail() {
        return this.fdContactEmail;
    }

    public void setFdContactEmail(String fdContactEmail) {
        this.fdContactEmail = fdContactEmail;
    }
    private String fdContactName;

    public String getFdContactName() {
        return this.fdContactName;
    }

    public void setFdContactName(String fdContactName) {
        this.fdContactName = fdContactName;
    }
    private String fdContactTel;

    public String getFdContactTel() {
        return this.fdContactTel;
    }

    public void setFdContactTel(String fdContactTel) {
        this.fdContactTel = fdContactTel;
    }
    /**
     * Six cost-center slots with the same pattern; each is independent, and reset clears all six.
     */
    private String fdCostCenter;

    public String getFdCostCenter() {
        return this.fdCostCenter;
    }

    public void setFdCostCenter(String fdCostCenter) {
        this.fdCostCenter = fdCostCenter;
    }
    private String fdCostCenter2;

    public String getFdCostCenter2() {
        return this.fdCostCenter2;
    }

    public void setFdCostCenter2(String fdCostCenter2) {
        this.fdCostCenter2 = fdCostCenter2;
    }
    private String fdCostCenter3;

    public String getFdCostCenter3() {
        return this.fdCostCenter3;
    }

    public void setFdCostCenter3(String fdCostCenter3) {
        this.fdCostCenter3 = fdCostCenter3;
    }
    private String fdCostCenter4;

    public String getFdCostCenter4() {
        return this.fdCostCenter4;
    }

    public void setFdCostCenter4(String fdCostCenter4) {
        this.fdCostCenter4 = fdCostCenter4;
    }
    private String fdCostCenter5;

    public String getFdCostCenter5() {
        return this.fdCostCenter5;
    }

    public void setFdCostCenter5(String fdCostCenter5) {
        this.fdCostCenter5 = fdCostCenter5;
    }
    private String fdCostCenter6;

    public String getFdCostCenter6() {
        return this.fdCostCenter6;
    }

    public void setFdCostCenter6(String fdCostCenter6) {
        this.fdCostCenter6 = fdCostCenter6;
    }
    /**
     * The field, getter and setter all use this exact spelling, so any page or mapping that refers
     * to the property must use the same name.
     */
    private String fdJuourneyReason;

    public String getFdJuourneyReason() {
        return this.fdJuourneyReason;
    }

    public void setFdJuourneyReason(String fdJuourneyReason) {
        this.fdJuourneyReason = fdJuourneyReason;
    }
    private String fdProject;

    public String getFdProject() {
        return this.fdProject;
    }

    public void setFdProject(String fdProject) {
        this.fdProject = fdProject;
    }
    private String fdDefineflag;

    public String getFdDefineflag() {
        return this.fdDefineflag;
    }

    public void setFdDefineflag(String fdDefineflag) {
        this.fdDefineflag = fdDefineflag;
    }
    private String fdDefineflag2;

    public String getFdDefineflag2() {
        return this.fdDefineflag2;
    }

    public void setFdDefineflag2(String fdDefineflag2) {
        this.fdDefineflag2 = fdDefineflag2;
    }
    /**
     * Four confirm-person slots (primary, second and two Cc variants), each a separate string that
     * reset clears.
     */
    private String fdConfirmPerson;

    public String getFdConfirmPerson() {
        return this.fdConfirmPerson;
    }

    public void setFdConfirmPerson(String fdConfirmPerson) {
        this.fdConfirmPerson = fdConfirmPerson;
    }
    private String fdConfirmPerson2;

    public String getFdConfirmPerson2() {
        return this.fdConfirmPerson2;
    }

    public void setFdConfirmPerson2(String fdConfirmPerson2) {
        this.fdConfirmPerson2 = fdConfirmPerson2;
    }
    private String fdConfirmPersonCc;

    public String getFdConfirmPersonCc() {
        return this.fdConfirmPersonCc;
    }

    public void setFdConfirmPersonCc(String fdConfirmPersonCc) {
        this.fdConfirmPersonCc = fdConfirmPersonCc;
    }
    private String fdConfirmPersonCc2;

    public String getFdConfirmPersonCc2() {
        return this.fdConfirmPersonCc2;
    }

    public void setFdConfirmPersonCc2(String fdConfirmPersonCc2) {
        this.fdConfirmPersonCc2 = fdConfirmPersonCc2;
    }
    /**
     * The three RC groups (low price, agreement, min price) each pair a value with a "W" variant,
     * and the first two also carry an info string; none of them are linked by code here.
     */
    private String fdLowPriceRc;

    public String getFdLowPriceRc() {
        return this.fdLowPriceRc;
    }

    public void setFdLowPriceRc(String fdLowPriceRc) {
        this.fdLowPriceRc = fdLowPriceRc;
    }
    private String fdLowPriceRcW;

    public String getFdLowPriceRcW() {
        return this.fdLowPriceRcW;
    }

    public void setFdLowPriceRcW(String fdLowPriceRcW) {
        this.fdLowPriceRcW = fdLowPriceRcW;
    }
    private String fdLowPriceRcInfo;

    public String getFdLowPriceRcInfo() {
        return this.fdLowPriceRcInfo;
    }

    public void setFdLowPriceRcInfo(String fdLowPriceRcInfo) {
        this.fdLowPriceRcInfo = fdLowPriceRcInfo;
    }
    private String fdAgreementRc;

    public String getFdAgreementRc() {
        return this.fdAgreementRc;
    }

    public void setFdAgreementRc(String fdAgreementRc) {
        this.fdAgreementRc = fdAgreementRc;
    }
    private String fdAgreementRcW;

    public String getFdAgreementRcW() {
        return this.fdAgreementRcW;
    }

    public void setFdAgreementRcW(String fdAgreementRcW) {
        this.fdAgreementRcW = fdAgreementRcW;
    }
    private String fdAgreementInfo;

    public String getFdAgreementInfo() {
        return this.fdAgreementInfo;
    }

    public void setFdAgreementInfo(String fdAgreementInfo) {
        this.fdAgreementInfo = fdAgreementInfo;
    }
    private String fdMinPriceRc;

    public String getFdMinPriceRc() {
        return this.fdMinPriceRc;
    }

    public void setFdMinPriceRc(String fdMinPriceRc) {
        this.fdMinPriceRc = fdMinPriceRc;
    }
    private String fdMinPriceRcW;

    public String getFdMinPriceRcW() {
        return this.fdMinPriceRcW;
    }

    public void setFdMinPriceRcW(String fdMinPriceRcW) {
        this.fdMinPriceRcW = fdMinPriceRcW;
    }
    private String fdRoomName;

    public String getFdRoomName() {
        return this.fdRoomName;
    }

    public void setFdRoomName(String fdRoomName) {
        this.fdRoomName = fdRoomName;
    }
    private String fdRoomQuantity;

    public String getFdRoomQuantity() {
        return this.fdRoomQuantity;
    }

    public void setFdRoomQuantity(String fdRoomQuantity) {
        this.fdRoomQuantity = fdRoomQuantity;
    }
    private String fdRoomDays;

    public String getFdRoomDays() {
        return this.fdRoomDays;
    }

    public void setFdRoomDays(String fdRoomDays) {
        this.fdRoomDays = fdRoomDays;
    }
    private String fdDomestic;

    public String getFdDomestic() {
        return this.fdDomestic;
    }

    public void setFdDomestic(String fdDomestic) {
        this.fdDomestic = fdDomestic;
    }
    private String fdIsHasSpecialInvoice;

    public String getFdIsHasSpecialInvoice() {
        return this.fdIsHasSpecialInvoice;
    }

    public void setFdIsHasSpecialInvoice(String fdIsHasSpecialInvoice) {
        this.fdIsHasSpecialInvoice = fdIsHasSpecialInvoice;
    }
    /**
     * The six coordinate fields are stored as text exactly as given, with no numeric check or
     * range check on latitude or longitude.
     */
    private String fdGdlat;

    public String getFdGdlat() {
        return this.fdGdlat;
    }

    public void setFdGdlat(String fdGdlat) {
        this.fdGdlat = fdGdlat;
    }
    private String fdGdlon;

    public String getFdGdlon() {
        return this.fdGdlon;
    }

    public void setFdGdlon(String fdGdlon) {
        this.fdGdlon = fdGdlon;
    }
    private String fdGlat;

    public String getFdGlat() {
        return this.fdGlat;
    }

    public void setFdGlat(String fdGlat) {
        this.fdGlat = fdGlat;
    }
    private String fdGlon;

    public String getFdGlon() {
        return this.fdGlon;
    }

    public void setFdGlon(String fdGlon) {
        this.fdGlon = fdGlon;
    }
    private String fdLat;

    public String getFdLat() {
        return this.fdLat;
    }

    public void setFdLat(String fdLat) {
        this.fdLat = fdLat;
    }
    private String fdLon;

    public String getFdLon() {
        return this.fdLon;
    }

    public void setFdLon(String fdLon) {
        this.fdLon = fdLon;
    }
    private String fdIsAutoAmadeus;

    public String getFdIsAutoAmadeus() {
        return this.fdIsAutoAmadeus;
    }

    public void setFdIsAutoAmadeus(String fdIsAutoAmadeus) {
        this.fdIsAutoAmadeus = fdIsAutoAmadeus;
    }
    private String fdIsHandAmadeus;

    public String getFdIsHandAmadeus() {
        return this.fdIsHandAmadeus;
    }

    public void setFdIsHandAmadeus(String fdIsHandAmadeus) {
        this.fdIsHandAmadeus = fdIsHandAmadeus;
    }
    private String fdConfirmType;

    public String getFdConfirmType() {
        return this.fdConfirmType;
    }

    public void setFdConfirmType(String fdConfirmType) {
        this.fdConfirmType = fdConfirmType;
    }
    /**
     * Spelled differently from fdConfirmType just above; the property name used by pages and
     * mappings must match this spelling exactly.
     */
    private String fdConfrimType2;

    public String getFdConfrimType2() {
        return this.fdConfrimType2;
    }

    public void setFdConfrimType2(String fdConfrimType2) {
        this.fdConfrimType2 = fdConfrimType2;
    }
    private String fdServerFrom;

    public String getFdServerFrom() {
        return this.fdServerFrom;
    }

    public void setFdServerFrom(String fdServerFrom) {
        this.fdServerFrom = fdServerFrom;
    }
    private String fdStarLicence;

    public String getFdStarLicence() {
        return this.fdStarLicence;
    }

    public void setFdStarLicence(String fdStarLicence) {
        this.fdStarLicence = fdStarLicence;
    }

    private String fdCustomerEval;

    public String getFdCustomerEval() {
        return this.fdCustomerEval;
    }

    public void setFdCustomerEval(String fdCustomerEval) {
        this.fdCustomerEval = fdCustomerEval;
    }
    /**
     * Amount, currency and exchange values for the custom-pay and settlement groups are kept as
     * separate strings; the form does not compute one from the others.
     */
    private String fdCustomPayAmount;

    public String getFdCustomPayAmount() {
        return this.fdCustomPayAmount;
    }

    public void setFdCustomPayAmount(String fdCustomPayAmount) {
        this.fdCustomPayAmount = fdCustomPayAmount;
    }
    private String fdCustomPayCurrency;

    public String getFdCustomPayCurrency() {
        return this.fdCustomPayCurrency;
    }

    public void setFdCustomPayCurrency(String fdCustomPayCurrency) {
        this.fdCustomPayCurrency = fdCustomPayCurrency;
    }
    private String fdCustomPayExchange;

    public String getFdCustomPayExchange() {
        return this.fdCustomPayExchange;
    }

    public void setFdCustomPayExchange(String fdCustomPayExchange) {
        this.fdCustomPayExchange = fdCustomPayExchange;
    }
    private String fdSettlementAmount;

    public String getFdSettlementAmount() {
        return this.fdSettlementAmount;
    }

    public void setFdSettlementAmount(String fdSettlementAmount) {
        this.fdSettlementAmount = fdSettlementAmount;
    }
    private String fdSettlementCurrency;

    public String getFdSettlementCurrency() {
        return this.fdSettlementCurrency;
    }

    public void setFdSettlementCurrency(String fdSettlementCurrency) {
        this.fdSettlementCurrency = fdSettlementCurrency;
    }
    private String fdSettlementExchange;

    public String getFdSettlementExchange() {
        return this.fdSettlementExchange;
    }

    public void setFdSettlementExchange(String fdSettlementExchange) {
        this.fdSettlementExchange = fdSettlementExchange;
    }
    /**
     * A flag held as text; no parsing to boolean takes place in this class, so what counts as true
     * is up to whoever reads it.
     */
    private String fdIsMixPayment;

    public String getFdIsMixPayment() {
        return this.fdIsMixPayment;
    }

    public void setFdIsMixPayment(String fdIsMixPayment) {
        this.fdIsMixPayment = fdIsMixPayment;
    }
    private String fdSettlementAccntAmt;

    public String getFdSettlementAccntAmt() {
        return this.fdSettlementAccntAmt;
    }

    public void setFdSettlementAccntAmt(String fdSettlementAccntAmt) {
        this.fdSettlementAccntAmt = fdSettlementAccntAmt;
    }
    private String fdSettlementPersonAmt;

    public String getFdSettlementPersonAmt() {
        return this.fdSettlementPersonAmt;
    }

    public void setFdSettlementPersonAmt(String fdSettlementPersonAmt) {
        this.fdSettlementPersonAmt = fdSettlementPersonAmt;
    }
    private String fdCouponAmount;

    public String getFdCouponAmount() {
        return this.fdCouponAmount;
    }

    public void setFdCouponAmount(String fdCouponAmount) {
        this.fdCouponAmount = fdCouponAmount;
    }
    private String fdAddedFees;

    public String getFdAddedFees() {
        return this.fdAddedFees;
    }

    public void setFdAddedFees(String fdAddedFees) {
        this.fdAddedFees = fdAddedFees;
    }
    private String fdTmcPriceType;

    public String getFdTmcPriceType() {
        return this.fdTmcPriceType;
    }

    public void setFdTmcPriceType(String fdTmcPriceType) {
        this.fdTmcPriceType = fdTmcPriceType;
    }
    private String fdLadderDeductAmount;

    /**
     * The setter for this field is not next to the getter; it sits further down, after the
     * fdMealType accessors.
     */
    public String getFdLadderDeductAmount() {
        return this.fdLadderDeductAmount;
    }

    /**
     * 携程平台订单号
     */
    private String fdPlatformOrderId;

    public String getFdPlatformOrderId() {
        return this.fdPlatformOrderId;
    }

    public void setFdPlatformOrderId(String fdPlatformOrderId) {
        this.fdPlatformOrderId = fdPlatformOrderId;
    }

    /**
     * 房间类型
     */
    private String fdRoomType;

    public String getFdRoomType() {
        return this.fdRoomType;
    }

    public void setFdRoomType(String fdRoomType) {
        this.fdRoomType = fdRoomType;
    }

    /**
     * 早餐类型
     */
    private String fdMealType;

    public String getFdMealType() {
        return this.fdMealType;
    }

    public void setFdMealType(String fdMealType) {
        this.fdMealType = fdMealType;
    }

    /**
     * Setter for fdLadderDeductAmount; its field and getter appear above, before
     * fdPlatformOrderId.
     */
    public void setFdLadderDeductAmount(String fdLadderDeductAmount) {
        this.fdLadderDeductAmount = fdLadderDeductAmount;
    }
    /**
     * Starts as a non-null list built with the client sub-form class, and reset swaps in a fresh
     * list of the same kind. The setter accepts whatever list it is given, null included. The list
     * is wired to the "fdClientInfo" model property by the converter registered in
     * getToModelPropertyMap.
     */
    private AutoArrayList fdClientInfo_Form = new AutoArrayList(FsscCtripOrderHotelClientForm.class);

    public AutoArrayList getFdClientInfo_Form() {
        return fdClientInfo_Form;
    }

    public void setFdClientInfo_Form(AutoArrayList fdClientInfo_Form) {
        this.fdClientInfo_Form = fdClientInfo_Form;
    }
    /**
     * Starts as "0" on a new instance, but reset sets it to null. Code that reads it right after
     * construction and right after reset will therefore see different values until the request
     * supplies one. Its property name is passed to the client-list converter.
     */
    private String fdClientInfo_Flag = "0";

    public String getFdClientInfo_Flag() {
        return fdClientInfo_Flag;
    }

    public void setFdClientInfo_Flag(String fdClientInfo_Flag) {
        this.fdClientInfo_Flag = fdClientInfo_Flag;
    }
    /**
     * The room counterpart of fdClientInfo_Form: built with the room sub-form class, recreated by
     * reset, and mapped to the "fdRoomInfo" model property through its own converter.
     */
    private AutoArrayList fdRoomInfo_Form = new AutoArrayList(FsscCtripOrderHotelRoomForm.class);

    public AutoArrayList getFdRoomInfo_Form() {
        return fdRoomInfo_Form;
    }

    public void setFdRoomInfo_Form(AutoArrayList fdRoomInfo_Form) {
        this.fdRoomInfo_Form = fdRoomInfo_Form;
    }
    /**
     * Same lifecycle as fdClientInfo_Flag: "0" on construction and null after reset. Its name is
     * the third argument of the room-list converter.
     */
    private String fdRoomInfo_Flag = "0";

    public String getFdRoomInfo_Flag() {
        return fdRoomInfo_Flag;
    }

    public void setFdRoomInfo_Flag(String fdRoomInfo_Flag) {
        this.fdRoomInfo_Flag = fdRoomInfo_Flag;
    }
    /**
     * Names the persistent class this form converts to and from.
     */
    public Class<FsscCtripOrderHotelInfo> getModelClass() {
        return FsscCtripOrderHotelInfo.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // A null check with no lock. If two threads reach it before either assigns, each builds
        // its own map with identical entries and the second assignment replaces the first.
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            // The parent's entries go in first, so the two puts below replace any parent entry
            // that uses the same key.
            map.putAll(super.getToModelPropertyMap());
            // Each converter is given the model list property name, the string "docMain", and the
            // name of the matching flag field. The key is the form's list property, so the
            // converter applies only when that property is converted.
            map.put("fdClientInfo_Form", new FormConvertor_FormListToModelList("fdClientInfo", "docMain", "fdClientInfo_Flag"));
            map.put("fdRoomInfo_Form", new FormConvertor_FormListToModelList("fdRoomInfo", "docMain", "fdRoomInfo_Flag"));
            // Assigned only after the map is fully filled, so a thread that reads the volatile
            // field never sees it half built.
            toModelPropertyMap = map;
        }
        return toModelPropertyMap;
    }

    /**
     * Map of attachment detail forms, built with AttachmentDetailsForm as its value class. It has
     * no setter; reset is the only place that replaces it.
     */
    private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

    public AutoHashMap getAttachmentForms() {
        return attachmentForms;
    }

    /**
     * Returns the form to its blank state so a reused instance keeps no values from an earlier
     * request. Every field declared in this class is handled here, so a new field needs its own
     * line in this method as well as its accessors.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // A new map rather than a cleared one, so any reference taken from an earlier
        // getAttachmentForms call keeps the old entries and is no longer the form's map.
        attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
        fdOrderId = null;
        fdJourneyNo = null;
        fdTripId = null;
        fdUid = null;
        fdEmployeeId = null;
        fdEmployeeName = null;
        fdAmountRMB = null;
        fdPostAmount = null;
        fdHotelType = null;
        fdHotelName = null;
        fdHotelEnName = null;
        fdStar = null;
        fdTelephone = null;
        fdAddress = null;
        fdOrderDetailStatus = null;
        fdOrderDetailStatusName = null;
        fdAuthorizeStatus = null;
        fdOrderDate = null;
        fdStartTime = null;
        fdEndTime = null;
        fdLastCancelTime = null;
        fdCancelTime = null;
        fdFundAccount = null;
        fdSubAccount = null;
        fdPayType = null;
        fdBalanceType = null;
        fdCorpPayType = null;
        fdProvinceEnName = null;
        fdCityId = null;
        fdCityName = null;
        fdCityEnName = null;
        fdClientName = null;
        fdContactEmail = null;
        fdContactName = null;
        fdContactTel = null;
        fdCostCenter = null;
        fdCostCenter2 = null;
        fdCostCenter3 = null;
        fdCostCenter4 = null;
        fdCostCenter5 = null;
        fdCostCenter6 = null;
        fdJuourneyReason = null;
        fdProject = null;
        fdDefineflag = null;
        fdDefineflag2 = null;
        fdConfirmPerson = null;
        fdConfirmPerson2 = null;
        fdConfirmPersonCc = null;
        fdConfirmPersonCc2 = null;
        fdLowPriceRc = null;
        fdLowPriceRcW = null;
        fdLowPriceRcInfo = null;
        fdAgreementRc = null;
        fdAgreementRcW = null;
        fdAgreementInfo = null;
        fdMinPriceRc = null;
        fdMinPriceRcW = null;
        fdRoomName = null;
        fdRoomQuantity = null;
        fdRoomDays = null;
        fdDomestic = null;
        fdIsHasSpecialInvoice = null;
        fdGdlat = null;
        fdGdlon = null;
        fdGlat = null;
        fdGlon = null;
        fdLat = null;
        fdLon = null;
        fdIsAutoAmadeus = null;
        fdIsHandAmadeus = null;
        fdConfirmType = null;
        fdConfrimType2 = null;
        fdServerFrom = null;
        fdStarLicence = null;
        fdCustomerEval = null;
        fdCustomPayAmount = null;
        fdCustomPayCurrency = null;
        fdCustomPayExchange = null;
        fdSettlementAmount = null;
        fdSettlementCurrency = null;
        fdSettlementExchange = null;
        fdIsMixPayment = null;
        fdSettlementAccntAmt = null;
        fdSettlementPersonAmt = null;
        fdCouponAmount = null;
        fdAddedFees = null;
        fdTmcPriceType = null;
        fdLadderDeductAmount = null;
        fdPlatformOrderId = null;
        fdRoomType = null;
        // Clears the last scalar field before the child lists are handled.
        fdMealType = null;
        // Same element class as the field initializer, written with the fully qualified name; a
        // new list, so earlier rows are dropped rather than kept.
        fdClientInfo_Form = new AutoArrayList(com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderHotelClientForm.class);
        // Set to null here, not to the "0" the field initializer uses.
        fdClientInfo_Flag = null;
        fdRoomInfo_Form = new AutoArrayList(com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderHotelRoomForm.class);
        // Set to null here, matching fdClientInfo_Flag after reset rather than the field's initial
        // "0".
        fdRoomInfo_Flag = null;
        // Called last, after this class's own fields are cleared, so any work the parent's reset
        // does runs on a form whose own fields are already blank.
        super.reset(mapping, request);
    }
}
