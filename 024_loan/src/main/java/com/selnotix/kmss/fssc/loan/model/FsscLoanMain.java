/*
 * Holds one loan application as a persistent model: amounts in original and local currency, payee
 * and bank details, references to people, departments and base data, status strings, and
 * recycle-bin fields. getToFormPropertyMap builds a static map once, under a class-wide lock,
 * pairing these properties with FsscLoanMainForm properties. Referenced objects are flattened into
 * id and name fields, and lists into id and name strings. Helper objects for workflow, attachments
 * and extension data are created with each instance and returned unchanged by their getters.
 * isNeedIndex ties indexing to the delete flag, and two text fields are read and written through
 * lazy-field hooks.
 */
package com.selnotix.kmss.fssc.loan.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCostCenter;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCurrency;
import com.selnotix.kmss.eop.basedata.model.EopBasedataInnerOrder;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayBank;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayWay;
import com.selnotix.kmss.eop.basedata.model.EopBasedataProject;
import com.selnotix.kmss.eop.basedata.model.EopBasedataWbs;
import com.selnotix.kmss.fssc.loan.forms.FsscLoanMainForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModel;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.recycle.model.ISysRecycleModel;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainModel;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FsscLoanMain extends ExtendAuthModel implements ISysLbpmMainModel, IAttachment, ISysCirculationModel, ISysRelationMainModel, IExtendDataModel, InterceptFieldEnabled, ISysRecycleModel {

	/**
	 * Shared by every instance and filled only by the first getToFormPropertyMap call; later calls
	 * return the same object.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * 表单类对应关系合集
	 */
	@Override
	public Class<FsscLoanMainForm> getFormClass() {
		return FsscLoanMainForm.class;
	}

	/**
	 * model类属性与form类属性对应关系合集
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Every call takes the class lock, even once the map is built, so the null check and the
		// whole fill act as one step. Without it, a concurrent caller could see a half-filled map
		// or two threads could each build one.
		synchronized (FsscLoanMain.class) {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's entries are copied first, so the puts below replace any parent entry
			// with the same key instead of being overwritten by it.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Creation and publish times are converted with time of day ("datetime"), while the
			// expected repayment date is converted as a plain "date".
			toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("fdExpectedDate", new ModelConvertor_Common("fdExpectedDate").setDateTimeType("date"));
			toFormPropertyMap.put("docPublishTime", new ModelConvertor_Common("docPublishTime").setDateTimeType("datetime"));
			// These four are registered as no-convert properties rather than mapped.
			// authReaderFlag has no backing field here and comes from the fixed getter further
			// down.
			toFormPropertyMap.addNoConvertProperty("authReaderFlag");
			toFormPropertyMap.addNoConvertProperty("authEditorFlag");
			toFormPropertyMap.addNoConvertProperty("extendDataXML");
			toFormPropertyMap.addNoConvertProperty("extendFilePath");
			
			// A dotted key reads a property of the referenced object into a flat form field, e.g.
			// docTemplate.fdId goes to docTemplateId. Most references get an fdId entry and an
			// fdName entry; docTemplate also supplies its subject type.
			toFormPropertyMap.put("docTemplate.fdSubjectType", "docTemplateSubjectType");
			toFormPropertyMap.put("docTemplate.fdName", "docTemplateName");
			toFormPropertyMap.put("docTemplate.fdId", "docTemplateId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("fdLoanPerson.fdName", "fdLoanPersonName");
			toFormPropertyMap.put("fdLoanPerson.fdId", "fdLoanPersonId");
			toFormPropertyMap.put("fdLoanChargePerson.fdName", "fdLoanChargePersonName");
			toFormPropertyMap.put("fdLoanChargePerson.fdId", "fdLoanChargePersonId");
			toFormPropertyMap.put("fdLoanChargeCenter.fdName", "fdLoanChargeCenterName");
			toFormPropertyMap.put("fdLoanChargeCenter.fdId", "fdLoanChargeCenterId");
			toFormPropertyMap.put("fdLoanDept.fdName", "fdLoanDeptName");
			toFormPropertyMap.put("fdLoanDept.fdId", "fdLoanDeptId");
			toFormPropertyMap.put("fdCostCenter.fdName", "fdCostCenterName");
			toFormPropertyMap.put("fdCostCenter.fdId", "fdCostCenterId");
			toFormPropertyMap.put("fdCompany.fdName", "fdCompanyName");
			toFormPropertyMap.put("fdCompany.fdId", "fdCompanyId");
			toFormPropertyMap.put("fdBasePayWay.fdName", "fdBasePayWayName");
			toFormPropertyMap.put("fdBasePayWay.fdId", "fdBasePayWayId");
			toFormPropertyMap.put("docCreatorDept.fdName", "docCreatorDeptName");
			toFormPropertyMap.put("docCreatorDept.fdId", "docCreatorDeptId");
			toFormPropertyMap.put("fdBaseProject.fdName", "fdBaseProjectName");
			toFormPropertyMap.put("fdBaseProject.fdId", "fdBaseProjectId");
			toFormPropertyMap.put("fdBaseProjectAccounting.fdName", "fdBaseProjectAccountingName");
			toFormPropertyMap.put("fdBaseProjectAccounting.fdId", "fdBaseProjectAccountingId");
			toFormPropertyMap.put("fdBaseCurrency.fdName", "fdBaseCurrencyName");
			toFormPropertyMap.put("fdBaseCurrency.fdId", "fdBaseCurrencyId");
			toFormPropertyMap.put("fdBaseWbs.fdName", "fdBaseWbsName");
			toFormPropertyMap.put("fdBaseWbs.fdId", "fdBaseWbsId");
			toFormPropertyMap.put("fdBaseInnerOrder.fdName", "fdBaseInnerOrderName");
			toFormPropertyMap.put("fdBaseInnerOrder.fdId", "fdBaseInnerOrderId");
			// The bank is the one reference whose display name is read from fdBankName rather than
			// fdName.
			toFormPropertyMap.put("fdBank.fdBankName", "fdBankName");
			toFormPropertyMap.put("fdBank.fdId", "fdBankId");
			// Lists are split into two form strings, as the colon-paired arguments show: each
			// element's fdId goes to the first target and its fdName to the second. For example,
			// authReaders fills authReaderIds and authReaderNames.
			toFormPropertyMap.put("authReaders",new ModelConvertor_ModelListToString("authReaderIds:authReaderNames","fdId:fdName"));
			toFormPropertyMap.put("authEditors",new ModelConvertor_ModelListToString("authEditorIds:authEditorNames","fdId:fdName"));
			// The offsetters list is converted the same way as the authorization lists, into
			// fdOffsetterIds and fdOffsetterNames.
			toFormPropertyMap.put("fdOffsetters",new ModelConvertor_ModelListToString("fdOffsetterIds:fdOffsetterNames","fdId:fdName"));
			toFormPropertyMap.put("authAttCopys",new ModelConvertor_ModelListToString("authAttCopyIds:authAttCopyNames","fdId:fdName"));
			toFormPropertyMap.put("authAttDownloads",new ModelConvertor_ModelListToString("authAttDownloadIds:authAttDownloadNames","fdId:fdName"));
			toFormPropertyMap.put("authAttPrints",new ModelConvertor_ModelListToString("authAttPrintIds:authAttPrintNames","fdId:fdName"));
		}
		}
		// The returned map is the shared static instance, so a change made by one caller is seen
		// for every FsscLoanMain.
		return toFormPropertyMap;
	}

	/**
	 * 银行
	 */
	private EopBasedataPayBank fdBank;
	public EopBasedataPayBank getFdBank() {
		return fdBank;
	}

	public void setFdBank(EopBasedataPayBank fdBank) {
		this.fdBank = fdBank;
	}

	/**
	 * 借款金额
	 */
	private Double fdApplyMoney;
	/**
	 * Kept apart from fdLoanMoney, the local-currency amount. This class stores both as given and
	 * derives neither from the other or from fdExchangeRate.
	 */
	public Double getFdApplyMoney() {
		return fdApplyMoney;
	}

	public void setFdApplyMoney(Double fdApplyMoney) {
		this.fdApplyMoney = fdApplyMoney;
	}

	/**
	 * 发布时间
	 */
	private Date docPublishTime;
	public Date getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(Date docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

	/**
	 * Runs the parent's recalculation first, then reads the reader flag. With the override below,
	 * that flag is the constant false.
	 */
	@Override
	public void recalculateFields() {
		super.recalculateFields();
		getAuthReaderFlag().booleanValue();
	}

	/**
	 * 银行账号
	 */
	private String fdBankAccountNo;
	public String getFdBankAccountNo() {
		return fdBankAccountNo;
	}

	public void setFdBankAccountNo(String fdBankAccountNo) {
		this.fdBankAccountNo = fdBankAccountNo;
	}

	/**
	 * 项目
	 */
	private EopBasedataProject fdBaseProject;
	/**
	 * Project and accounting project are both project base data but are held as separate
	 * references, each with its own id and name form fields.
	 */
	public EopBasedataProject getFdBaseProject() {
		return fdBaseProject;
	}

	public void setFdBaseProject(EopBasedataProject fdBaseProject) {
		this.fdBaseProject = fdBaseProject;
	}

	/**
	 * 核算项目
	 */
	private EopBasedataProject fdBaseProjectAccounting;
	public EopBasedataProject getFdBaseProjectAccounting() {
		return fdBaseProjectAccounting;
	}

	public void setFdBaseProjectAccounting(EopBasedataProject fdBaseProjectAccounting) {
		this.fdBaseProjectAccounting = fdBaseProjectAccounting;
	}

	/**
	 * 汇率
	 */
	private Double fdExchangeRate;
	public Double getFdExchangeRate() {
		return fdExchangeRate;
	}

	public void setFdExchangeRate(Double fdExchangeRate) {
		this.fdExchangeRate = fdExchangeRate;
	}

	/**
	 * 原币币种
	 */
	private EopBasedataCurrency fdBaseCurrency;
	/**
	 * Original currency of fdApplyMoney; mapped to fdBaseCurrencyId and fdBaseCurrencyName.
	 */
	public EopBasedataCurrency getFdBaseCurrency() {
		return fdBaseCurrency;
	}

	public void setFdBaseCurrency(EopBasedataCurrency fdBaseCurrency) {
		this.fdBaseCurrency = fdBaseCurrency;
	}

	/**
	 * 单据编号
	 */
	private String docNumber;
	public String getDocNumber() {
		return docNumber;
	}
	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}

	/**
	 * 借支主题
	 */
	private String docSubject;
	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 借款金额（本币）
	 */
	private Double fdLoanMoney;
	public Double getFdLoanMoney() {
		return fdLoanMoney;
	}
	public void setFdLoanMoney(Double fdLoanMoney) {
		this.fdLoanMoney = fdLoanMoney;
	}

	/**
	 * 财务标准
	 */
	private Double fdStandardMoney;
	public Double getFdStandardMoney() {
		return fdStandardMoney;
	}
	public void setFdStandardMoney(Double fdStandardMoney) {
		this.fdStandardMoney = fdStandardMoney;
	}

	/**
	 * 预计还款日期
	 */
	private Date fdExpectedDate;
	public Date getFdExpectedDate() {
		return fdExpectedDate;
	}
	public void setFdExpectedDate(Date fdExpectedDate) {
		this.fdExpectedDate = fdExpectedDate;
	}

	/**
	 * 累计借款金额
	 */
	private Double fdTotalLoanMoney;
	/**
	 * The cumulative totals are stored values set from outside. None is computed from the others
	 * in this class, so keeping them consistent is up to whoever sets them.
	 */
	public Double getFdTotalLoanMoney() {
		return fdTotalLoanMoney;
	}
	public void setFdTotalLoanMoney(Double fdTotalLoanMoney) {
		this.fdTotalLoanMoney = fdTotalLoanMoney;
	}

	/**
	 * 累计已还款金额
	 */
	private Double fdTotalRepaymentMoney;
	public Double getFdTotalRepaymentMoney() {
		return fdTotalRepaymentMoney;
	}
	public void setFdTotalRepaymentMoney(Double fdTotalRepaymentMoney) {
		this.fdTotalRepaymentMoney = fdTotalRepaymentMoney;
	}

	/**
	 * 累计未还款金额
	 */
	private Double fdTotalNotRepaymentMoney;
	public Double getFdTotalNotRepaymentMoney() {
		return fdTotalNotRepaymentMoney;
	}
	public void setFdTotalNotRepaymentMoney(Double fdTotalNotRepaymentMoney) {
		this.fdTotalNotRepaymentMoney = fdTotalNotRepaymentMoney;
	}

	/**
	 * 累计待冲销金额
	 */
	private Double fdTotalPendingMoney;
	public Double getFdTotalPendingMoney() {
		return fdTotalPendingMoney;
	}
	public void setFdTotalPendingMoney(Double fdTotalPendingMoney) {
		this.fdTotalPendingMoney = fdTotalPendingMoney;
	}

	/**
	 * 累计剩余可还款金额
	 */
	private Double fdTotalRemainingMoney;
	public Double getFdTotalRemainingMoney() {
		return fdTotalRemainingMoney;
	}
	public void setFdTotalRemainingMoney(Double fdTotalRemainingMoney) {
		this.fdTotalRemainingMoney = fdTotalRemainingMoney;
	}

	/**
	 * 事由
	 */
	private String fdReason;
	public String getFdReason() {
		return fdReason;
	}
	public void setFdReason(String fdReason) {
		this.fdReason = fdReason;
	}

	/**
	 * 收款人
	 */
	private String fdAccPayeeName;
	public String getFdAccPayeeName() {
		return fdAccPayeeName;
	}
	public void setFdAccPayeeName(String fdAccPayeeName) {
		this.fdAccPayeeName = fdAccPayeeName;
	}

	/**
	 * 收款账号
	 */
	private String fdPayeeAccount;
	public String getFdPayeeAccount() {
		return fdPayeeAccount;
	}
	public void setFdPayeeAccount(String fdPayeeAccount) {
		this.fdPayeeAccount = fdPayeeAccount;
	}

	/**
	 * 收款银行
	 */
	private String fdPayeeBank;
	public String getFdPayeeBank() {
		return fdPayeeBank;
	}
	public void setFdPayeeBank(String fdPayeeBank) {
		this.fdPayeeBank = fdPayeeBank;
	}

	/**
	 * 支付状态
	 */
	private String fdPaymentStatus;
	/**
	 * Payment, voucher and bookkeeping states are plain strings. This class places no limit on
	 * their values, and fdBookkeepingMessage is likewise free text.
	 */
	public String getFdPaymentStatus() {
		return fdPaymentStatus;
	}
	public void setFdPaymentStatus(String fdPaymentStatus) {
		this.fdPaymentStatus = fdPaymentStatus;
	}

	/**
	 * 凭证状态
	 */
	private String fdVoucherStatus;
	public String getFdVoucherStatus() {
		return fdVoucherStatus;
	}
	public void setFdVoucherStatus(String fdVoucherStatus) {
		this.fdVoucherStatus = fdVoucherStatus;
	}

	/**
	 * 记账状态
	 */
	private String fdBookkeepingStatus;
	public String getFdBookkeepingStatus() {
		return fdBookkeepingStatus;
	}
	public void setFdBookkeepingStatus(String fdBookkeepingStatus) {
		this.fdBookkeepingStatus = fdBookkeepingStatus;
	}

	/**
	 * 记账失败信息
	 */
	private String fdBookkeepingMessage;
	public String getFdBookkeepingMessage() {
		return fdBookkeepingMessage;
	}
	public void setFdBookkeepingMessage(String fdBookkeepingMessage) {
		this.fdBookkeepingMessage = fdBookkeepingMessage;
	}

	/**
	 * 文档
	 */
	private String docXform;
	/**
	 * The getter does not return the field directly. It passes the property name and current value
	 * to readLazyField and returns whatever that gives back, so reading the field elsewhere would
	 * bypass the hook.
	 */
	public String getDocXform() {
		return (String) readLazyField("docXform", this.docXform);
	}
	public void setDocXform(String docXform) {
		// The setter stores the result of writeLazyField, called with the old and new values,
		// rather than the argument itself.
		this.docXform = (String) writeLazyField("docXform", this.docXform, docXform);
	}

	/**
	 * 是否使用表单
	 */
	private Boolean docUseXform;
	public Boolean getDocUseXform() {
		return docUseXform;
	}
	public void setDocUseXform(Boolean docUseXform) {
		this.docUseXform = docUseXform;
	}

	/**
	 * 借款费用类别
	 */
	private FsscLoanCategory docTemplate;
	/**
	 * The loan category is the template; the map exposes its id, name and subject type to the
	 * form.
	 */
	public FsscLoanCategory getDocTemplate() {
		return docTemplate;
	}
	public void setDocTemplate(FsscLoanCategory docTemplate) {
		this.docTemplate = docTemplate;
	}

	/**
	 * 申请人
	 */
	private SysOrgPerson fdLoanPerson;
	/**
	 * Applicant, kept apart from docCreator; both are mapped to their own id and name form fields.
	 */
	public SysOrgPerson getFdLoanPerson() {
		return fdLoanPerson;
	}
	public void setFdLoanPerson(SysOrgPerson fdLoanPerson) {
		this.fdLoanPerson = fdLoanPerson;
	}

	/**
	 * 申请部门
	 */
	private SysOrgElement fdLoanDept;
	public SysOrgElement getFdLoanDept() {
		return fdLoanDept;
	}
	public void setFdLoanDept(SysOrgElement fdLoanDept) {
		this.fdLoanDept = fdLoanDept;
	}

	/**
	 * 费控经办人
	 */
	private SysOrgPerson fdLoanChargePerson;
	public SysOrgPerson getFdLoanChargePerson() {
		return fdLoanChargePerson;
	}
	public void setFdLoanChargePerson(SysOrgPerson fdLoanChargePerson) {
		this.fdLoanChargePerson = fdLoanChargePerson;
	}

	/**
	 * 成本中心
	 */
	private EopBasedataCostCenter fdLoanChargeCenter;
	public EopBasedataCostCenter getFdLoanChargeCenter() {
		return fdLoanChargeCenter;
	}
	public void setFdLoanChargeCenter(EopBasedataCostCenter fdLoanChargeCenter) {
		this.fdLoanChargeCenter = fdLoanChargeCenter;
	}

	/**
	 * 成本承担部门
	 */
	private EopBasedataCostCenter fdCostCenter;
	public EopBasedataCostCenter getFdCostCenter() {
		return fdCostCenter;
	}
	public void setFdCostCenter(EopBasedataCostCenter fdCostCenter) {
		this.fdCostCenter = fdCostCenter;
	}

	/**
	 * 公司
	 */
	private EopBasedataCompany fdCompany;
	public EopBasedataCompany getFdCompany() {
		return fdCompany;
	}
	public void setFdCompany(EopBasedataCompany fdCompany) {
		this.fdCompany = fdCompany;
	}

	/**
	 * 支付方式
	 */
	private EopBasedataPayWay fdBasePayWay;
	public EopBasedataPayWay getFdBasePayWay() {
		return fdBasePayWay;
	}
	public void setFdBasePayWay(EopBasedataPayWay fdBasePayWay) {
		this.fdBasePayWay = fdBasePayWay;
	}

	/**
	 * 申请人部门
	 */
	private SysOrgElement docCreatorDept;
	/**
	 * Distinct from fdLoanDept. Each department reference has its own field and its own form
	 * entries.
	 */
	public SysOrgElement getDocCreatorDept() {
		return docCreatorDept;
	}
	public void setDocCreatorDept(SysOrgElement docCreatorDept) {
		this.docCreatorDept = docCreatorDept;
	}

	/**
	 * 抵销申请人
	 */
	private List<SysOrgElement> fdOffsetters = new ArrayList<SysOrgElement>();
	/**
	 * Starts as an empty list, so adding works without a null check. The setter replaces the list
	 * object itself and accepts null.
	 */
	public List<SysOrgElement> getFdOffsetters() {
		return fdOffsetters;
	}
	public void setFdOffsetters(List<SysOrgElement> fdOffsetters) {
		this.fdOffsetters = fdOffsetters;
	}

	/**
	 * 费用报销单ID
	 */
	private String fdFeeMainId;
	/**
	 * The expense claim is stored as plain id and name strings rather than as a model reference,
	 * so it has no dotted entries in the property map.
	 */
	public String getFdFeeMainId() {
		return fdFeeMainId;
	}
	public void setFdFeeMainId(String fdFeeMainId) {
		this.fdFeeMainId = fdFeeMainId;
	}

	/**
	 * 费用报销单NAME
	 */
	private String fdFeeMainName;
	public String getFdFeeMainName() {
		return fdFeeMainName;
	}
	public void setFdFeeMainName(String fdFeeMainName) {
		this.fdFeeMainName = fdFeeMainName;
	}

	/**
	 * WBS
	 */
	private EopBasedataWbs fdBaseWbs;
	public EopBasedataWbs getFdBaseWbs() {
		return fdBaseWbs;
	}
	public void setFdBaseWbs(EopBasedataWbs fdBaseWbs) {
		this.fdBaseWbs = fdBaseWbs;
	}

	/**
	 * 内部订单
	 */
	private EopBasedataInnerOrder fdBaseInnerOrder;
	public EopBasedataInnerOrder getFdBaseInnerOrder() {
		return fdBaseInnerOrder;
	}
	public void setFdBaseInnerOrder(EopBasedataInnerOrder fdBaseInnerOrder) {
		this.fdBaseInnerOrder = fdBaseInnerOrder;
	}

	/**
	 * 请选择提醒相关模块/系统/人员(利息产生)
	 */
	private String fdRemind;
	public String getFdRemind() {
		return fdRemind;
	}

    public void setFdRemind(String fdRemind) {
        this.fdRemind = fdRemind;
    }

	/**
	 * 是否内部可见
	 */
	public Boolean getAuthReaderFlag() {
		// Always returns false whatever the document's state, and there is no matching setter or
		// field. recalculateFields reads this value.
		return false;
	}

	//流程对象
	@Override
	public LbpmProcessForm getSysWfBusinessModel() {
		// Each instance gets its own LbpmProcessForm when it is constructed. With no setter, this
		// getter returns that same object for the instance's whole life.
		return sysWfBusinessModel;
	}
	//流程对象
	private LbpmProcessForm sysWfBusinessModel = new LbpmProcessForm();
	
	
	
	/**
	 * 附件对象集
	 */
	@Override
	public AutoHashMap getAttachmentForms() {
		// The attachment map is created per instance with AttachmentDetailsForm as its element
		// class and is never replaced, since there is no setter.
		return attachmentForms;
	}
	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
	
	/**
	 * Circulation separation is not stored: this getter always returns null.
	 */
	@Override
	public String getCirculationSeparate() {
		return null;
	}
	/**
	 * The argument is discarded, so a later getCirculationSeparate call still returns null.
	 */
	@Override
	public void setCirculationSeparate(String circulationSeparate) {
	}
	
	/**
	 * 向报销-地区码
	 */
	private String fdAccountAreaCode;
	/**
	 * Area code and name are kept as two independent strings; nothing here checks that they match.
	 */
	public String getFdAccountAreaCode() {
		return fdAccountAreaCode;
	}
	public void setFdAccountAreaCode(String fdAccountAreaCode) {
		this.fdAccountAreaCode = fdAccountAreaCode;
	}
	
	/**
	 * 向报销-地区名称
	 */
	private String fdAccountAreaName;
	public String getFdAccountAreaName() {
		return fdAccountAreaName;
	}
	public void setFdAccountAreaName(String fdAccountAreaName) {
		this.fdAccountAreaName = fdAccountAreaName;
	}
	/**
	 * 单据状态
	 */
	private String fdBillStatus;
	public String getFdBillStatus() {
		return fdBillStatus;
	}

	public void setFdBillStatus(String fdBillStatus) {
		this.fdBillStatus = fdBillStatus;
	}

	/**
	 * 关联文档控制
	 *
	 */
	private SysRelationMain sysRelationMain = null;
	@Override
	public SysRelationMain getSysRelationMain() {
		// Null until a relation is set, because the field starts as null.
		return sysRelationMain;
	}
	@Override
	public void setSysRelationMain(SysRelationMain sysRelationMain) {
		this.sysRelationMain = sysRelationMain;
	}

	/**
	 * 是否已加入回收站(1:在回收站,0:未在回收站)
	 */
	private Integer docDeleteFlag;
	/**
	 * Per the field comment, 1 means the document is in the recycle bin and 0 means it is not.
	 * isNeedIndex also treats null as not deleted.
	 */
	public Integer getDocDeleteFlag() {
		return docDeleteFlag;
	}

	public void setDocDeleteFlag(Integer docDeleteFlag) {
		this.docDeleteFlag = docDeleteFlag;
	}

	/**
	 * 加入回收站时间
	 */
	private Date docDeleteTime;
	public Date getDocDeleteTime() {
		return docDeleteTime;
	}

	public void setDocDeleteTime(Date docDeleteTime) {
		this.docDeleteTime = docDeleteTime;
	}

	/**
	 * 加入回收站操作人
	 */
	private SysOrgPerson docDeleteBy;
	public SysOrgPerson getDocDeleteBy() {
		return docDeleteBy;
	}

	public void setDocDeleteBy(SysOrgPerson docDeleteBy) {
		this.docDeleteBy = docDeleteBy;
	}

	@Override
	public boolean isNeedIndex() {
		// The null test comes first, so the comparison with 0 never unboxes null. Null or 0
		// returns true, while 1, or any other value such as 2, returns false and leaves the
		// document out of indexing.
		if (docDeleteFlag == null || docDeleteFlag == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 客户扩展机制核心对象
	 */
	private ExtendDataModelInfo extendDataModelInfo = new ExtendDataModelInfo(this);

	@Override
	public ExtendDataModelInfo getExtendDataModelInfo() {
		// Built in the field initializer with a reference to this instance, so each model has its
		// own extension info for its whole life.
		return extendDataModelInfo;
	}

	/**
	 * 客户扩展字段数据xml
	 */
	private String extendDataXML;

	@Override
	public String getExtendDataXML() {
		// Read through readLazyField like docXform. The property is also registered as no-convert
		// in the form map.
		return (String) this.readLazyField("extendDataXML", this.extendDataXML);
	}

	@Override
	public void setExtendDataXML(String extendDataXML) {
		this.extendDataXML = (String) this.writeLazyField("extendDataXML",
				this.extendDataXML, extendDataXML);
	}
	
	
	/**
	 * 客户扩展文件地址
	 */
	private String extendFilePath;

	/**
	 * A plain field with no lazy hook. Like extendDataXML, it is excluded from form conversion by
	 * the no-convert registration.
	 */
	public String getExtendFilePath() {
		return extendFilePath;
	}

	public void setExtendFilePath(String extendFilePath) {
		this.extendFilePath = extendFilePath;
	}
}
