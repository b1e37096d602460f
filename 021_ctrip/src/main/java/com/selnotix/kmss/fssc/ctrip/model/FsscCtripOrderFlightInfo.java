/*
 * Holds one flight-ticket order for the model layer: order, traveller, approval, cost-center,
 * contact and fee fields as plain values, plus five lists of child records for flights,
 * passengers, refunds, changes and segment print data. When the framework turns the model into a
 * FsscCtripOrderFlightInfoForm, getToFormPropertyMap supplies the rules: the inherited entries
 * plus one list convertor per child list, each pointing at a form property whose name ends in
 * "_Form". The map is built on first use and then cached in a static field that every instance
 * shares. Attachments are reached through an AutoHashMap created once per instance.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderFlightInfoForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.List;

/**
 * 飞机票详情 实体对象
 */
public class FsscCtripOrderFlightInfo extends BaseModel implements IAttachment {

	/**
	 * Shared by every instance of this class and null until the first call to getToFormPropertyMap
	 * fills it; every later call returns this same object.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * 获取Form类名
	 */
	@Override
    @SuppressWarnings({ "rawtypes" })
	public Class<FsscCtripOrderFlightInfoForm> getFormClass() {
		// Names the form type the framework builds from this model; the mapping returned by
		// getToFormPropertyMap fills that form.
		return FsscCtripOrderFlightInfoForm.class;
	}

	/**
	 * 转Form时的属性映射
	 */
	@Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The null check makes the map get built only once for the class; after that, the puts
		// below are skipped and the cached map is reused.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The superclass entries are copied in first, so the puts that follow can add new keys
			// or replace an inherited entry that uses the same key.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Registers a list convertor for the fdFlightEntity property, with fdFlightEntity_Form
			// as its target name. The key must match the bean property of getFdFlightEntity, so
			// renaming that accessor means changing this key too.
			toFormPropertyMap.put("fdFlightEntity", new ModelConvertor_ModelListToFormList("fdFlightEntity_Form"));
			// Same pattern for the passenger list. The target name fdPassenger_Form is the source
			// name with "_Form" added, like the other four list entries.
			toFormPropertyMap.put("fdPassenger", new ModelConvertor_ModelListToFormList("fdPassenger_Form"));
			// Refund records are wired the same way; the key must stay in step with
			// getFdRefundInfo and setFdRefundInfo.
			toFormPropertyMap.put("fdRefundInfo", new ModelConvertor_ModelListToFormList("fdRefundInfo_Form"));
			// The field starts with a capital F; the key is the bean property name of its accessors.
			toFormPropertyMap.put("flightChangeInfo", new ModelConvertor_ModelListToFormList("flightChangeInfo_Form"));
			// Last of the five list convertors. The child properties are not listed here by hand,
			// so they come from the copied superclass entries or from whatever default the
			// framework applies.
			toFormPropertyMap.put("fdSegmentPrintInfo", new ModelConvertor_ModelListToFormList("fdSegmentPrintInfo_Form"));
			}
		// Returns the shared instance itself, so any change a caller makes to it affects the
		// conversion of every FsscCtripOrderFlightInfo.
		return toFormPropertyMap;
	}
	/**
	 * 重算域
	 */
	@Override
    public void recalculateFields() {
		// Only delegates to the superclass. No field of this class is recomputed here; for
		// example, fdAmount is not derived from the fee fields or the child lists.
		super.recalculateFields();
	}

	/**
	 * 附件
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
	
	/**
	 * Hands out the live map, not a copy. The field is set when the object is constructed and has
	 * no setter, so this never returns null.
	 */
	public AutoHashMap getAttachmentForms() {
		return this.attachmentForms;
	}

	//用户ID
	private String fdUid;

	/**
	 * User id kept as a plain string; nothing in this class checks it against fdEmployeeId or
	 * fdCtripCardNo.
	 */
	public String getFdUid() {
		return fdUid;
	}

	public void setFdUid(String fdUid) {
		this.fdUid = fdUid;
	}

