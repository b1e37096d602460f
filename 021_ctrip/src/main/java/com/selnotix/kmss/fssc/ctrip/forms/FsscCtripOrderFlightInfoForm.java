/*
 * Holds one flight order as text fields for web binding: scalar order, contact, cost-center and
 * department values, plus five child collections (flight entities, passengers, refund info, change
 * info, segment print info). Each child collection is an AutoArrayList of its own detail form and
 * has a companion "_Flag" string. getToModelPropertyMap adds one list convertor per collection on
 * top of the superclass mappings and caches the result in a static field that every instance
 * shares. reset clears all instance state before the form is filled again, and attachment details
 * are kept in a separate map exposed through getAttachmentForms.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderFlightInfo;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * The IAttachmentForm side of this class is served by getAttachmentForms and the attachmentForms
 * field at the end of the class, and the ExtendForm side by reset, getModelClass and
 * getToModelPropertyMap.
 */
public class FsscCtripOrderFlightInfoForm extends ExtendForm implements IAttachmentForm {

    /**
     * The cache is static, so one map is shared by every instance and thread; volatile makes a
     * fully built map visible to other threads once it is assigned.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;

    /**
     * Every scalar field is set to null, and each child list and the attachment map is swapped for
     * a new, empty instance. That way no rows or values from an earlier fill survive into the next
     * one.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // This builds a new map instead of clearing the old one, so any reference to the previous
        // map that is held elsewhere keeps its entries.
        attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
        // Scalar fields go back to null here, which is the same value they have on a new instance,
        // since their declarations carry no initialiser.
        fdUid = null;
        fdRank = null;
        fdConfirmType = null;
        fdConfirmTypeTwo = null;
        fdConfirmPerson = null;
        fdConfirmPersonTwo = null;
        fdConfirmPersonCc = null;
        fdConfirmPersonCcTwo = null;
        fdConfirmPersonName = null;
        fdConfirmPersonNameTwo = null;
        fdConfirmPersonCcName = null;
        fdConfirmPersonCcNameTwo = null;
        fdCostCenterOne = null;
        fdCostCenterTwo = null;
        fdCostCenterThree = null;
        fdCostCenterFour = null;
        fdCostCenterFive = null;
        fdCostCenterSix = null;
        fdJourneyReason = null;
        fdProject = null;
        fdDefineFlag = null;
        fdDefineFlagTwo = null;
        fdEmployeeId = null;
        fdWorkCity = null;
        fdDeptOne = null;
        fdDeptTwo = null;
        fdDeptThree = null;
        fdDeptFour = null;
        fdDeptFive = null;
        fdDeptSix = null;
        fdDeptSeven = null;
        fdDeptEigth = null;
        fdDeptNine = null;
        fdDeptTen = null;
        fdCtripCardNo = null;
        fdName = null;
        fdFlightClass = null;
        fdIsOnline = null;
        fdNickName = null;
        fdJourneyId = null;
        fdPrintTicketTime = null;
        fdOrderDate = null;
        fdPreEmployeeId = null;
        fdRebookOrderId = null;
        fdRankName = null;
        fdRankNameEn = null;
        fdConfirmPersonEid = null;
        fdConfirmPersonEidTwo = null;
        fdOrderStatus = null;
        fdProjectCode = null;
        fdDeliveryInfo = null;
        fdContactPhone = null;
        fdContactMobile = null;
        fdContactName = null;
        fdDeliveryAddress = null;
        fdContactEmail = null;
        fdRelatedOrderId = null;
        fdExpressId = null;
        fdOrderId = null;
        fdPreEmployName = null;
        fdAccountId = null;
        fdSubAccountId = null;
        fdAmount = null;
        fdChangeAmount = null;
        fdRefundAmount = null;
        fdInsuranceFee = null;
        fdCorpPayType = null;
        fdServerFrom = null;
        // Each list is rebuilt with the class of its detail form, which matches the class used in
        // that field's declaration.
        fdFlightEntity_Form = new AutoArrayList(FsscCtripOrderFlightEndtityForm.class);
        // After reset the flags are null, while on a new instance they start as "0". Code that
        // reads a flag should accept both values.
        fdFlightEntity_Flag = null;
        fdPassenger_Form = new AutoArrayList(FsscCtripOrderFlightPassengerForm.class);
        fdPassenger_Flag = null;
        fdRefundInfo_Form = new AutoArrayList(FsscCtripOrderFlightRefundInfoForm.class);
        fdRefundInfo_Flag = null;
        // This assigns the capital-F field directly; the matching bean property is
        // flightChangeInfo_Form, as in the map key further down.
        FlightChangeInfo_Form = new AutoArrayList(FsscCtripOrderFlightChangeForm.class);
        FlightChangeInfo_Flag = null;
        fdSegmentPrintInfo_Form = new AutoArrayList(FsscCtripOrderFlightSegmentForm.class);
        fdSegmentPrintInfo_Flag = null;
        // The superclass reset runs last, after this class has cleared its own fields.
        super.reset(mapping, request);
    }

    /**
     * Names the model class that this form is paired with; the list convertors in
     * getToModelPropertyMap point at properties of that model.
     */
    public Class<FsscCtripOrderFlightInfo> getModelClass() {
        return FsscCtripOrderFlightInfo.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // This lazy check is not synchronized, so concurrent first calls may each build a map.
        // Each build adds the same entries, so whichever assignment lands last gives the same
        // mappings.
        if (FsscCtripOrderFlightInfoForm.toModelPropertyMap == null) {
            // The map is built in a local variable and published only once it is complete, so
            // other threads never see it half filled.
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            // Starts from the superclass mappings and adds one list convertor per child collection
            // on top of them.
            map.putAll(super.getToModelPropertyMap());
            // Each convertor gets three values: the model property that receives the list, the
            // string "docMain", and the name of the form's flag property. For example, the
            // "fdFlightEntity_Form" list goes to model property "fdFlightEntity", and
            // "fdFlightEntity_Flag" is passed with it.
            map.put(
                    "fdFlightEntity_Form", new FormConvertor_FormListToModelList(
                            "fdFlightEntity",
                            "docMain", "fdFlightEntity_Flag"));
            // Passenger rows follow the same pattern: the form list fdPassenger_Form maps to model
            // property fdPassenger, and fdPassenger_Flag is passed as its flag.
            map.put(
                    "fdPassenger_Form", new FormConvertor_FormListToModelList(
                            "fdPassenger",
                            "docMain", "fdPassenger_Flag"));
            // Refund info rows map from fdRefundInfo_Form to model property fdRefundInfo, with
            // fdRefundInfo_Flag as the flag.
            map.put(
                    "fdRefundInfo_Form", new FormConvertor_FormListToModelList(
                            "fdRefundInfo",
                            "docMain", "fdRefundInfo_Flag"));
            // This pair has no "fd" prefix and its fields start with a capital F; the keys are
            // the bean property names of their accessors, which start with a small f.
            map.put(
                    "flightChangeInfo_Form", new FormConvertor_FormListToModelList(
                            "flightChangeInfo",
                            "docMain", "flightChangeInfo_Flag"));
            // Segment print rows map from fdSegmentPrintInfo_Form to model property
            // fdSegmentPrintInfo, with fdSegmentPrintInfo_Flag as the flag.
            map.put(
                    "fdSegmentPrintInfo_Form", new FormConvertor_FormListToModelList(
                            "fdSegmentPrintInfo",
                            "docMain", "fdSegmentPrintInfo_Flag"));
            // The static field is written only after all five list entries are in the map.
            FsscCtripOrderFlightInfoForm.toModelPropertyMap = map;
        }
        // Every caller gets the same shared instance, so changing the returned map changes the
        // mappings for all forms of this class.
        return FsscCtripOrderFlightInfoForm.toModelPropertyMap;
    }

