/*
 * Holds one car order as a web form and tells the framework how to turn it into a
 * FsscCtripOrderCar model. Almost every value is a String, copied in and out through plain getters
 * and setters. Three AutoArrayList fields hold child forms for passengers, payments and
 * car-control items. Each list has a matching _Flag string, and a map holds attachment forms.
 * reset clears every field and then defers to ExtendForm, while getToModelPropertyMap builds, once
 * per class, the conversion rules for the create date and for the three child lists.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderCar;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Extending ExtendForm supplies the base reset and base property map that this class adds to.
 * Implementing IAttachmentForm is what obliges it to expose getAttachmentForms further down.
 */
public class FsscCtripOrderCarForm extends ExtendForm implements IAttachmentForm {

	/**
	 * Static, so one map is shared by every instance of this form. It stays null until the first
	 * call to getToModelPropertyMap fills it, and is then reused without being rebuilt.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;


	/**
	 * Every scalar field from here through fdCustomerTaxNumber is a String, so amounts, dates,
	 * coordinates and statuses arrive and leave as text. Only fdOrderCreateDate gets its own
	 * converter in getToModelPropertyMap; the rest are left to whatever the inherited map does.
	 */
	private String fdOrderId;

	private String fdTripId;

	/**
	 * Order, deal and service-fee amounts are kept as raw text with no parsing or range check in
	 * this class, so an empty or malformed value passes through unchanged until conversion.
	 */
	private String fdOrderAmount;

	private String fdDealAmount;

	private String fdServiceFee;

	private String fdOrderDetailStatus;

	private String fdPaymentStatus;

	private String fdAuthorizeStatus;

	private String fdNeedInvoice;

	private String fdContactEmail;

	private String fdContactName;

	private String fdContactTel;

	private String fdPayType;

	private String fdUid;

	private String fdEmployeeName;

	private String fdCorpPayType;

	/**
	 * The one scalar field with a dedicated converter: getToModelPropertyMap registers it with
	 * date-time type "date", so its text must be readable as a date when the model is filled.
	 */
	private String fdOrderCreateDate;

	private String fdReachCarControl;

	private String fdCarControlItems;

	private String fdOrderTypeName;

	private String fdOrderType;

	private String fdEmployeeId;

	private String fdConfirmType;

	private String fdConfirmTypeTwo;

	private String fdServerFrom;

	private String fdCorporationId;

	private String fdCorporationName;

	private String fdAccountId;

	private String fdSubAccountId;

	private String fdCostCenter1;

	private String fdCostCenter2;

	private String fdCostCenter3;

	private String fdCostCenter4;

	private String fdCostCenter5;

	private String fdCostCenter6;

	/**
	 * The property name is taken from the getter and setter exactly as spelled, so request
	 * parameters and mapping keys must use this same spelling to reach the field.
	 */
	private String fdJuourneyReason;

	private String fdProject;

	private String fdDefineValue1;

	private String fdDefineValue2;

	private String fdRcCodeId;

	private String fdJourneyNo;

	private String fdVendorId;

	private String fdVendorName;

	private String fdVendorCarLogo;

	private String fdVehicleId;

	private String fdVehicleName;

	private String fdCarCapacity;

	private String fdCarDescription;

	private String fdStartCityId;

	private String fdStartCityName;

	/**
	 * Unlike its neighbours, this field has no fd prefix, and its accessors are getStarttime and
	 * setStarttime, so its bean property name is "starttime" in lower case. It has no entry of its
	 * own in the conversion map added here, unlike fdOrderCreateDate.
	 */
	private String starttime;

	private String fdEndTime;

	private String fdStartAddress;

	/**
	 * Start and end longitude and latitude are stored as text; nothing here checks they are
	 * numbers or within any range.
	 */
	private String fdStartLongitude;

	private String fdStartLatitude;

	private String fdStartContactInfo;

	private String fdStartOpenHours;

	private String fdEndCityId;

	private String fdEndCityName;

	private String fdEndAddress;

