/*
 * Form bean for one train order: about fifty header values kept as strings, seven child lists of
 * detail forms each paired with a string flag, and a map of attachment forms. The framework calls
 * reset to clear every value and rebuild each list and the attachment map before the parent's own
 * reset runs. getModelClass names FsscCtripOrderTrainInfo as the model type paired with this form.
 * getToModelPropertyMap builds one class-wide map of converters a single time and shares it across
 * all instances: it starts from the parent's entries, adds a date converter for the change-create
 * time, and adds a list converter for each _Form list together with the name of its _Flag field.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripOrderTrainInfoForm extends ExtendForm implements IAttachmentForm 
 {

	/**
	 * Puts the form back to its empty state so that values from an earlier use of this instance
	 * cannot leak into the next one. Any reference a caller kept to an old list or to the old
	 * attachment map stops being the form's live state once this method runs.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// A new map is built rather than the old one being emptied, so attachment entries from
		// before the reset are never seen through getAttachmentForms afterwards.
		this.attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
		// Every scalar field is cleared to null, not to an empty string, so code that reads a
		// getter after reset and before binding must handle null.
		this.fdOrderId = null;
		this.fdTripId = null;
		this.fdEmployeeId = null;
		this.fdOrderAmount = null;
		this.fdDealAmount = null;
		this.fdTotalQuantity = null;
		this.fdRemark = null;
		this.fdNeedInvoice = null;
		this.fdIsIncludeInsuranceInvoice = null;
		this.fdOrderStatus = null;
		this.fdOrderStatusName = null;
		this.fdOrderType = null;
		this.fdOrderTypeDesc = null;
		this.fdServiceFee = null;
		this.fdContactEmail = null;
		this.fdContactName = null;
		this.fdContactTel = null;
		this.fdUid = null;
		this.fdUserName = null;
		this.fdRefundTicketStatus = null;
		this.fdPaymentType = null;
		this.fdDataChangeCreateTime = null;
		this.fdDeliverFee = null;
		this.fdPaperTicketFee = null;
		this.fdAccountName = null;
		this.fdConfirmType = null;
		this.fdConfirmPerson = null;
		this.fdConfirmPersonCc = null;
		this.fdAuditResult = null;
		this.fdAuditResultDesc = null;
		this.fdChangeServiceFee = null;
		this.fdChangeTicketStatus = null;
		this.fdChangeTicketStatusName = null;
		this.fdServerFrom = null;
		this.fdNeedBigInvoice = null;
		this.fdCountryCode = null;
		this.fdPlatformOrderId = null;
		this.fdShipAddress = null;
		this.fdShipAddressDetail = null;
		this.fdShipZipCode = null;
		this.fdShipReceiverMobile = null;
		this.fdShipReceiverName = null;
		this.fdShipReceiverTel = null;
		this.fdAreaId = null;
		this.fdProvince = null;
		this.fdCity = null;
		this.fdArea = null;
		this.fdAddress = null;
		this.fdShipmentCompany = null;
		this.fdShipmentNo = null;
		this.fdDeliverStatus = null;
		this.fdDeliverFailMessage = null;
		// Each child list is replaced with a new list built for its own element form class; the
		// class passed here must match the detail form type the list is meant to hold, or rows
		// would be built as the wrong type.
		this.fdPassengerInfo_Form = new AutoArrayList(
				FsscCtripOrderTrainPassengerForm.class);
		// The flags are cleared to null here, which differs from the "0" that the field
		// initializers below give a newly constructed form.
		this.fdPassengerInfo_Flag = null;
		this.fdTicketInfo_Form = new AutoArrayList(
				FsscCtripOrderTrainTicketForm.class);
		this.fdTicketInfo_Flag = null;
		this.fdPaymentInfo_Form = new AutoArrayList(
				FsscCtripOrderTrainPaymentForm.class);
		this.fdPaymentInfo_Flag = null;
		this.fdInsuranceInfo_Form = new AutoArrayList(
				FsscCtripOrderTrainInsuranceForm.class);
		this.fdInsuranceInfo_Flag = null;
		this.fdOrderTicketInvoice_Form = new AutoArrayList(
				FsscCtripOrderTrainTinvoiceForm.class);
		this.fdOrderTicketInvoice_Flag = null;
		this.fdInvoiceImageList_Form = new AutoArrayList(
				FsscCtripOrderTrainInvoiceImageForm.class);
		this.fdInvoiceImageList_Flag = null;
		this.fdControlList_Form = new AutoArrayList(
				FsscCtripOrderTrainControlForm.class);
		this.fdControlList_Flag = null;
		// The parent's reset runs only after this class has cleared its own fields, so this
		// class's state is already empty when the parent resets.
		super.reset(mapping, request);
	}

	/**
	 * Names the model type that this form is paired with for conversion; changing it would pair
	 * the form with a different entity.
	 */
	public Class<FsscCtripOrderTrainInfo> getModelClass() {
		return FsscCtripOrderTrainInfo.class;
	}

	/**
	 * Static and built lazily, so one map is shared by every instance of this form for the life of
	 * the class; it stays null until the first call to getToModelPropertyMap.
	 */
	private static com.selnotix.kmss.common.convertor.FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Returns the converter map used to copy form values onto the model; every call after the
	 * first returns the same object.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Locking on the class object means only one thread can test and fill the shared map at a
		// time, so two concurrent first calls cannot both build it or see it half built; every
		// caller takes this lock, even after the map exists.
		synchronized (FsscCtripOrderTrainInfoForm.class) {
		// The map is filled only on the first call; later calls skip straight to the return, so
		// changes to the entries below take effect only when the class is loaded again.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new com.selnotix.kmss.common.convertor.FormToModelPropertyMap();
			// The parent's converters are copied in first and this class's entries are added after
			// them, so the map holds both the inherited mappings and the ones below.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// fdDataChangeCreateTime is stored as a string in the form, so it gets its own
			// converter set to the "date" type; setDateTimeType returns the value that is stored
			// under this key, which lets the call be chained.
			toModelPropertyMap.put("fdDataChangeCreateTime",
					new FormConvertor_Common("fdDataChangeCreateTime")
							.setDateTimeType("date"));

			// Each list entry is keyed by the form list property and built from three names: the
			// model property to fill, "docMain", and the name of the form's flag field for that
			// list. For example, fdPassengerInfo_Form maps to fdPassengerInfo, with
			// fdPassengerInfo_Flag named as its flag.
			toModelPropertyMap.put("fdPassengerInfo_Form",
					new FormConvertor_FormListToModelList("fdPassengerInfo",
							"docMain", "fdPassengerInfo_Flag"));

			toModelPropertyMap.put("fdTicketInfo_Form",
					new FormConvertor_FormListToModelList("fdTicketInfo",
							"docMain", "fdTicketInfo_Flag"));

			toModelPropertyMap.put("fdPaymentInfo_Form",
					new FormConvertor_FormListToModelList("fdPaymentInfo",
							"docMain", "fdPaymentInfo_Flag"));

			toModelPropertyMap.put("fdInsuranceInfo_Form",
					new FormConvertor_FormListToModelList("fdInsuranceInfo",
							"docMain", "fdInsuranceInfo_Flag"));

			// The model property here is fdOrderTicketInvoice, while the list's element form class
			// is FsscCtripOrderTrainTinvoiceForm; only the property names are passed to the
			// converter.
			toModelPropertyMap.put("fdOrderTicketInvoice_Form",
					new FormConvertor_FormListToModelList(
							"fdOrderTicketInvoice", "docMain",
							"fdOrderTicketInvoice_Flag"));

			toModelPropertyMap.put("fdInvoiceImageList_Form",
					new FormConvertor_FormListToModelList(
							"fdInvoiceImageList", "docMain",
							"fdInvoiceImageList_Flag"));

			// This is the seventh and last list entry. Adding a new child list needs a field and
			// its flag, a line in reset, and an entry like this one, all using the same base name.
			toModelPropertyMap.put("fdControlList_Form",
					new FormConvertor_FormListToModelList("fdControlList",
							"docMain", "fdControlList_Flag"));

		}
		}
		// The returned map is the shared static instance, so any caller that changes it changes
		// the conversion for every instance of this form.
		return toModelPropertyMap;
	}

	/**
	 * All scalar order values are held as plain strings; the setters store what they are given,
	 * with no parsing, trimming or validation.
	 */
	private String fdOrderId;

	public String getFdOrderId() {
		return fdOrderId;
	}

	public void setFdOrderId(String fdOrderId) {
		this.fdOrderId = fdOrderId;
	}

	private String fdTripId;

	public String getFdTripId() {
		return fdTripId;
	}

	public void setFdTripId(String fdTripId) {
		this.fdTripId = fdTripId;
	}

	private String fdEmployeeId;

	public String getFdEmployeeId() {
		return fdEmployeeId;
	}

	public void setFdEmployeeId(String fdEmployeeId) {
		this.fdEmployeeId = fdEmployeeId;
	}

	/**
	 * Amounts are kept as strings. Nothing in this form checks that they are numeric or in any
	 * range; that is left to whatever conversion or code reads them later.
	 */
	private String fdOrderAmount;

	public String getFdOrderAmount() {
		return fdOrderAmount;
	}

	public void setFdOrderAmount(String fdOrderAmount) {
		this.fdOrderAmount = fdOrderAmount;
	}

	private String fdDealAmount;

	public String getFdDealAmount() {
		return fdDealAmount;
	}

	public void setFdDealAmount(String fdDealAmount) {
		this.fdDealAmount = fdDealAmount;
	}

	private String fdTotalQuantity;

	public String getFdTotalQuantity() {
		return fdTotalQuantity;
	}

	public void setFdTotalQuantity(String fdTotalQuantity) {
		this.fdTotalQuantity = fdTotalQuantity;
	}

	private String fdRemark;

	public String getFdRemark() {
		return fdRemark;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}

	private String fdNeedInvoice;

	public String getFdNeedInvoice() {
		return fdNeedInvoice;
	}

	public void setFdNeedInvoice(String fdNeedInvoice) {
		this.fdNeedInvoice = fdNeedInvoice;
	}

	private String fdIsIncludeInsuranceInvoice;

	public String getFdIsIncludeInsuranceInvoice() {
		return fdIsIncludeInsuranceInvoice;
	}

	public void setFdIsIncludeInsuranceInvoice(
			String fdIsIncludeInsuranceInvoice) {
		this.fdIsIncludeInsuranceInvoice = fdIsIncludeInsuranceInvoice;
	}

	/**
	 * The status code and its display name are stored in separate fields, and nothing here keeps
	 * the two consistent with each other.
	 */
	private String fdOrderStatus;

	public String getFdOrderStatus() {
		return fdOrderStatus;
	}

	public void setFdOrderStatus(String fdOrderStatus) {
		this.fdOrderStatus = fdOrderStatus;
	}

	private String fdOrderStatusName;

	public String getFdOrderStatusName() {
		return fdOrderStatusName;
	}

	public void setFdOrderStatusName(String fdOrderStatusName) {
		this.fdOrderStatusName = fdOrderStatusName;
	}

	private String fdOrderType;

	public String getFdOrderType() {
		return fdOrderType;
	}

	public void setFdOrderType(String fdOrderType) {
		this.fdOrderType = fdOrderType;
	}

	private String fdOrderTypeDesc;

	public String getFdOrderTypeDesc() {
		return fdOrderTypeDesc;
	}

	public void setFdOrderTypeDesc(String fdOrderTypeDesc) {
		this.fdOrderTypeDesc = fdOrderTypeDesc;
	}

	private String fdServiceFee;

	public String getFdServiceFee() {
		return fdServiceFee;
	}

	public void setFdServiceFee(String fdServiceFee) {
		this.fdServiceFee = fdServiceFee;
	}

	private String fdContactEmail;

	public String getFdContactEmail() {
		return fdContactEmail;
	}

	public void setFdContactEmail(String fdContactEmail) {
		this.fdContactEmail = fdContactEmail;
	}

	private String fdContactName;

	public String getFdContactName() {
		return fdContactName;
	}

	public void setFdContactName(String fdContactName) {
		this.fdContactName = fdContactName;
	}

	private String fdContactTel;

	public String getFdContactTel() {
		return fdContactTel;
	}

	public void setFdContactTel(String fdContactTel) {
		this.fdContactTel = fdContactTel;
	}

	private String fdUid;

	public String getFdUid() {
		return fdUid;
	}

	public void setFdUid(String fdUid) {
		this.fdUid = fdUid;
	}

	private String fdUserName;

	public String getFdUserName() {
		return fdUserName;
	}

	public void setFdUserName(String fdUserName) {
		this.fdUserName = fdUserName;
	}

	/**
	 * Refund status is a separate string from the change-ticket status fields further down; each
	 * is set and cleared on its own.
	 */
	private String fdRefundTicketStatus;

	public String getFdRefundTicketStatus() {
		return fdRefundTicketStatus;
	}

	public void setFdRefundTicketStatus(String fdRefundTicketStatus) {
		this.fdRefundTicketStatus = fdRefundTicketStatus;
	}

	private String fdPaymentType;

	public String getFdPaymentType() {
		return fdPaymentType;
	}

	public void setFdPaymentType(String fdPaymentType) {
		this.fdPaymentType = fdPaymentType;
	}

	/**
	 * This is the only scalar field with an explicit converter entry in the property map, where it
	 * is treated as a date.
	 */
	private String fdDataChangeCreateTime;

	public String getFdDataChangeCreateTime() {
		return fdDataChangeCreateTime;
	}

	public void setFdDataChangeCreateTime(String fdDataChangeCreateTime) {
		this.fdDataChangeCreateTime = fdDataChangeCreateTime;
	}

	private String fdDeliverFee;

	public String getFdDeliverFee() {
		return fdDeliverFee;
	}

	public void setFdDeliverFee(String fdDeliverFee) {
		this.fdDeliverFee = fdDeliverFee;
	}

	private String fdPaperTicketFee;

	public String getFdPaperTicketFee() {
		return fdPaperTicketFee;
	}

	public void setFdPaperTicketFee(String fdPaperTicketFee) {
		this.fdPaperTicketFee = fdPaperTicketFee;
	}

	private String fdAccountName;

	public String getFdAccountName() {
		return fdAccountName;
	}

	public void setFdAccountName(String fdAccountName) {
		this.fdAccountName = fdAccountName;
	}

	private String fdConfirmType;

	public String getFdConfirmType() {
		return fdConfirmType;
	}

	public void setFdConfirmType(String fdConfirmType) {
		this.fdConfirmType = fdConfirmType;
	}

	private String fdConfirmPerson;

	public String getFdConfirmPerson() {
		return fdConfirmPerson;
	}

	public void setFdConfirmPerson(String fdConfirmPerson) {
		this.fdConfirmPerson = fdConfirmPerson;
	}

	private String fdConfirmPersonCc;

	public String getFdConfirmPersonCc() {
		return fdConfirmPersonCc;
	}

	public void setFdConfirmPersonCc(String fdConfirmPersonCc) {
		this.fdConfirmPersonCc = fdConfirmPersonCc;
	}

	private String fdAuditResult;

	public String getFdAuditResult() {
		return fdAuditResult;
	}

	public void setFdAuditResult(String fdAuditResult) {
		this.fdAuditResult = fdAuditResult;
	}

	private String fdAuditResultDesc;

	public String getFdAuditResultDesc() {
		return fdAuditResultDesc;
	}

	public void setFdAuditResultDesc(String fdAuditResultDesc) {
		this.fdAuditResultDesc = fdAuditResultDesc;
	}

	/**
	 * The change service fee is kept apart from fdServiceFee; neither is derived from the other in
	 * this form.
	 */
	private String fdChangeServiceFee;

	public String getFdChangeServiceFee() {
		return fdChangeServiceFee;
	}

	public void setFdChangeServiceFee(String fdChangeServiceFee) {
		this.fdChangeServiceFee = fdChangeServiceFee;
	}

	private String fdChangeTicketStatus;

	public String getFdChangeTicketStatus() {
		return fdChangeTicketStatus;
	}

	public void setFdChangeTicketStatus(String fdChangeTicketStatus) {
		this.fdChangeTicketStatus = fdChangeTicketStatus;
	}

	private String fdChangeTicketStatusName;

	public String getFdChangeTicketStatusName() {
		return fdChangeTicketStatusName;
	}

	public void setFdChangeTicketStatusName(String fdChangeTicketStatusName) {
		this.fdChangeTicketStatusName = fdChangeTicketStatusName;
	}

	private String fdServerFrom;

	public String getFdServerFrom() {
		return fdServerFrom;
	}

	public void setFdServerFrom(String fdServerFrom) {
		this.fdServerFrom = fdServerFrom;
	}

	private String fdNeedBigInvoice;

	public String getFdNeedBigInvoice() {
		return fdNeedBigInvoice;
	}

	public void setFdNeedBigInvoice(String fdNeedBigInvoice) {
		this.fdNeedBigInvoice = fdNeedBigInvoice;
	}

	private String fdCountryCode;

	public String getFdCountryCode() {
		return fdCountryCode;
	}

	public void setFdCountryCode(String fdCountryCode) {
		this.fdCountryCode = fdCountryCode;
	}

	private String fdPlatformOrderId;

	public String getFdPlatformOrderId() {
		return fdPlatformOrderId;
	}

	public void setFdPlatformOrderId(String fdPlatformOrderId) {
		this.fdPlatformOrderId = fdPlatformOrderId;
	}

	/**
	 * This and the next fields hold shipping and receiver details as independent strings; no field
	 * is built from the others here.
	 */
	private String fdShipAddress;

	public String getFdShipAddress() {
		return fdShipAddress;
	}

	public void setFdShipAddress(String fdShipAddress) {
		this.fdShipAddress = fdShipAddress;
	}

	private String fdShipAddressDetail;

	public String getFdShipAddressDetail() {
		return fdShipAddressDetail;
	}

	public void setFdShipAddressDetail(String fdShipAddressDetail) {
		this.fdShipAddressDetail = fdShipAddressDetail;
	}

	private String fdShipZipCode;

	public String getFdShipZipCode() {
		return fdShipZipCode;
	}

	public void setFdShipZipCode(String fdShipZipCode) {
		this.fdShipZipCode = fdShipZipCode;
	}

	private String fdShipReceiverMobile;

	public String getFdShipReceiverMobile() {
		return fdShipReceiverMobile;
	}

	public void setFdShipReceiverMobile(String fdShipReceiverMobile) {
		this.fdShipReceiverMobile = fdShipReceiverMobile;
	}

	private String fdShipReceiverName;

	public String getFdShipReceiverName() {
		return fdShipReceiverName;
	}

	public void setFdShipReceiverName(String fdShipReceiverName) {
		this.fdShipReceiverName = fdShipReceiverName;
	}

	private String fdShipReceiverTel;

	public String getFdShipReceiverTel() {
		return fdShipReceiverTel;
	}

	public void setFdShipReceiverTel(String fdShipReceiverTel) {
		this.fdShipReceiverTel = fdShipReceiverTel;
	}

	/**
	 * fdAreaId and the province, city, area and address fields that follow are set separately;
	 * this form does not derive one from another.
	 */
	private String fdAreaId;

	public String getFdAreaId() {
		return fdAreaId;
	}

	public void setFdAreaId(String fdAreaId) {
		this.fdAreaId = fdAreaId;
	}

	private String fdProvince;

	public String getFdProvince() {
		return fdProvince;
	}

	public void setFdProvince(String fdProvince) {
		this.fdProvince = fdProvince;
	}

	private String fdCity;

	public String getFdCity() {
		return fdCity;
	}

	public void setFdCity(String fdCity) {
		this.fdCity = fdCity;
	}

	private String fdArea;

	public String getFdArea() {
		return fdArea;
	}

	public void setFdArea(String fdArea) {
		this.fdArea = fdArea;
	}

	private String fdAddress;

	public String getFdAddress() {
		return fdAddress;
	}

	public void setFdAddress(String fdAddress) {
		this.fdAddress = fdAddress;
	}

	private String fdShipmentCompany;

	public String getFdShipmentCompany() {
		return fdShipmentCompany;
	}

	public void setFdShipmentCompany(String fdShipmentCompany) {
		this.fdShipmentCompany = fdShipmentCompany;
	}

	private String fdShipmentNo;

	public String getFdShipmentNo() {
		return fdShipmentNo;
	}

	public void setFdShipmentNo(String fdShipmentNo) {
		this.fdShipmentNo = fdShipmentNo;
	}

	/**
	 * The delivery status and failure message are separate fields, so nothing here ensures a
	 * message is present only when delivery failed.
	 */
	private String fdDeliverStatus;

	public String getFdDeliverStatus() {
		return fdDeliverStatus;
	}

	public void setFdDeliverStatus(String fdDeliverStatus) {
		this.fdDeliverStatus = fdDeliverStatus;
	}

	private String fdDeliverFailMessage;

	public String getFdDeliverFailMessage() {
		return fdDeliverFailMessage;
	}

	public void setFdDeliverFailMessage(String fdDeliverFailMessage) {
		this.fdDeliverFailMessage = fdDeliverFailMessage;
	}

	/**
	 * The passenger detail list starts empty and is built for FsscCtripOrderTrainPassengerForm;
	 * reset replaces it with a new list of the same element class.
	 */
	private AutoArrayList fdPassengerInfo_Form = new AutoArrayList(
			FsscCtripOrderTrainPassengerForm.class);

	public AutoArrayList getFdPassengerInfo_Form() {
		return fdPassengerInfo_Form;
	}

	/**
	 * The setter stores the list it is given as is, so later changes the caller makes to that list
	 * show up in this form.
	 */
	public void setFdPassengerInfo_Form(AutoArrayList fdPassengerInfo_Form) {
		this.fdPassengerInfo_Form = fdPassengerInfo_Form;
	}

	/**
	 * A newly constructed form starts this flag at "0". Its field name is the third argument to
	 * the passenger list converter, so renaming the field also requires changing that string.
	 */
	private String fdPassengerInfo_Flag = "0";

	public String getFdPassengerInfo_Flag() {
		return fdPassengerInfo_Flag;
	}

	public void setFdPassengerInfo_Flag(String fdPassengerInfo_Flag) {
		this.fdPassengerInfo_Flag = fdPassengerInfo_Flag;
	}

	/**
	 * The ticket list follows the same pattern as the passenger list: an empty list for
	 * FsscCtripOrderTrainTicketForm, a "0" flag, and a converter entry that names both.
	 */
	private AutoArrayList fdTicketInfo_Form = new AutoArrayList(
			FsscCtripOrderTrainTicketForm.class);

	public AutoArrayList getFdTicketInfo_Form() {
		return fdTicketInfo_Form;
	}

	public void setFdTicketInfo_Form(AutoArrayList fdTicketInfo_Form) {
		this.fdTicketInfo_Form = fdTicketInfo_Form;
	}

	private String fdTicketInfo_Flag = "0";

	public String getFdTicketInfo_Flag() {
		return fdTicketInfo_Flag;
	}

	public void setFdTicketInfo_Flag(String fdTicketInfo_Flag) {
		this.fdTicketInfo_Flag = fdTicketInfo_Flag;
	}

	/**
	 * The payment list is built for FsscCtripOrderTrainPaymentForm and maps to the model property
	 * fdPaymentInfo.
	 */
	private AutoArrayList fdPaymentInfo_Form = new AutoArrayList(
			FsscCtripOrderTrainPaymentForm.class);

	public AutoArrayList getFdPaymentInfo_Form() {
		return fdPaymentInfo_Form;
	}

	public void setFdPaymentInfo_Form(AutoArrayList fdPaymentInfo_Form) {
		this.fdPaymentInfo_Form = fdPaymentInfo_Form;
	}

	private String fdPaymentInfo_Flag = "0";

	public String getFdPaymentInfo_Flag() {
		return fdPaymentInfo_Flag;
	}

	public void setFdPaymentInfo_Flag(String fdPaymentInfo_Flag) {
		this.fdPaymentInfo_Flag = fdPaymentInfo_Flag;
	}

	/**
	 * The insurance list is built for FsscCtripOrderTrainInsuranceForm; its flag,
	 * fdInsuranceInfo_Flag, is the name passed to its converter.
	 */
	private AutoArrayList fdInsuranceInfo_Form = new AutoArrayList(
			FsscCtripOrderTrainInsuranceForm.class);

	public AutoArrayList getFdInsuranceInfo_Form() {
		return fdInsuranceInfo_Form;
	}

	public void setFdInsuranceInfo_Form(AutoArrayList fdInsuranceInfo_Form) {
		this.fdInsuranceInfo_Form = fdInsuranceInfo_Form;
	}

	private String fdInsuranceInfo_Flag = "0";

	public String getFdInsuranceInfo_Flag() {
		return fdInsuranceInfo_Flag;
	}

	public void setFdInsuranceInfo_Flag(String fdInsuranceInfo_Flag) {
		this.fdInsuranceInfo_Flag = fdInsuranceInfo_Flag;
	}

	/**
	 * The list's element class is FsscCtripOrderTrainTinvoiceForm, while the field, its flag and
	 * the converter key all use the fdOrderTicketInvoice base name.
	 */
	private AutoArrayList fdOrderTicketInvoice_Form = new AutoArrayList(
			FsscCtripOrderTrainTinvoiceForm.class);

	public AutoArrayList getFdOrderTicketInvoice_Form() {
		return fdOrderTicketInvoice_Form;
	}

	public void setFdOrderTicketInvoice_Form(
			AutoArrayList fdOrderTicketInvoice_Form) {
		this.fdOrderTicketInvoice_Form = fdOrderTicketInvoice_Form;
	}

	private String fdOrderTicketInvoice_Flag = "0";

	public String getFdOrderTicketInvoice_Flag() {
		return fdOrderTicketInvoice_Flag;
	}

	public void setFdOrderTicketInvoice_Flag(String fdOrderTicketInvoice_Flag) {
		this.fdOrderTicketInvoice_Flag = fdOrderTicketInvoice_Flag;
	}

	/**
	 * The invoice image list is built for FsscCtripOrderTrainInvoiceImageForm and maps to the
	 * model property fdInvoiceImageList.
	 */
	private AutoArrayList fdInvoiceImageList_Form = new AutoArrayList(
			FsscCtripOrderTrainInvoiceImageForm.class);

	public AutoArrayList getFdInvoiceImageList_Form() {
		return fdInvoiceImageList_Form;
	}

	public void setFdInvoiceImageList_Form(AutoArrayList fdInvoiceImageList_Form) {
		this.fdInvoiceImageList_Form = fdInvoiceImageList_Form;
	}

	private String fdInvoiceImageList_Flag = "0";

	public String getFdInvoiceImageList_Flag() {
		return fdInvoiceImageList_Flag;
	}

	public void setFdInvoiceImageList_Flag(String fdInvoiceImageList_Flag) {
		this.fdInvoiceImageList_Flag = fdInvoiceImageList_Flag;
	}

	/**
	 * The control list is built for FsscCtripOrderTrainControlForm and is the last of the seven
	 * child lists; it maps to fdControlList.
	 */
	private AutoArrayList fdControlList_Form = new AutoArrayList(
			FsscCtripOrderTrainControlForm.class);

	public AutoArrayList getFdControlList_Form() {
		return fdControlList_Form;
	}

	public void setFdControlList_Form(AutoArrayList fdControlList_Form) {
		this.fdControlList_Form = fdControlList_Form;
	}

	/**
	 * As with the other six flags, the field starts at "0" and is set to null by reset.
	 */
	private String fdControlList_Flag = "0";

	public String getFdControlList_Flag() {
		return fdControlList_Flag;
	}

	public void setFdControlList_Flag(String fdControlList_Flag) {
		this.fdControlList_Flag = fdControlList_Flag;
	}

	/**
	 * 附件机制的Form
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(
			AttachmentDetailsForm.class);

	/**
	 * Returns the live attachment map, not a copy, so callers that add entries change this form's
	 * state; after reset, a map obtained earlier is no longer the one this method returns.
	 */
	@Override
	public AutoHashMap getAttachmentForms() {
		return this.attachmentForms;
	}


}