    /**
     * The scalar properties from here on are plain Strings bound by their bean names. The setters
     * store whatever text they get, with no trimming or validation, and null is allowed.
     */
    private String fdUid;

    public String getFdUid() {
        return fdUid;
    }

    public void setFdUid(String fdUid) {
        this.fdUid = fdUid;
    }

    private String fdRank;

    public String getFdRank() {
        return fdRank;
    }

    public void setFdRank(String fdRank) {
        this.fdRank = fdRank;
    }

    private String fdConfirmType;

    public String getFdConfirmType() {
        return fdConfirmType;
    }

    public void setFdConfirmType(String fdConfirmType) {
        this.fdConfirmType = fdConfirmType;
    }

    private String fdConfirmTypeTwo;

    public String getFdConfirmTypeTwo() {
        return fdConfirmTypeTwo;
    }

    public void setFdConfirmTypeTwo(String fdConfirmTypeTwo) {
        this.fdConfirmTypeTwo = fdConfirmTypeTwo;
    }

    /**
     * The confirm-person values come in sets: id, name, Cc, Cc name and Eid, each with a "Two"
     * counterpart. Each field is separate, and nothing here keeps a pair in step.
     */
    private String fdConfirmPerson;

    public String getFdConfirmPerson() {
        return fdConfirmPerson;
    }