	private String fdEndAddressDes;

	private String fdEndLongitude;

	private String fdEndLatitude;

	private String fdEndContactInfo;

	private String fdEndOpenHours;

	private String fdPickupStoreCode;

	private String fdPickupStoreType;

	private String fdDropoffStoreCode;

	private String fdDropoffStoreType;

	private String fdProductName;

	private String fdPnr;

	private String fdPickupStoreId;

	private String fdDropoffStoreId;

	private String fdCancelRuleDesc;

	private String fdTip;

	private String fdCostType;

	private String fdTitle;

	private String fdDetail;

	private String fdReceiverName;

	private String fdReceiveTel;

	private String fdProvinceName;

	private String fdCityName;

	private String fdDistrictName;

	private String fdAddress;

	private String fdPostCode;

	private String fdInvoiceType;
	
	private String fdCustomerTaxNumber;

	/**
	 * Passenger child forms; the list is created with FsscCtripOrderCarPassengerForm.class as its
	 * element type. Its key in getToModelPropertyMap, "fdPassengerInfoList_Form", must match this
	 * property name for the list converter to be applied.
	 */
	private AutoArrayList fdPassengerInfoList_Form = new AutoArrayList(
			FsscCtripOrderCarPassengerForm.class);

	/**
	 * Starts as "0" on a new instance. Its name is handed to the passenger list converter, which
	 * reads it alongside the list; note that reset sets it to null rather than back to "0".
	 */
	private String fdPassengerInfoList_Flag = "0";

	/**
	 * Payment child forms, built with FsscCtripOrderCarPaymentForm.class as the element type and
	 * converted through the "fdPaymentInfoList_Form" entry of the property map.
	 */
	private AutoArrayList fdPaymentInfoList_Form = new AutoArrayList(
			FsscCtripOrderCarPaymentForm.class);

	/**
	 * Flag paired with the payment list: "0" on construction, null after reset, and named in the
	 * payment list converter.
	 */
	private String fdPaymentInfoList_Flag = "0";

	/**
	 * Car-control child forms, built with FsscCtripOrderCarControlForm.class as the element type
	 * and converted through the "fdCarControlInfoList_Form" entry.
	 */
	private AutoArrayList fdCarControlInfoList_Form = new AutoArrayList(
			FsscCtripOrderCarControlForm.class);

	/**
	 * Flag paired with the car-control list: "0" on construction, null after reset, and named in
	 * the car-control list converter.
	 */
	private String fdCarControlInfoList_Flag = "0";

	/**
	 * Returns the live list held by this form, so any element a caller adds or changes is what the
	 * converter later sees.
	 */
	public AutoArrayList getFdPassengerInfoList_Form() {
		return fdPassengerInfoList_Form;
	}

	/**
	 * Replaces the whole list object; the replacement is used as given, so a list built with some
	 * other element class would be stored all the same.
	 */
	public void setFdPassengerInfoList_Form(AutoArrayList fdPassengerInfoList_Form) {
		this.fdPassengerInfoList_Form = fdPassengerInfoList_Form;
	}

	public String getFdPassengerInfoList_Flag() {
		return fdPassengerInfoList_Flag;
	}

	/**
	 * Stored verbatim; the value is not checked against "0" or any other set of values.
	 */
	public void setFdPassengerInfoList_Flag(String fdPassengerInfoList_Flag) {
		this.fdPassengerInfoList_Flag = fdPassengerInfoList_Flag;
	}

	public AutoArrayList getFdPaymentInfoList_Form() {
		return fdPaymentInfoList_Form;
	}

	public void setFdPaymentInfoList_Form(AutoArrayList fdPaymentInfoList_Form) {
		this.fdPaymentInfoList_Form = fdPaymentInfoList_Form;
	}

	public String getFdPaymentInfoList_Flag() {
		return fdPaymentInfoList_Flag;
	}

	public void setFdPaymentInfoList_Flag(String fdPaymentInfoList_Flag) {
		this.fdPaymentInfoList_Flag = fdPaymentInfoList_Flag;
	}