//职级
	private String fdRank;

	public String getFdRank() {
		return fdRank;
	}

	public void setFdRank(String fdRank) {
		this.fdRank = fdRank;
	}

	//当前审核类型
	private String fdConfirmType;

	/**
	 * Approval type for the first approval step, stored exactly as given. fdConfirmTypeTwo below
	 * holds the value for the second step.
	 */
	public String getFdConfirmType() {
		return fdConfirmType;
	}

	public void setFdConfirmType(String fdConfirmType) {
		this.fdConfirmType = fdConfirmType;
	}

	//第二审核类型
	private String fdConfirmTypeTwo;

	public String getFdConfirmTypeTwo() {
		return fdConfirmTypeTwo;
	}

	public void setFdConfirmTypeTwo(String fdConfirmTypeTwo) {
		this.fdConfirmTypeTwo = fdConfirmTypeTwo;
	}

//当前审核
	private String fdConfirmPerson;

	/**
	 * The approver fields come in pairs, a current one and a "Two" one, for person, cc, name and
	 * employee id. Each getter and setter touches only its own field, so keeping a pair consistent
	 * is up to the caller.
	 */
	public String getFdConfirmPerson() {
		return fdConfirmPerson;
	}

	public void setFdConfirmPerson(String fdConfirmPerson) {
		this.fdConfirmPerson = fdConfirmPerson;
	}

	//第二审核
	private String fdConfirmPersonTwo;

	public String getFdConfirmPersonTwo() {
		return fdConfirmPersonTwo;
	}

	public void setFdConfirmPersonTwo(String fdConfirmPersonTwo) {
		this.fdConfirmPersonTwo = fdConfirmPersonTwo;
	}