    public void setFdConfirmPerson(String fdConfirmPerson) {
        this.fdConfirmPerson = fdConfirmPerson;
    }

    private String fdConfirmPersonTwo;

    public String getFdConfirmPersonTwo() {
        return fdConfirmPersonTwo;
    }

    public void setFdConfirmPersonTwo(String fdConfirmPersonTwo) {
        this.fdConfirmPersonTwo = fdConfirmPersonTwo;
    }

    private String fdConfirmPersonCc;

    public String getFdConfirmPersonCc() {
        return fdConfirmPersonCc;
    }

    public void setFdConfirmPersonCc(String fdConfirmPersonCc) {
        this.fdConfirmPersonCc = fdConfirmPersonCc;
    }

    private String fdConfirmPersonCcTwo;

    public String getFdConfirmPersonCcTwo() {
        return fdConfirmPersonCcTwo;
    }

    public void setFdConfirmPersonCcTwo(String fdConfirmPersonCcTwo) {
        this.fdConfirmPersonCcTwo = fdConfirmPersonCcTwo;
    }

    private String fdConfirmPersonName;

    public String getFdConfirmPersonName() {
        return fdConfirmPersonName;
    }

    public void setFdConfirmPersonName(String fdConfirmPersonName) {
        this.fdConfirmPersonName = fdConfirmPersonName;
    }

    private String fdConfirmPersonNameTwo;

    public String getFdConfirmPersonNameTwo() {
        return fdConfirmPersonNameTwo;
    }

    public void setFdConfirmPersonNameTwo(String fdConfirmPersonNameTwo) {
        this.fdConfirmPersonNameTwo = fdConfirmPersonNameTwo;
    }

    private String fdConfirmPersonCcName;

    public String getFdConfirmPersonCcName() {
        return fdConfirmPersonCcName;
    }

    public void setFdConfirmPersonCcName(String fdConfirmPersonCcName) {
        this.fdConfirmPersonCcName = fdConfirmPersonCcName;
    }

    private String fdConfirmPersonCcNameTwo;

    public String getFdConfirmPersonCcNameTwo() {
        return fdConfirmPersonCcNameTwo;
    }

    public void setFdConfirmPersonCcNameTwo(String fdConfirmPersonCcNameTwo) {
        this.fdConfirmPersonCcNameTwo = fdConfirmPersonCcNameTwo;
    }

    /**
     * There are six cost-center slots, One through Six, and each is an independent text value that
     * reset clears.
     */
    private String fdCostCenterOne;

    public String getFdCostCenterOne() {
        return fdCostCenterOne;
    }

    public void setFdCostCenterOne(String fdCostCenterOne) {
        this.fdCostCenterOne = fdCostCenterOne;
    }

    private String fdCostCenterTwo;

    public String getFdCostCenterTwo() {
        return fdCostCenterTwo;
    }

    public void setFdCostCenterTwo(String fdCostCenterTwo) {
        this.fdCostCenterTwo = fdCostCenterTwo;
    }

    private String fdCostCenterThree;

    public String getFdCostCenterThree() {
        return fdCostCenterThree;
    }

    public void setFdCostCenterThree(String fdCostCenterThree) {
        this.fdCostCenterThree = fdCostCenterThree;
    }

    private String fdCostCenterFour;

    public String getFdCostCenterFour() {
        return fdCostCenterFour;
    }

    public void setFdCostCenterFour(String fdCostCenterFour) {
        this.fdCostCenterFour = fdCostCenterFour;
    }

    private String fdCostCenterFive;

    public String getFdCostCenterFive() {
        return fdCostCenterFive;
    }

    public void setFdCostCenterFive(String fdCostCenterFive) {
        this.fdCostCenterFive = fdCostCenterFive;
    }

    private String fdCostCenterSix;

    public String getFdCostCenterSix() {
        return fdCostCenterSix;
    }

    public void setFdCostCenterSix(String fdCostCenterSix) {
        this.fdCostCenterSix = fdCostCenterSix;
    }