	/**
	 * Returns the live car-control list, the same object that reset later swaps for a fresh one.
	 */
	public AutoArrayList getFdCarControlInfoList_Form() {
		return fdCarControlInfoList_Form;
	}

	public void setFdCarControlInfoList_Form(AutoArrayList fdCarControlInfoList_Form) {
		this.fdCarControlInfoList_Form = fdCarControlInfoList_Form;
	}

	public String getFdCarControlInfoList_Flag() {
		return fdCarControlInfoList_Flag;
	}

	public void setFdCarControlInfoList_Flag(String fdCarControlInfoList_Flag) {
		this.fdCarControlInfoList_Flag = fdCarControlInfoList_Flag;
	}

	/**
	 * Attachment forms keyed by name, built with AttachmentDetailsForm.class as the value type. It
	 * is declared after the list accessors but is initialised with the instance like every other
	 * field.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);

	/**
	 * Returns the form to a blank state before it is repopulated. The attachment map and the three
	 * child lists are replaced with new, empty objects, every scalar field is set to null, and the
	 * three flags become null. ExtendForm's reset runs last, after this class's own fields are
	 * cleared.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// A new map is assigned rather than the old one emptied, so anyone still holding the
		// previous map from getAttachmentForms keeps its old contents, and this form no longer
		// sees them.
		this.attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
		this.fdOrderId = null;
		this.fdTripId = null;
		this.fdOrderAmount = null;
		this.fdDealAmount = null;
		this.fdServiceFee = null;
		this.fdOrderDetailStatus = null;
		this.fdPaymentStatus = null;
		this.fdAuthorizeStatus = null;
		this.fdNeedInvoice = null;
		this.fdContactEmail = null;
		this.fdContactName = null;
		this.fdContactTel = null;
		this.fdPayType = null;
		this.fdUid = null;
		this.fdEmployeeName = null;
		this.fdCorpPayType = null;
		this.fdOrderCreateDate = null;
		this.fdReachCarControl = null;
		this.fdCarControlItems = null;
		this.fdOrderTypeName = null;
		this.fdOrderType = null;
		this.fdEmployeeId = null;
		this.fdConfirmType = null;
		this.fdConfirmTypeTwo = null;
		this.fdServerFrom = null;
		this.fdCorporationId = null;
		this.fdCorporationName = null;
		this.fdAccountId = null;
		this.fdSubAccountId = null;
		this.fdCostCenter1 = null;
		this.fdCostCenter2 = null;
		this.fdCostCenter3 = null;
		this.fdCostCenter4 = null;
		this.fdCostCenter5 = null;
		this.fdCostCenter6 = null;
		this.fdJuourneyReason = null;
		this.fdProject = null;
		this.fdDefineValue1 = null;
		this.fdDefineValue2 = null;
		this.fdRcCodeId = null;
		this.fdJourneyNo = null;
		this.fdVendorId = null;
		this.fdVendorName = null;
		this.fdVendorCarLogo = null;
		this.fdVehicleId = null;
		this.fdVehicleName = null;
		this.fdCarCapacity = null;
		this.fdCarDescription = null;
		this.fdStartCityId = null;
		this.fdStartCityName = null;
		this.starttime = null;
		this.fdEndTime = null;
		this.fdStartAddress = null;
		this.fdStartLongitude = null;
		this.fdStartLatitude = null;
		this.fdStartContactInfo = null;
		this.fdStartOpenHours = null;
		this.fdEndCityId = null;
		this.fdEndCityName = null;
		this.fdEndAddress = null;
		this.fdEndAddressDes = null;
		this.fdEndLongitude = null;
		this.fdEndLatitude = null;
		this.fdEndContactInfo = null;
		this.fdEndOpenHours = null;
		this.fdPickupStoreCode = null;
		this.fdPickupStoreType = null;
		this.fdDropoffStoreCode = null;
		this.fdDropoffStoreType = null;
		this.fdProductName = null;
		this.fdPnr = null;
		this.fdPickupStoreId = null;
		this.fdDropoffStoreId = null;
		this.fdCancelRuleDesc = null;
		this.fdTip = null;
		this.fdCostType = null;
		this.fdTitle = null;
		this.fdDetail = null;
		this.fdReceiverName = null;
		this.fdReceiveTel = null;
		this.fdProvinceName = null;
		this.fdCityName = null;
		this.fdDistrictName = null;
		this.fdAddress = null;
		this.fdPostCode = null;
		this.fdInvoiceType = null;
		this.fdCustomerTaxNumber = null;
		// Each child list is rebuilt with the same element class used at construction. Without
		// this, entries from an earlier binding of the same form instance would still be present
		// and would be converted again.
		this.fdPassengerInfoList_Form = new AutoArrayList(
				FsscCtripOrderCarPassengerForm.class);
		// The flags end as null here, whereas a newly constructed form has "0"; code reading a
		// flag straight after reset sees null.
		this.fdPassengerInfoList_Flag = null;
		this.fdPaymentInfoList_Form = new AutoArrayList(
				FsscCtripOrderCarPaymentForm.class);
		this.fdPaymentInfoList_Flag = null;
		this.fdCarControlInfoList_Form = new AutoArrayList(
				FsscCtripOrderCarControlForm.class);
		this.fdCarControlInfoList_Flag = null;
		// The superclass reset is called only after every field of this class has been cleared.
		super.reset(mapping, request);
	}

	/**
	 * Tells the framework which model class this form converts to and from; the return type pins
	 * it to FsscCtripOrderCar.
	 */
	@Override
	public Class<FsscCtripOrderCar> getModelClass() {

		return FsscCtripOrderCar.class;
	}