//当前抄送人

	private String fdConfirmPersonCc;

	public String getFdConfirmPersonCc() {
		return fdConfirmPersonCc;
	}

	public void setFdConfirmPersonCc(String fdConfirmPersonCc) {
		this.fdConfirmPersonCc = fdConfirmPersonCc;
	}

	//第二抄送人
	private String fdConfirmPersonCcTwo;
	/**
	 * Second cc person; its display name is kept separately in fdConfirmPersonCcNameTwo and is not
	 * derived from this value.
	 */
	public String getFdConfirmPersonCcTwo() {
		return fdConfirmPersonCcTwo;
	}
	public void setFdConfirmPersonCcTwo(String fdConfirmPersonCcTwo) {
		this.fdConfirmPersonCcTwo = fdConfirmPersonCcTwo;
	}

	//当前审核人名字
	private String fdConfirmPersonName;

	/**
	 * Approver names are stored alongside the person values and are never looked up from them, so
	 * a name can fall out of date if only the person is changed.
	 */
	public String getFdConfirmPersonName() {
		return fdConfirmPersonName;
	}

	public void setFdConfirmPersonName(String fdConfirmPersonName) {
		this.fdConfirmPersonName = fdConfirmPersonName;
	}

	//第二审核人名字
	private String fdConfirmPersonNameTwo;

	public String getFdConfirmPersonNameTwo() {
		return fdConfirmPersonNameTwo;
	}

	public void setFdConfirmPersonNameTwo(String fdConfirmPersonNameTwo) {
		this.fdConfirmPersonNameTwo = fdConfirmPersonNameTwo;
	}

	//当前抄送人名字
	private String fdConfirmPersonCcName;

	public String getFdConfirmPersonCcName() {
		return fdConfirmPersonCcName;
	}

	public void setFdConfirmPersonCcName(String fdConfirmPersonCcName) {
		this.fdConfirmPersonCcName = fdConfirmPersonCcName;
	}

	//第二抄送人名字
	private String fdConfirmPersonCcNameTwo;

	public String getFdConfirmPersonCcNameTwo() {
		return fdConfirmPersonCcNameTwo;
	}

	public void setFdConfirmPersonCcNameTwo(String fdConfirmPersonCcNameTwo) {
		this.fdConfirmPersonCcNameTwo = fdConfirmPersonCcNameTwo;
	}


	//成本中心/组织1
	private String fdCostCenterOne;
	
	/**
	 * First of six cost-center or organisation slots, One through Six, each a free string with no
	 * validation or cross-check.
	 */
	public String getFdCostCenterOne() {
		return this.fdCostCenterOne;
	}

	public void setFdCostCenterOne(String fdCostCenterOne) {
		this.fdCostCenterOne = fdCostCenterOne;
	}
	
	
	//成本中心/组织2
	private String fdCostCenterTwo;
	
	public String getFdCostCenterTwo() {
		return this.fdCostCenterTwo;
	}

	public void setFdCostCenterTwo(String fdCostCenterTwo) {
		this.fdCostCenterTwo = fdCostCenterTwo;
	}
	
	
	//成本中心/组织3
	private String fdCostCenterThree;
	
	public String getFdCostCenterThree() {
		return this.fdCostCenterThree;
	}

	public void setFdCostCenterThree(String fdCostCenterThree) {
		this.fdCostCenterThree = fdCostCenterThree;
	}
	
	
	//成本中心/组织4
	private String fdCostCenterFour;
	
	public String getFdCostCenterFour() {
		return this.fdCostCenterFour;
	}

	public void setFdCostCenterFour(String fdCostCenterFour) {
		this.fdCostCenterFour = fdCostCenterFour;
	}
	
	
	//成本中心/组织5
	private String fdCostCenterFive;
	
	public String getFdCostCenterFive() {
		return this.fdCostCenterFive;
	}

	public void setFdCostCenterFive(String fdCostCenterFive) {
		this.fdCostCenterFive = fdCostCenterFive;
	}
	
	
	//成本中心/组织6
	private String fdCostCenterSix;
	
	public String getFdCostCenterSix() {
		return this.fdCostCenterSix;
	}

	public void setFdCostCenterSix(String fdCostCenterSix) {
		this.fdCostCenterSix = fdCostCenterSix;
	}
	
	
	//出差事由
	private String fdJourneyReason;
	
	/**
	 * Trip reason as free text; an empty or null value is stored unchanged.
	 */
	public String getFdJourneyReason() {
		return this.fdJourneyReason;
	}

	public void setFdJourneyReason(String fdJourneyReason) {
		this.fdJourneyReason = fdJourneyReason;
	}
	
	
	//项目
	private String fdProject;
	
	public String getFdProject() {
		return this.fdProject;
	}

	public void setFdProject(String fdProject) {
		this.fdProject = fdProject;
	}
	
	
	//自定义标志1
	private String fdDefineFlag;
	
	/**
	 * Two custom flag slots, held as strings rather than booleans, so any value is accepted.
	 */
	public String getFdDefineFlag() {
		return this.fdDefineFlag;
	}

	public void setFdDefineFlag(String fdDefineFlag) {
		this.fdDefineFlag = fdDefineFlag;
	}
	
	
	//自定义标志2
	private String fdDefineFlagTwo;
	
	public String getFdDefineFlagTwo() {
		return this.fdDefineFlagTwo;
	}

	public void setFdDefineFlagTwo(String fdDefineFlagTwo) {
		this.fdDefineFlagTwo = fdDefineFlagTwo;
	}
	
	
	//员工工号
	private String fdEmployeeId;
	
	public String getFdEmployeeId() {
		return this.fdEmployeeId;
	}

	public void setFdEmployeeId(String fdEmployeeId) {
		this.fdEmployeeId = fdEmployeeId;
	}
	
	
	//地点
	private String fdWorkCity;
	
	public String getFdWorkCity() {
		return this.fdWorkCity;
	}

	public void setFdWorkCity(String fdWorkCity) {
		this.fdWorkCity = fdWorkCity;
	}
	
	
	//部门自定义1
	private String fdDeptOne;
	
	/**
	 * First of ten department custom slots, One through Ten. Each slot is independent, and nothing
	 * here requires the lower-numbered ones to be filled first.
	 */
	public String getFdDeptOne() {
		return this.fdDeptOne;
	}

	public void setFdDeptOne(String fdDeptOne) {
		this.fdDeptOne = fdDeptOne;
	}
	
	
	//部门自定义2
	private String fdDeptTwo;
	
	public String getFdDeptTwo() {
		return this.fdDeptTwo;
	}

	public void setFdDeptTwo(String fdDeptTwo) {
		this.fdDeptTwo = fdDeptTwo;
	}
	
	
	//部门自定义3
	private String fdDeptThree;
	
	public String getFdDeptThree() {
		return this.fdDeptThree;
	}

	public void setFdDeptThree(String fdDeptThree) {
		this.fdDeptThree = fdDeptThree;
	}
	
	
	//部门自定义4
	private String fdDeptFour;
	
	public String getFdDeptFour() {
		return this.fdDeptFour;
	}

	public void setFdDeptFour(String fdDeptFour) {
		this.fdDeptFour = fdDeptFour;
	}
	
	
	//部门自定义5
	private String fdDeptFive;
	
	public String getFdDeptFive() {
		return this.fdDeptFive;
	}

	public void setFdDeptFive(String fdDeptFive) {
		this.fdDeptFive = fdDeptFive;
	}
	
	
	//部门自定义6
	private String fdDeptSix;
	
	public String getFdDeptSix() {
		return this.fdDeptSix;
	}

	public void setFdDeptSix(String fdDeptSix) {
		this.fdDeptSix = fdDeptSix;
	}
	
	
	//部门自定义7
	private String fdDeptSeven;
	
	public String getFdDeptSeven() {
		return this.fdDeptSeven;
	}

	public void setFdDeptSeven(String fdDeptSeven) {
		this.fdDeptSeven = fdDeptSeven;
	}
	
	
	//部门自定义8
	private String fdDeptEigth;
	
	/**
	 * The accessor names repeat the field's spelling, so the bean property is fdDeptEigth; any
	 * mapping by property name has to use that exact spelling.
	 */
	public String getFdDeptEigth() {
		return this.fdDeptEigth;
	}

	public void setFdDeptEigth(String fdDeptEigth) {
		this.fdDeptEigth = fdDeptEigth;
	}
	
	
	//部门自定义9
	private String fdDeptNine;
	
	public String getFdDeptNine() {
		return this.fdDeptNine;
	}

	public void setFdDeptNine(String fdDeptNine) {
		this.fdDeptNine = fdDeptNine;
	}
	
	
	//部门自定义10
	private String fdDeptTen;
	
	public String getFdDeptTen() {
		return this.fdDeptTen;
	}

	public void setFdDeptTen(String fdDeptTen) {
		this.fdDeptTen = fdDeptTen;
	}
	
	
	//携程卡号
	private String fdCtripCardNo;
	
	public String getFdCtripCardNo() {
		return this.fdCtripCardNo;
	}

	public void setFdCtripCardNo(String fdCtripCardNo) {
		this.fdCtripCardNo = fdCtripCardNo;
	}
	
	
	//出差人姓名
	private String fdName;
	
	public String getFdName() {
		return this.fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
	
	
	//舱位名称
	private String fdFlightClass;
	
	public String getFdFlightClass() {
		return this.fdFlightClass;
	}

	public void setFdFlightClass(String fdFlightClass) {
		this.fdFlightClass = fdFlightClass;
	}
	
	
	//是否在线
	private String fdIsOnline;
	
	/**
	 * Online flag kept as a String, not a boolean, so null, empty or any text value can be stored.
	 */
	public String getFdIsOnline() {
		return this.fdIsOnline;
	}

	public void setFdIsOnline(String fdIsOnline) {
		this.fdIsOnline = fdIsOnline;
	}
	
	
	//出差人别名
	private String fdNickName;
	
	public String getFdNickName() {
		return this.fdNickName;
	}

	public void setFdNickName(String fdNickName) {
		this.fdNickName = fdNickName;
	}
	
	
	//出差单号
	private String fdJourneyId;
	
	public String getFdJourneyId() {
		return this.fdJourneyId;
	}

	public void setFdJourneyId(String fdJourneyId) {
		this.fdJourneyId = fdJourneyId;
	}
	
	
	//出票时间
	private String fdPrintTicketTime;
	
	/**
	 * Ticket time is held as a String, not a date type, so no format is checked or parsed here;
	 * the same is true for fdOrderDate below.
	 */
	public String getFdPrintTicketTime() {
		return this.fdPrintTicketTime;
	}

	public void setFdPrintTicketTime(String fdPrintTicketTime) {
		this.fdPrintTicketTime = fdPrintTicketTime;
	}
	
	
	//订单预订日期
	private String fdOrderDate;
	
	public String getFdOrderDate() {
		return this.fdOrderDate;
	}

	public void setFdOrderDate(String fdOrderDate) {
		this.fdOrderDate = fdOrderDate;
	}
	
	
	//代订人工号
	private String fdPreEmployeeId;
	
	public String getFdPreEmployeeId() {
		return this.fdPreEmployeeId;
	}

	public void setFdPreEmployeeId(String fdPreEmployeeId) {
		this.fdPreEmployeeId = fdPreEmployeeId;
	}
	
	
	//原订单号
	private String fdRebookOrderId;
	
	/**
	 * Keeps the id of the order this one rebooks. It is only stored, and the class never resolves
	 * it to another FsscCtripOrderFlightInfo.
	 */
	public String getFdRebookOrderId() {
		return this.fdRebookOrderId;
	}

	public void setFdRebookOrderId(String fdRebookOrderId) {
		this.fdRebookOrderId = fdRebookOrderId;
	}
	
	
	//职级
	private String fdRankName;
	
	/**
	 * A separate field from fdRank above; the two are set independently, and fdRankNameEn holds
	 * the English form.
	 */
	public String getFdRankName() {
		return this.fdRankName;
	}

	public void setFdRankName(String fdRankName) {
		this.fdRankName = fdRankName;
	}
	
	
	//职级英文名
	private String fdRankNameEn;
	
	public String getFdRankNameEn() {
		return this.fdRankNameEn;
	}

	public void setFdRankNameEn(String fdRankNameEn) {
		this.fdRankNameEn = fdRankNameEn;
	}
	
	
	//当前审核人员工号
	private String fdConfirmPersonEid;
	
	/**
	 * Employee id of the current approver, the third value kept for that person along with the
	 * person and name fields.
	 */
	public String getFdConfirmPersonEid() {
		return this.fdConfirmPersonEid;
	}

	public void setFdConfirmPersonEid(String fdConfirmPersonEid) {
		this.fdConfirmPersonEid = fdConfirmPersonEid;
	}
	
	
	//第二审核人员工号
	private String fdConfirmPersonEidTwo;
	
	public String getFdConfirmPersonEidTwo() {
		return this.fdConfirmPersonEidTwo;
	}

	public void setFdConfirmPersonEidTwo(String fdConfirmPersonEidTwo) {
		this.fdConfirmPersonEidTwo = fdConfirmPersonEidTwo;
	}
	
	
	//订单状态
	private String fdOrderStatus;
	
	/**
	 * Order status stored as free text; no transition rules are enforced in this class.
	 */
	public String getFdOrderStatus() {
		return this.fdOrderStatus;
	}

	public void setFdOrderStatus(String fdOrderStatus) {
		this.fdOrderStatus = fdOrderStatus;
	}
	
	
	//项目代码
	private String fdProjectCode;
	
	public String getFdProjectCode() {
		return this.fdProjectCode;
	}

	public void setFdProjectCode(String fdProjectCode) {
		this.fdProjectCode = fdProjectCode;
	}
	
	
	//配送信息
	private String fdDeliveryInfo;
	
	public String getFdDeliveryInfo() {
		return this.fdDeliveryInfo;
	}

	public void setFdDeliveryInfo(String fdDeliveryInfo) {
		this.fdDeliveryInfo = fdDeliveryInfo;
	}
	
	
	//联系电话
	private String fdContactPhone;
	
	/**
	 * Contact phone, mobile, name, email and delivery address are separate strings, and none is
	 * derived from fdDeliveryInfo.
	 */
	public String getFdContactPhone() {
		return this.fdContactPhone;
	}

	public void setFdContactPhone(String fdContactPhone) {
		this.fdContactPhone = fdContactPhone;
	}
	
	
	//手机号码
	private String fdContactMobile;
	
	public String getFdContactMobile() {
		return this.fdContactMobile;
	}

	public void setFdContactMobile(String fdContactMobile) {
		this.fdContactMobile = fdContactMobile;
	}
	
	
	//联系人
	private String fdContactName;
	
	public String getFdContactName() {
		return this.fdContactName;
	}

	public void setFdContactName(String fdContactName) {
		this.fdContactName = fdContactName;
	}
	
	
	//配送地址
	private String fdDeliveryAddress;
	
	public String getFdDeliveryAddress() {
		return this.fdDeliveryAddress;
	}

	public void setFdDeliveryAddress(String fdDeliveryAddress) {
		this.fdDeliveryAddress = fdDeliveryAddress;
	}
	
	
	//邮箱地址
	private String fdContactEmail;
	
	public String getFdContactEmail() {
		return this.fdContactEmail;
	}

	public void setFdContactEmail(String fdContactEmail) {
		this.fdContactEmail = fdContactEmail;
	}
	
	
	//关联订单号
	private String fdRelatedOrderId;
	
	public String getFdRelatedOrderId() {
		return this.fdRelatedOrderId;
	}

	public void setFdRelatedOrderId(String fdRelatedOrderId) {
		this.fdRelatedOrderId = fdRelatedOrderId;
	}
	
	
	//快递ID
	private String fdExpressId;
	
	public String getFdExpressId() {
		return this.fdExpressId;
	}

	public void setFdExpressId(String fdExpressId) {
		this.fdExpressId = fdExpressId;
	}
	
	
	//订单ID
	private String fdOrderId;
	
	/**
	 * Order id as a string; it is unrelated to any id the BaseModel superclass may keep.
	 */
	public String getFdOrderId() {
		return this.fdOrderId;
	}

	public void setFdOrderId(String fdOrderId) {
		this.fdOrderId = fdOrderId;
	}
	
	
	//代订人姓名
	private String fdPreEmployName;
	
	public String getFdPreEmployName() {
		return this.fdPreEmployName;
	}

	public void setFdPreEmployName(String fdPreEmployName) {
		this.fdPreEmployName = fdPreEmployName;
	}
	
	
	//账户ID
	private String fdAccountId;
	
	public String getFdAccountId() {
		return this.fdAccountId;
	}

	public void setFdAccountId(String fdAccountId) {
		this.fdAccountId = fdAccountId;
	}
	
	
	//子账户ID
	private String fdSubAccountId;
	
	public String getFdSubAccountId() {
		return this.fdSubAccountId;
	}

	public void setFdSubAccountId(String fdSubAccountId) {
		this.fdSubAccountId = fdSubAccountId;
	}
	
	
	//订单总金额
	private Double fdAmount;
	
	/**
	 * Amounts are Double wrappers, so an unset value reads back as null, not 0.0; code that sums
	 * fdAmount, fdChangeAmount, fdRefundAmount or fdInsuranceFee has to handle null.
	 */
	public Double getFdAmount() {
		return this.fdAmount;
	}

	public void setFdAmount(Double fdAmount) {
		this.fdAmount = fdAmount;
	}
	
	
	//改签费
	private Double fdChangeAmount;
	
	public Double getFdChangeAmount() {
		return this.fdChangeAmount;
	}

	public void setFdChangeAmount(Double fdChangeAmount) {
		this.fdChangeAmount = fdChangeAmount;
	}
	
	
	//退票费
	private Double fdRefundAmount;
	
	/**
	 * Refund fee kept as a single total; the per-refund details live in the fdRefundInfo list and
	 * are not summed into this field.
	 */
	public Double getFdRefundAmount() {
		return this.fdRefundAmount;
	}

	public void setFdRefundAmount(Double fdRefundAmount) {
		this.fdRefundAmount = fdRefundAmount;
	}
	
	
	//保险费用
	private Double fdInsuranceFee;
	
	public Double getFdInsuranceFee() {
		return this.fdInsuranceFee;
	}

	public void setFdInsuranceFee(Double fdInsuranceFee) {
		this.fdInsuranceFee = fdInsuranceFee;
	}
	
	
	//支付方式
	private String fdCorpPayType;
	
	/**
	 * Payment type as free text; amounts are not adjusted by it here.
	 */
	public String getFdCorpPayType() {
		return this.fdCorpPayType;
	}

	public void setFdCorpPayType(String fdCorpPayType) {
		this.fdCorpPayType = fdCorpPayType;
	}
	
	//服务来源
	private String fdServerFrom;

	/**
	 * Service source kept as a plain string and not used by any other method of this class.
	 */
	public String getFdServerFrom() {
		return fdServerFrom;
	}

	public void setFdServerFrom(String fdServerFrom) {
		this.fdServerFrom = fdServerFrom;
	}

	//飞行信息
	private List<FsscCtripOrderFlightEndtity> fdFlightEntity;
	
	/**
	 * The list is returned and stored by reference, with no copy and no null-to-empty conversion,
	 * so it stays null until a setter runs. Its property name is the key in getToFormPropertyMap.
	 */
	public List<FsscCtripOrderFlightEndtity> getFdFlightEntity() {
		return this.fdFlightEntity;
	}
	
	public void setFdFlightEntity(List<FsscCtripOrderFlightEndtity> fdFlightEntity) {
		this.fdFlightEntity = fdFlightEntity;
	}
	
	//乘客信息
	private List<FsscCtripOrderFlightPassenger> fdPassenger;
	
	/**
	 * Passenger records, returned by reference like the other child lists; getToFormPropertyMap
	 * maps them to fdPassenger_Form.
	 */
	public List<FsscCtripOrderFlightPassenger> getFdPassenger() {
		return this.fdPassenger;
	}
	
	public void setFdPassenger(List<FsscCtripOrderFlightPassenger> fdPassenger) {
		this.fdPassenger = fdPassenger;
	}
	
	//退款信息
	private List<FsscCtripOrderFlightRefundInfo> fdRefundInfo;
	
	/**
	 * Refund child records, returned as the stored list or null, the same as the other list
	 * getters.
	 */
	public List<FsscCtripOrderFlightRefundInfo> getFdRefundInfo() {
		return this.fdRefundInfo;
	}
	
	public void setFdRefundInfo(List<FsscCtripOrderFlightRefundInfo> fdRefundInfo) {
		this.fdRefundInfo = fdRefundInfo;
	}
	
	//改签信息
	private List<FsscCtripOrderFlightChange> FlightChangeInfo;
	
	/**
	 * The getter and setter follow the capitalised field name; their bean property, flightChangeInfo,
	 * is the key above.
	 */
	public List<FsscCtripOrderFlightChange> getFlightChangeInfo() {
		// Reads the capital-F field; the form mapping reaches this value only through the
		// accessor's bean name.
		return this.FlightChangeInfo;
	}
	
	public void setFlightChangeInfo(List<FsscCtripOrderFlightChange> FlightChangeInfo) {
		this.FlightChangeInfo = FlightChangeInfo;
	}
	
	//订单打印信息
	private List<FsscCtripOrderFlightSegment> fdSegmentPrintInfo;
	
	/**
	 * Segment print records, the last list in the form mapping, under the key fdSegmentPrintInfo.
	 */
	public List<FsscCtripOrderFlightSegment> getFdSegmentPrintInfo() {
		return this.fdSegmentPrintInfo;
	}
	
	/**
	 * Replaces the whole list reference; entries are not merged or copied, so later changes to the
	 * caller's list show up here as well.
	 */
	public void setFdSegmentPrintInfo(List<FsscCtripOrderFlightSegment> fdSegmentPrintInfo) {
		this.fdSegmentPrintInfo = fdSegmentPrintInfo;
	}
	
}