    /**
     * The journey reason, project and the two define-flag values are free text here; nothing in
     * this form restricts them to a set of values.
     */
    private String fdJourneyReason;

    public String getFdJourneyReason() {
        return fdJourneyReason;
    }

    public void setFdJourneyReason(String fdJourneyReason) {
        this.fdJourneyReason = fdJourneyReason;
    }

    private String fdProject;

    public String getFdProject() {
        return fdProject;
    }

    public void setFdProject(String fdProject) {
        this.fdProject = fdProject;
    }

    private String fdDefineFlag;

    public String getFdDefineFlag() {
        return fdDefineFlag;
    }

    public void setFdDefineFlag(String fdDefineFlag) {
        this.fdDefineFlag = fdDefineFlag;
    }

    private String fdDefineFlagTwo;

    public String getFdDefineFlagTwo() {
        return fdDefineFlagTwo;
    }

    public void setFdDefineFlagTwo(String fdDefineFlagTwo) {
        this.fdDefineFlagTwo = fdDefineFlagTwo;
    }

    private String fdEmployeeId;

    public String getFdEmployeeId() {
        return fdEmployeeId;
    }

    public void setFdEmployeeId(String fdEmployeeId) {
        this.fdEmployeeId = fdEmployeeId;
    }

    private String fdWorkCity;

    public String getFdWorkCity() {
        return fdWorkCity;
    }

    public void setFdWorkCity(String fdWorkCity) {
        this.fdWorkCity = fdWorkCity;
    }

    /**
     * There are ten department slots, One through Ten. Their property names follow the accessor
     * names exactly, including fdDeptEigth, so request parameters must use those same names.
     */
    private String fdDeptOne;

    public String getFdDeptOne() {
        return fdDeptOne;
    }

    public void setFdDeptOne(String fdDeptOne) {
        this.fdDeptOne = fdDeptOne;
    }

    private String fdDeptTwo;

    public String getFdDeptTwo() {
        return fdDeptTwo;
    }

    public void setFdDeptTwo(String fdDeptTwo) {
        this.fdDeptTwo = fdDeptTwo;
    }

    private String fdDeptThree;

    public String getFdDeptThree() {
        return fdDeptThree;
    }

    public void setFdDeptThree(String fdDeptThree) {
        this.fdDeptThree = fdDeptThree;
    }

    private String fdDeptFour;

    public String getFdDeptFour() {
        return fdDeptFour;
    }

    public void setFdDeptFour(String fdDeptFour) {
        this.fdDeptFour = fdDeptFour;
    }

    private String fdDeptFive;

    public String getFdDeptFive() {
        return fdDeptFive;
    }

    public void setFdDeptFive(String fdDeptFive) {
        this.fdDeptFive = fdDeptFive;
    }

    private String fdDeptSix;

    public String getFdDeptSix() {
        return fdDeptSix;
    }

    public void setFdDeptSix(String fdDeptSix) {
        this.fdDeptSix = fdDeptSix;
    }

    private String fdDeptSeven;

    public String getFdDeptSeven() {
        return fdDeptSeven;
    }

    public void setFdDeptSeven(String fdDeptSeven) {
        this.fdDeptSeven = fdDeptSeven;
    }

    private String fdDeptEigth;

    public String getFdDeptEigth() {
        return fdDeptEigth;
    }

    public void setFdDeptEigth(String fdDeptEigth) {
        this.fdDeptEigth = fdDeptEigth;
    }

    private String fdDeptNine;

    public String getFdDeptNine() {
        return fdDeptNine;
    }

    public void setFdDeptNine(String fdDeptNine) {
        this.fdDeptNine = fdDeptNine;
    }

    private String fdDeptTen;

    public String getFdDeptTen() {
        return fdDeptTen;
    }

    public void setFdDeptTen(String fdDeptTen) {
        this.fdDeptTen = fdDeptTen;
    }

    /**
     * Card number, name, flight class and online marker are stored as text; fdIsOnline is a
     * String, not a boolean, so its values are whatever text is submitted.
     */
    private String fdCtripCardNo;

    public String getFdCtripCardNo() {
        return fdCtripCardNo;
    }

    public void setFdCtripCardNo(String fdCtripCardNo) {
        this.fdCtripCardNo = fdCtripCardNo;
    }

    private String fdName;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    private String fdFlightClass;