	/**
	 * Builds the shared conversion map on the first call and returns that same instance on every
	 * later call, whichever form instance asks. On the first call the inherited entries are copied
	 * in first, then four entries are added for this class. Those four keys replace any inherited
	 * entry with the same key, because put runs after putAll.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The null test is the only guard; once the static field is set, neither branch rebuilds
		// it, so changes to the inherited map after the first call are not picked up here.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The inherited entries are copied before the specific ones so the specific ones take
			// precedence on a key clash; reversing the order would let the inherited rules win.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Maps the create-date property through a common converter with date-time type "date";
			// this is the only scalar field given special handling in this map.
			toModelPropertyMap.put("fdOrderCreateDate",
					new FormConvertor_Common("fdOrderCreateDate")
							.setDateTimeType("date"));

			// The passenger list entry is keyed by the form property name and built with three
			// strings: "fdPassengerInfoList", "docMain", and the name of the matching flag
			// property. Renaming the form property, the flag or the list without updating these
			// strings leaves the entry pointing at names that no longer exist.
			toModelPropertyMap.put("fdPassengerInfoList_Form",
					new FormConvertor_FormListToModelList(
							"fdPassengerInfoList", "docMain",
							"fdPassengerInfoList_Flag"));

			// Same pattern for payments: the key is the form list property, and the converter
			// receives "fdPaymentInfoList", "docMain" and the payment flag's property name.
			toModelPropertyMap.put("fdPaymentInfoList_Form",
					new FormConvertor_FormListToModelList(
							"fdPaymentInfoList", "docMain",
							"fdPaymentInfoList_Flag"));

			// Same pattern for car-control items: the key is "fdCarControlInfoList_Form", and the
			// converter receives "fdCarControlInfoList", "docMain" and
			// "fdCarControlInfoList_Flag".
			toModelPropertyMap.put("fdCarControlInfoList_Form",
					new FormConvertor_FormListToModelList(
							"fdCarControlInfoList", "docMain",
							"fdCarControlInfoList_Flag"));

		}
		// Every caller receives the same shared map object, so a caller that adds entries to it
		// changes conversion for all instances of this form.
		return toModelPropertyMap;
	}

	public String getFdOrderId() {
		return fdOrderId;
	}

	public void setFdOrderId(String fdOrderId) {
		this.fdOrderId = fdOrderId;
	}

	public String getFdTripId() {
		return fdTripId;
	}

	public void setFdTripId(String fdTripId) {
		this.fdTripId = fdTripId;
	}

	public String getFdOrderAmount() {
		return fdOrderAmount;
	}

	public void setFdOrderAmount(String fdOrderAmount) {
		this.fdOrderAmount = fdOrderAmount;
	}

	public String getFdDealAmount() {
		return fdDealAmount;
	}

	public void setFdDealAmount(String fdDealAmount) {
		this.fdDealAmount = fdDealAmount;
	}

	public String getFdServiceFee() {
		return fdServiceFee;
	}

	public void setFdServiceFee(String fdServiceFee) {
		this.fdServiceFee = fdServiceFee;
	}

	public String getFdOrderDetailStatus() {
		return fdOrderDetailStatus;
	}

	public void setFdOrderDetailStatus(String fdOrderDetailStatus) {
		this.fdOrderDetailStatus = fdOrderDetailStatus;
	}

	public String getFdPaymentStatus() {
		return fdPaymentStatus;
	}

	public void setFdPaymentStatus(String fdPaymentStatus) {
		this.fdPaymentStatus = fdPaymentStatus;
	}

	public String getFdAuthorizeStatus() {
		return fdAuthorizeStatus;
	}

	public void setFdAuthorizeStatus(String fdAuthorizeStatus) {
		this.fdAuthorizeStatus = fdAuthorizeStatus;
	}

	public String getFdNeedInvoice() {
		return fdNeedInvoice;
	}

	public void setFdNeedInvoice(String fdNeedInvoice) {
		this.fdNeedInvoice = fdNeedInvoice;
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

	public String getFdPayType() {
		return fdPayType;
	}

	public void setFdPayType(String fdPayType) {
		this.fdPayType = fdPayType;
	}

	public String getFdUid() {
		return fdUid;
	}

	public void setFdUid(String fdUid) {
		this.fdUid = fdUid;
	}

	public String getFdEmployeeName() {
		return fdEmployeeName;
	}

	public void setFdEmployeeName(String fdEmployeeName) {
		this.fdEmployeeName = fdEmployeeName;
	}

	public String getFdCorpPayType() {
		return fdCorpPayType;
	}

	public void setFdCorpPayType(String fdCorpPayType) {
		this.fdCorpPayType = fdCorpPayType;
	}

	/**
	 * Returns the date as the raw text that was bound; turning it into a date happens only through
	 * the converter registered in the property map.
	 */
	public String getFdOrderCreateDate() {
		return fdOrderCreateDate;
	}

	public void setFdOrderCreateDate(String fdOrderCreateDate) {
		this.fdOrderCreateDate = fdOrderCreateDate;
	}

	public String getFdReachCarControl() {
		return fdReachCarControl;
	}

	public void setFdReachCarControl(String fdReachCarControl) {
		this.fdReachCarControl = fdReachCarControl;
	}

	public String getFdCarControlItems() {
		return fdCarControlItems;
	}

	public void setFdCarControlItems(String fdCarControlItems) {
		this.fdCarControlItems = fdCarControlItems;
	}

	public String getFdOrderTypeName() {
		return fdOrderTypeName;
	}

	public void setFdOrderTypeName(String fdOrderTypeName) {
		this.fdOrderTypeName = fdOrderTypeName;
	}

	public String getFdOrderType() {
		return fdOrderType;
	}

	public void setFdOrderType(String fdOrderType) {
		this.fdOrderType = fdOrderType;
	}

	public String getFdEmployeeId() {
		return fdEmployeeId;
	}

	public void setFdEmployeeId(String fdEmployeeId) {
		this.fdEmployeeId = fdEmployeeId;
	}

	/**
	 * fdConfirmType and fdConfirmTypeTwo are independent text fields, each with its own plain
	 * accessors and no link between them.
	 */
	public String getFdConfirmType() {
		return fdConfirmType;
	}