    public String getFdFlightClass() {
        return fdFlightClass;
    }

    public void setFdFlightClass(String fdFlightClass) {
        this.fdFlightClass = fdFlightClass;
    }

    private String fdIsOnline;

    public String getFdIsOnline() {
        return fdIsOnline;
    }

    public void setFdIsOnline(String fdIsOnline) {
        this.fdIsOnline = fdIsOnline;
    }

    private String fdNickName;

    public String getFdNickName() {
        return fdNickName;
    }

    public void setFdNickName(String fdNickName) {
        this.fdNickName = fdNickName;
    }

    private String fdJourneyId;

    public String getFdJourneyId() {
        return fdJourneyId;
    }

    public void setFdJourneyId(String fdJourneyId) {
        this.fdJourneyId = fdJourneyId;
    }

    /**
     * Times and dates are stored as raw text; this form does no parsing, so any format the request
     * sends is kept as is.
     */
    private String fdPrintTicketTime;

    public String getFdPrintTicketTime() {
        return fdPrintTicketTime;
    }

    public void setFdPrintTicketTime(String fdPrintTicketTime) {
        this.fdPrintTicketTime = fdPrintTicketTime;
    }

    private String fdOrderDate;

    public String getFdOrderDate() {
        return fdOrderDate;
    }

    public void setFdOrderDate(String fdOrderDate) {
        this.fdOrderDate = fdOrderDate;
    }

    private String fdPreEmployeeId;

    public String getFdPreEmployeeId() {
        return fdPreEmployeeId;
    }

    public void setFdPreEmployeeId(String fdPreEmployeeId) {
        this.fdPreEmployeeId = fdPreEmployeeId;
    }

    private String fdRebookOrderId;

    public String getFdRebookOrderId() {
        return fdRebookOrderId;
    }

    public void setFdRebookOrderId(String fdRebookOrderId) {
        this.fdRebookOrderId = fdRebookOrderId;
    }

    private String fdRankName;

    public String getFdRankName() {
        return fdRankName;
    }

    public void setFdRankName(String fdRankName) {
        this.fdRankName = fdRankName;
    }

    private String fdRankNameEn;

    public String getFdRankNameEn() {
        return fdRankNameEn;
    }

    public void setFdRankNameEn(String fdRankNameEn) {
        this.fdRankNameEn = fdRankNameEn;
    }

    private String fdConfirmPersonEid;

    public String getFdConfirmPersonEid() {
        return fdConfirmPersonEid;
    }

    public void setFdConfirmPersonEid(String fdConfirmPersonEid) {
        this.fdConfirmPersonEid = fdConfirmPersonEid;
    }

    private String fdConfirmPersonEidTwo;

    public String getFdConfirmPersonEidTwo() {
        return fdConfirmPersonEidTwo;
    }

    public void setFdConfirmPersonEidTwo(String fdConfirmPersonEidTwo) {
        this.fdConfirmPersonEidTwo = fdConfirmPersonEidTwo;
    }

    /**
     * Order status is free text here, and this class does not check it against a list of states.
     */
    private String fdOrderStatus;

    public String getFdOrderStatus() {
        return fdOrderStatus;
    }

    public void setFdOrderStatus(String fdOrderStatus) {
        this.fdOrderStatus = fdOrderStatus;
    }

    private String fdProjectCode;

    public String getFdProjectCode() {
        return fdProjectCode;
    }

    public void setFdProjectCode(String fdProjectCode) {
        this.fdProjectCode = fdProjectCode;
    }

    /**
     * The delivery and contact values are plain strings; nothing in this class checks that a phone
     * number or email address is well formed.
     */
    private String fdDeliveryInfo;

    public String getFdDeliveryInfo() {
        return fdDeliveryInfo;
    }

    public void setFdDeliveryInfo(String fdDeliveryInfo) {
        this.fdDeliveryInfo = fdDeliveryInfo;
    }

    private String fdContactPhone;

    public String getFdContactPhone() {
        return fdContactPhone;
    }

    public void setFdContactPhone(String fdContactPhone) {
        this.fdContactPhone = fdContactPhone;
    }

    private String fdContactMobile;

    public String getFdContactMobile() {
        return fdContactMobile;
    }

    public void setFdContactMobile(String fdContactMobile) {
        this.fdContactMobile = fdContactMobile;
    }

    private String fdContactName;