	public void setFdConfirmType(String fdConfirmType) {
		this.fdConfirmType = fdConfirmType;
	}

	public String getFdConfirmTypeTwo() {
		return fdConfirmTypeTwo;
	}

	public void setFdConfirmTypeTwo(String fdConfirmTypeTwo) {
		this.fdConfirmTypeTwo = fdConfirmTypeTwo;
	}

	public String getFdServerFrom() {
		return fdServerFrom;
	}

	public void setFdServerFrom(String fdServerFrom) {
		this.fdServerFrom = fdServerFrom;
	}

	public String getFdCorporationId() {
		return fdCorporationId;
	}

	public void setFdCorporationId(String fdCorporationId) {
		this.fdCorporationId = fdCorporationId;
	}

	public String getFdCorporationName() {
		return fdCorporationName;
	}

	public void setFdCorporationName(String fdCorporationName) {
		this.fdCorporationName = fdCorporationName;
	}

	public String getFdAccountId() {
		return fdAccountId;
	}

	public void setFdAccountId(String fdAccountId) {
		this.fdAccountId = fdAccountId;
	}

	public String getFdSubAccountId() {
		return fdSubAccountId;
	}

	public void setFdSubAccountId(String fdSubAccountId) {
		this.fdSubAccountId = fdSubAccountId;
	}

	public String getFdCostCenter1() {
		return fdCostCenter1;
	}

	public void setFdCostCenter1(String fdCostCenter1) {
		this.fdCostCenter1 = fdCostCenter1;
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

	public String getFdDefineValue1() {
		return fdDefineValue1;
	}

	public void setFdDefineValue1(String fdDefineValue1) {
		this.fdDefineValue1 = fdDefineValue1;
	}

	public String getFdDefineValue2() {
		return fdDefineValue2;
	}

	public void setFdDefineValue2(String fdDefineValue2) {
		this.fdDefineValue2 = fdDefineValue2;
	}

	public String getFdRcCodeId() {
		return fdRcCodeId;
	}

	public void setFdRcCodeId(String fdRcCodeId) {
		this.fdRcCodeId = fdRcCodeId;
	}

	public String getFdJourneyNo() {
		return fdJourneyNo;
	}

	public void setFdJourneyNo(String fdJourneyNo) {
		this.fdJourneyNo = fdJourneyNo;
	}

	public String getFdVendorId() {
		return fdVendorId;
	}

	public void setFdVendorId(String fdVendorId) {
		this.fdVendorId = fdVendorId;
	}

	public String getFdVendorName() {
		return fdVendorName;
	}

	public void setFdVendorName(String fdVendorName) {
		this.fdVendorName = fdVendorName;
	}

	public String getFdVendorCarLogo() {
		return fdVendorCarLogo;
	}

	public void setFdVendorCarLogo(String fdVendorCarLogo) {
		this.fdVendorCarLogo = fdVendorCarLogo;
	}

	public String getFdVehicleId() {
		return fdVehicleId;
	}

	public void setFdVehicleId(String fdVehicleId) {
		this.fdVehicleId = fdVehicleId;
	}

	public String getFdVehicleName() {
		return fdVehicleName;
	}

	public void setFdVehicleName(String fdVehicleName) {
		this.fdVehicleName = fdVehicleName;
	}

	public String getFdCarCapacity() {
		return fdCarCapacity;
	}

	public void setFdCarCapacity(String fdCarCapacity) {
		this.fdCarCapacity = fdCarCapacity;
	}

	public String getFdCarDescription() {
		return fdCarDescription;
	}

	public void setFdCarDescription(String fdCarDescription) {
		this.fdCarDescription = fdCarDescription;
	}

	public String getFdStartCityId() {
		return fdStartCityId;
	}

	public void setFdStartCityId(String fdStartCityId) {
		this.fdStartCityId = fdStartCityId;
	}

	public String getFdStartCityName() {
		return fdStartCityName;
	}

	public void setFdStartCityName(String fdStartCityName) {
		this.fdStartCityName = fdStartCityName;
	}

	/**
	 * Accessor pair for the lowercase "starttime" property; its end-time counterpart is named
	 * fdEndTime, so the two do not follow one naming pattern.
	 */
	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getFdEndTime() {
		return fdEndTime;
	}

	public void setFdEndTime(String fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	public String getFdStartAddress() {
		return fdStartAddress;
	}

	public void setFdStartAddress(String fdStartAddress) {
		this.fdStartAddress = fdStartAddress;
	}

	public String getFdStartLongitude() {
		return fdStartLongitude;
	}

	public void setFdStartLongitude(String fdStartLongitude) {
		this.fdStartLongitude = fdStartLongitude;
	}

	public String getFdStartLatitude() {
		return fdStartLatitude;
	}

	public void setFdStartLatitude(String fdStartLatitude) {
		this.fdStartLatitude = fdStartLatitude;
	}

	public String getFdStartContactInfo() {
		return fdStartContactInfo;
	}

	public void setFdStartContactInfo(String fdStartContactInfo) {
		this.fdStartContactInfo = fdStartContactInfo;
	}

	public String getFdStartOpenHours() {
		return fdStartOpenHours;
	}

	public void setFdStartOpenHours(String fdStartOpenHours) {
		this.fdStartOpenHours = fdStartOpenHours;
	}

	public String getFdEndCityId() {
		return fdEndCityId;
	}

	public void setFdEndCityId(String fdEndCityId) {
		this.fdEndCityId = fdEndCityId;
	}

	public String getFdEndCityName() {
		return fdEndCityName;
	}

	public void setFdEndCityName(String fdEndCityName) {
		this.fdEndCityName = fdEndCityName;
	}

	public String getFdEndAddress() {
		return fdEndAddress;
	}

	public void setFdEndAddress(String fdEndAddress) {
		this.fdEndAddress = fdEndAddress;
	}

	public String getFdEndAddressDes() {
		return fdEndAddressDes;
	}

	public void setFdEndAddressDes(String fdEndAddressDes) {
		this.fdEndAddressDes = fdEndAddressDes;
	}

	public String getFdEndLongitude() {
		return fdEndLongitude;
	}

	public void setFdEndLongitude(String fdEndLongitude) {
		this.fdEndLongitude = fdEndLongitude;
	}

	public String getFdEndLatitude() {
		return fdEndLatitude;
	}

	public void setFdEndLatitude(String fdEndLatitude) {
		this.fdEndLatitude = fdEndLatitude;
	}

	public String getFdEndContactInfo() {
		return fdEndContactInfo;
	}

	public void setFdEndContactInfo(String fdEndContactInfo) {
		this.fdEndContactInfo = fdEndContactInfo;
	}

	public String getFdEndOpenHours() {
		return fdEndOpenHours;
	}

	public void setFdEndOpenHours(String fdEndOpenHours) {
		this.fdEndOpenHours = fdEndOpenHours;
	}

	public String getFdPickupStoreCode() {
		return fdPickupStoreCode;
	}

	public void setFdPickupStoreCode(String fdPickupStoreCode) {
		this.fdPickupStoreCode = fdPickupStoreCode;
	}

	public String getFdPickupStoreType() {
		return fdPickupStoreType;
	}

	public void setFdPickupStoreType(String fdPickupStoreType) {
		this.fdPickupStoreType = fdPickupStoreType;
	}

	public String getFdDropoffStoreCode() {
		return fdDropoffStoreCode;
	}

	public void setFdDropoffStoreCode(String fdDropoffStoreCode) {
		this.fdDropoffStoreCode = fdDropoffStoreCode;
	}

	public String getFdDropoffStoreType() {
		return fdDropoffStoreType;
	}

	public void setFdDropoffStoreType(String fdDropoffStoreType) {
		this.fdDropoffStoreType = fdDropoffStoreType;
	}

	public String getFdProductName() {
		return fdProductName;
	}

	public void setFdProductName(String fdProductName) {
		this.fdProductName = fdProductName;
	}

	/**
	 * Plain text accessors; nothing here checks format or length before the value is stored.
	 */
	public String getFdPnr() {
		return fdPnr;
	}

	public void setFdPnr(String fdPnr) {
		this.fdPnr = fdPnr;
	}

	public String getFdPickupStoreId() {
		return fdPickupStoreId;
	}

	public void setFdPickupStoreId(String fdPickupStoreId) {
		this.fdPickupStoreId = fdPickupStoreId;
	}

	public String getFdDropoffStoreId() {
		return fdDropoffStoreId;
	}

	public void setFdDropoffStoreId(String fdDropoffStoreId) {
		this.fdDropoffStoreId = fdDropoffStoreId;
	}

	public String getFdCancelRuleDesc() {
		return fdCancelRuleDesc;
	}

	public void setFdCancelRuleDesc(String fdCancelRuleDesc) {
		this.fdCancelRuleDesc = fdCancelRuleDesc;
	}

	public String getFdTip() {
		return fdTip;
	}

	public void setFdTip(String fdTip) {
		this.fdTip = fdTip;
	}

	public String getFdCostType() {
		return fdCostType;
	}

	public void setFdCostType(String fdCostType) {
		this.fdCostType = fdCostType;
	}

	public String getFdTitle() {
		return fdTitle;
	}

	public void setFdTitle(String fdTitle) {
		this.fdTitle = fdTitle;
	}

	public String getFdDetail() {
		return fdDetail;
	}

	public void setFdDetail(String fdDetail) {
		this.fdDetail = fdDetail;
	}

	public String getFdReceiverName() {
		return fdReceiverName;
	}

	public void setFdReceiverName(String fdReceiverName) {
		this.fdReceiverName = fdReceiverName;
	}

	public String getFdReceiveTel() {
		return fdReceiveTel;
	}

	public void setFdReceiveTel(String fdReceiveTel) {
		this.fdReceiveTel = fdReceiveTel;
	}

	public String getFdProvinceName() {
		return fdProvinceName;
	}

	public void setFdProvinceName(String fdProvinceName) {
		this.fdProvinceName = fdProvinceName;
	}

	public String getFdCityName() {
		return fdCityName;
	}

	public void setFdCityName(String fdCityName) {
		this.fdCityName = fdCityName;
	}

	public String getFdDistrictName() {
		return fdDistrictName;
	}

	public void setFdDistrictName(String fdDistrictName) {
		this.fdDistrictName = fdDistrictName;
	}

	public String getFdAddress() {
		return fdAddress;
	}

	public void setFdAddress(String fdAddress) {
		this.fdAddress = fdAddress;
	}

	public String getFdPostCode() {
		return fdPostCode;
	}

	public void setFdPostCode(String fdPostCode) {
		this.fdPostCode = fdPostCode;
	}

	/**
	 * The invoice fields from fdReceiverName through fdCustomerTaxNumber are independent strings;
	 * nothing here makes one required when another is set.
	 */
	public String getFdInvoiceType() {
		return fdInvoiceType;
	}

	public void setFdInvoiceType(String fdInvoiceType) {
		this.fdInvoiceType = fdInvoiceType;
	}

	/**
	 * Satisfies IAttachmentForm by returning the live attachment map, which is replaced, not
	 * cleared, on each reset.
	 */
	@Override
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	/**
	 * Declared after the attachment accessor but cleared in reset like every other scalar field.
	 */
	public String getFdCustomerTaxNumber() {
		return fdCustomerTaxNumber;
	}

	/**
	 * Stores the value as given, with no trimming or format check; an empty string is kept as
	 * empty, not turned into null.
	 */
	public void setFdCustomerTaxNumber(String fdCustomerTaxNumber) {
		this.fdCustomerTaxNumber = fdCustomerTaxNumber;
	}
}