    public String getFdContactName() {
        return fdContactName;
    }

    public void setFdContactName(String fdContactName) {
        this.fdContactName = fdContactName;
    }

    private String fdDeliveryAddress;

    public String getFdDeliveryAddress() {
        return fdDeliveryAddress;
    }

    public void setFdDeliveryAddress(String fdDeliveryAddress) {
        this.fdDeliveryAddress = fdDeliveryAddress;
    }

    private String fdContactEmail;

    public String getFdContactEmail() {
        return fdContactEmail;
    }

    public void setFdContactEmail(String fdContactEmail) {
        this.fdContactEmail = fdContactEmail;
    }

    /**
     * The related, express and order ids, and the account and sub-account ids, are kept as
     * strings, so leading zeros or non-numeric characters are kept.
     */
    private String fdRelatedOrderId;

    public String getFdRelatedOrderId() {
        return fdRelatedOrderId;
    }

    public void setFdRelatedOrderId(String fdRelatedOrderId) {
        this.fdRelatedOrderId = fdRelatedOrderId;
    }

    private String fdExpressId;

    public String getFdExpressId() {
        return fdExpressId;
    }

    public void setFdExpressId(String fdExpressId) {
        this.fdExpressId = fdExpressId;
    }

    private String fdOrderId;

    public String getFdOrderId() {
        return fdOrderId;
    }

    public void setFdOrderId(String fdOrderId) {
        this.fdOrderId = fdOrderId;
    }

    private String fdPreEmployName;

    public String getFdPreEmployName() {
        return fdPreEmployName;
    }

    public void setFdPreEmployName(String fdPreEmployName) {
        this.fdPreEmployName = fdPreEmployName;
    }

    private String fdAccountId;

    public String getFdAccountId() {
        return fdAccountId;
    }

    public void setFdAccountId(String fdAccountId) {
        this.fdAccountId = fdAccountId;
    }

    private String fdSubAccountId;

    public String getFdSubAccountId() {
        return fdSubAccountId;
    }

    public void setFdSubAccountId(String fdSubAccountId) {
        this.fdSubAccountId = fdSubAccountId;
    }

    /**
     * Amounts and fees are stored as text, so empty strings or malformed numbers pass through the
     * setters unchanged.
     */
    private String fdAmount;

    public String getFdAmount() {
        return fdAmount;
    }

    public void setFdAmount(String fdAmount) {
        this.fdAmount = fdAmount;
    }

    private String fdChangeAmount;

    public String getFdChangeAmount() {
        return fdChangeAmount;
    }

    public void setFdChangeAmount(String fdChangeAmount) {
        this.fdChangeAmount = fdChangeAmount;
    }

    private String fdRefundAmount;

    public String getFdRefundAmount() {
        return fdRefundAmount;
    }

    public void setFdRefundAmount(String fdRefundAmount) {
        this.fdRefundAmount = fdRefundAmount;
    }

    private String fdInsuranceFee;

    public String getFdInsuranceFee() {
        return fdInsuranceFee;
    }

    public void setFdInsuranceFee(String fdInsuranceFee) {
        this.fdInsuranceFee = fdInsuranceFee;
    }

    /**
     * The pay type and server source values are plain text with no fixed set of allowed values in
     * this form.
     */
    private String fdCorpPayType;

    public String getFdCorpPayType() {
        return fdCorpPayType;
    }

    public void setFdCorpPayType(String fdCorpPayType) {
        this.fdCorpPayType = fdCorpPayType;
    }

    private String fdServerFrom;

    public String getFdServerFrom() {
        return fdServerFrom;
    }

    public void setFdServerFrom(String fdServerFrom) {
        this.fdServerFrom = fdServerFrom;
    }

    /**
     * Each child list is created when the instance is built and again by reset, so the getter
     * returns a non-null list unless a setter has put in null.
     */
    private AutoArrayList fdFlightEntity_Form = new AutoArrayList(FsscCtripOrderFlightEndtityForm.class);

    public AutoArrayList getFdFlightEntity_Form() {
        return fdFlightEntity_Form;
    }

    /**
     * The setter replaces the whole list; it does not merge with existing rows.
     */
    public void setFdFlightEntity_Form(AutoArrayList fdFlightEntity_Form) {
        this.fdFlightEntity_Form = fdFlightEntity_Form;
    }

    /**
     * The flag starts as "0" and is named as the flag property of the fdFlightEntity_Form
     * convertor, and reset sets it to null.
     */
    private String fdFlightEntity_Flag = "0";

    public String getFdFlightEntity_Flag() {
        return fdFlightEntity_Flag;
    }

    public void setFdFlightEntity_Flag(String fdFlightEntity_Flag) {
        this.fdFlightEntity_Flag = fdFlightEntity_Flag;
    }

    /**
     * The passenger rows use the same pattern: a list of the passenger detail form, paired with
     * fdPassenger_Flag.
     */
    private AutoArrayList fdPassenger_Form = new AutoArrayList(FsscCtripOrderFlightPassengerForm.class);

    public AutoArrayList getFdPassenger_Form() {
        return fdPassenger_Form;
    }

    public void setFdPassenger_Form(AutoArrayList fdPassenger_Form) {
        this.fdPassenger_Form = fdPassenger_Form;
    }

    private String fdPassenger_Flag = "0";

    public String getFdPassenger_Flag() {
        return fdPassenger_Flag;
    }

    public void setFdPassenger_Flag(String fdPassenger_Flag) {
        this.fdPassenger_Flag = fdPassenger_Flag;
    }

    /**
     * The refund info rows use the same pattern, paired with fdRefundInfo_Flag.
     */
    private AutoArrayList fdRefundInfo_Form = new AutoArrayList(FsscCtripOrderFlightRefundInfoForm.class);

    public AutoArrayList getFdRefundInfo_Form() {
        return fdRefundInfo_Form;
    }

    public void setFdRefundInfo_Form(AutoArrayList fdRefundInfo_Form) {
        this.fdRefundInfo_Form = fdRefundInfo_Form;
    }

    private String fdRefundInfo_Flag = "0";

    public String getFdRefundInfo_Flag() {
        return fdRefundInfo_Flag;
    }

    public void setFdRefundInfo_Flag(String fdRefundInfo_Flag) {
        this.fdRefundInfo_Flag = fdRefundInfo_Flag;
    }

    /**
     * The field name starts with a capital F, but the bean property taken from
     * getFlightChangeInfo_Form is flightChangeInfo_Form. Renaming only the field leaves the
     * binding and map key as they are, while renaming the accessors changes them.
     */
    private AutoArrayList FlightChangeInfo_Form = new AutoArrayList(FsscCtripOrderFlightChangeForm.class);

    public AutoArrayList getFlightChangeInfo_Form() {
        return FlightChangeInfo_Form;
    }

    public void setFlightChangeInfo_Form(AutoArrayList FlightChangeInfo_Form) {
        this.FlightChangeInfo_Form = FlightChangeInfo_Form;
    }

    /**
     * Like the other flags, this one starts as "0", and reset sets it to null. Its bean property
     * is flightChangeInfo_Flag, which is the name passed to its convertor.
     */
    private String FlightChangeInfo_Flag = "0";

    public String getFlightChangeInfo_Flag() {
        return FlightChangeInfo_Flag;
    }

    public void setFlightChangeInfo_Flag(String FlightChangeInfo_Flag) {
        this.FlightChangeInfo_Flag = FlightChangeInfo_Flag;
    }

    /**
     * The segment print rows use the same list-and-flag pattern as the other child collections.
     */
    private AutoArrayList fdSegmentPrintInfo_Form = new AutoArrayList(FsscCtripOrderFlightSegmentForm.class);

    public AutoArrayList getFdSegmentPrintInfo_Form() {
        return fdSegmentPrintInfo_Form;
    }

    public void setFdSegmentPrintInfo_Form(AutoArrayList fdSegmentPrintInfo_Form) {
        this.fdSegmentPrintInfo_Form = fdSegmentPrintInfo_Form;
    }

    private String fdSegmentPrintInfo_Flag = "0";

    public String getFdSegmentPrintInfo_Flag() {
        return fdSegmentPrintInfo_Flag;
    }

    public void setFdSegmentPrintInfo_Flag(String fdSegmentPrintInfo_Flag) {
        this.fdSegmentPrintInfo_Flag = fdSegmentPrintInfo_Flag;
    }

    /**
     * Returns the live map rather than a copy, so entries added through it go straight into this
     * form's attachment state.
     */
    public AutoHashMap getAttachmentForms() {
        return attachmentForms;
    }

    /**
     * Set to a new map when the object is created, and swapped for another new one by each reset.
     */
    private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

}
