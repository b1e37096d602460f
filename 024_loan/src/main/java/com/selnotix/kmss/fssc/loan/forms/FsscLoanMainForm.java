/*
 * Holds a loan application as form data, binds it from web requests and feeds it into the
 * conversion to the FsscLoanMain model. Most business values are kept as strings with a plain
 * getter and setter each. reset clears the bound fields and replaces the workflow, attachment and
 * extend-data helpers, so a reused instance starts empty before the next request is bound.
 * getToModelPropertyMap builds a single static rule map on first use, and later calls return that
 * same map. In that map, ID strings become entity references, ID strings for several entries
 * become lists of organisation elements, two date strings are parsed as dates, and three document
 * fields are excluded from conversion.
 */
package com.selnotix.kmss.fssc.loan.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCostCenter;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCurrency;
import com.selnotix.kmss.eop.basedata.model.EopBasedataInnerOrder;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayBank;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayWay;
import com.selnotix.kmss.eop.basedata.model.EopBasedataProject;
import com.selnotix.kmss.eop.basedata.model.EopBasedataWbs;
import com.selnotix.kmss.fssc.loan.model.FsscLoanCategory;
import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.circulation.forms.CirculationForm;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.metadata.forms.ExtendDataFormInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.recycle.forms.ISysRecycleModelForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainForm;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

/**
 * 预支申请单 Form
 */
public class FsscLoanMainForm extends ExtendAuthForm implements ISysLbpmMainForm,
		ISysRelationMainForm, IAttachmentForm, ISysCirculationForm, IExtendDataForm, ISysRecycleModelForm{

	/**
	 * Static cache shared by every instance of this form. It is built on the first call to
	 * getToModelPropertyMap and returned unchanged afterwards, so its entries must not depend on
	 * any one instance's state.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * 付款银行
	 */
	private String fdBankId;

	/**
	 * Holds the pay bank ID; getToModelPropertyMap converts it into an EopBasedataPayBank
	 * reference on the model property fdBank.
	 */
	public String getFdBankId() {
		return this.fdBankId;
	}

	public void setFdBankId(String fdBankId) {
		this.fdBankId = fdBankId;
	}

	/**
	 * 付款银行
	 */
	private String fdBankName;

	public String getFdBankName() {
		return this.fdBankName;
	}

	public void setFdBankName(String fdBankName) {
		this.fdBankName = fdBankName;
	}

	/**
	 * 申请金额
	 */
	private String fdApplyMoney;

	/**
	 * Every amount in this form, including this one, is held as the raw request text; this class
	 * does no parsing or range check on it.
	 */
	public String getFdApplyMoney() {
		return this.fdApplyMoney;
	}

	public void setFdApplyMoney(String fdApplyMoney) {
		this.fdApplyMoney = fdApplyMoney;
	}
	
	/**
	 * 银行账号
	 */
	private String fdBankAccountNo;
	
	public String getFdBankAccountNo() {
		return this.fdBankAccountNo;
	}
	
	public void setFdBankAccountNo(String fdBankAccountNo) {
		this.fdBankAccountNo = fdBankAccountNo;
	}

	/**
	 * 承担项目
	 */
	private String fdBaseProjectId;

	/**
	 * This ID and fdBaseProjectAccountingId both resolve to EopBasedataProject, but into two
	 * separate model properties, fdBaseProject and fdBaseProjectAccounting, so they may point at
	 * different projects.
	 */
	public String getFdBaseProjectId() {
		return this.fdBaseProjectId;
	}

	public void setFdBaseProjectId(String fdBaseProjectId) {
		this.fdBaseProjectId = fdBaseProjectId;
	}

	/**
	 * 承担项目
	 */
	private String fdBaseProjectName;

	public String getFdBaseProjectName() {
		return this.fdBaseProjectName;
	}

	public void setFdBaseProjectName(String fdBaseProjectName) {
		this.fdBaseProjectName = fdBaseProjectName;
	}

	/**
	 * 记账项目
	 */
	private String fdBaseProjectAccountingId;

	public String getFdBaseProjectAccountingId() {
		return this.fdBaseProjectAccountingId;
	}

	public void setFdBaseProjectAccountingId(String fdBaseProjectAccountingId) {
		this.fdBaseProjectAccountingId = fdBaseProjectAccountingId;
	}

	/**
	 * 记账项目
	 */
	private String fdBaseProjectAccountingName;

	public String getFdBaseProjectAccountingName() {
		return this.fdBaseProjectAccountingName;
	}

	public void setFdBaseProjectAccountingName(String fdBaseProjectAccountingName) {
		this.fdBaseProjectAccountingName = fdBaseProjectAccountingName;
	}

    /**
     * 费用主题
     */
    private String fdFeeMainId;

    /**
     * Fee subject ID and name pair; the property map built below has no entry for either.
     */
    public String getFdFeeMainId() {
        return this.fdFeeMainId;
    }

    public void setFdFeeMainId(String fdFeeMainId) {
        this.fdFeeMainId = fdFeeMainId;
    }

    /**
     * 费用主题
     */
    private String fdFeeMainName;

    public String getFdFeeMainName() {
        return this.fdFeeMainName;
    }

    public void setFdFeeMainName(String fdFeeMainName) {
        this.fdFeeMainName = fdFeeMainName;
    }

    /**
     * 汇率
     */
    private String fdExchangeRate;

    public String getFdExchangeRate() {
        return this.fdExchangeRate;
    }

    public void setFdExchangeRate(String fdExchangeRate) {
        this.fdExchangeRate = fdExchangeRate;
    }

    /**
     * 币种
     */
    private String fdBaseCurrencyId;

    /**
     * Converted into an EopBasedataCurrency reference on fdBaseCurrency, while fdExchangeRate
     * beside it stays a plain string with no map entry.
     */
    public String getFdBaseCurrencyId() {
        return this.fdBaseCurrencyId;
    }

    public void setFdBaseCurrencyId(String fdBaseCurrencyId) {
        this.fdBaseCurrencyId = fdBaseCurrencyId;
    }

    /**
     * 币种
     */
    private String fdBaseCurrencyName;

    public String getFdBaseCurrencyName() {
        return this.fdBaseCurrencyName;
    }

    public void setFdBaseCurrencyName(String fdBaseCurrencyName) {
        this.fdBaseCurrencyName = fdBaseCurrencyName;
    }

    /**
     * Five totals (loaned, repaid, not repaid, pending, remaining) are kept as text, cleared in
     * reset and absent from the property map; nothing in this class keeps them consistent with one
     * another.
     */
    private String fdTotalLoanMoney;

    public String getFdTotalLoanMoney() {
        return this.fdTotalLoanMoney;
    }

    public void setFdTotalLoanMoney(String fdTotalLoanMoney) {
        this.fdTotalLoanMoney = fdTotalLoanMoney;
    }

    private String fdTotalRepaymentMoney;

    public String getFdTotalRepaymentMoney() {
        return this.fdTotalRepaymentMoney;
    }

    public void setFdTotalRepaymentMoney(String fdTotalRepaymentMoney) {
        this.fdTotalRepaymentMoney = fdTotalRepaymentMoney;
    }

    private String fdTotalNotRepaymentMoney;

    public String getFdTotalNotRepaymentMoney() {
        return this.fdTotalNotRepaymentMoney;
    }

    public void setFdTotalNotRepaymentMoney(String fdTotalNotRepaymentMoney) {
        this.fdTotalNotRepaymentMoney = fdTotalNotRepaymentMoney;
    }

    private String fdTotalPendingMoney;

    public String getFdTotalPendingMoney() {
        return this.fdTotalPendingMoney;
    }

    public void setFdTotalPendingMoney(String fdTotalPendingMoney) {
        this.fdTotalPendingMoney = fdTotalPendingMoney;
    }

    private String fdTotalRemainingMoney;

    public String getFdTotalRemainingMoney() {
        return this.fdTotalRemainingMoney;
    }

    public void setFdTotalRemainingMoney(String fdTotalRemainingMoney) {
        this.fdTotalRemainingMoney = fdTotalRemainingMoney;
    }

	/**
	 * getToModelPropertyMap registers docNumber, docCreatorId and docCreateTime as no-convert
	 * properties, so they are treated apart from the ordinary form-to-model copy.
	 */
	private String docNumber;

	public String getDocNumber() {
		return docNumber;
	}

	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}

	private String docCreateTime;

	private String docSubject;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	private String fdLoanMoney;

	public String getFdLoanMoney() {
		return fdLoanMoney;
	}

	public void setFdLoanMoney(String fdLoanMoney) {
		this.fdLoanMoney = fdLoanMoney;
	}

	private String fdStandardMoney;

	public String getFdStandardMoney() {
		return fdStandardMoney;
	}

	public void setFdStandardMoney(String fdStandardMoney) {
		this.fdStandardMoney = fdStandardMoney;
	}

	/**
	 * Converted with FormConvertor_Common set to the date type, so the string must be in the date
	 * format that convertor parses; docPublishTime uses the same rule.
	 */
	private String fdExpectedDate;

	public String getFdExpectedDate() {
		return fdExpectedDate;
	}

	public void setFdExpectedDate(String fdExpectedDate) {
		this.fdExpectedDate = fdExpectedDate;
	}

	private String fdReason;

	public String getFdReason() {
		return fdReason;
	}

	public void setFdReason(String fdReason) {
		this.fdReason = fdReason;
	}

	private String fdAccPayeeName;

	public String getFdAccPayeeName() {
		return fdAccPayeeName;
	}

	public void setFdAccPayeeName(String fdAccPayeeName) {
		this.fdAccPayeeName = fdAccPayeeName;
	}

	private String fdPayeeAccount;

	public String getFdPayeeAccount() {
		return fdPayeeAccount;
	}

	public void setFdPayeeAccount(String fdPayeeAccount) {
		this.fdPayeeAccount = fdPayeeAccount;
	}

	private String fdPayeeBank;

	public String getFdPayeeBank() {
		return fdPayeeBank;
	}

	public void setFdPayeeBank(String fdPayeeBank) {
		this.fdPayeeBank = fdPayeeBank;
	}

	/**
	 * Payment, voucher and bookkeeping status are free strings here; this class checks no allowed
	 * values and none of them has a property map entry.
	 */
	private String fdPaymentStatus;

	public String getFdPaymentStatus() {
		return fdPaymentStatus;
	}

	public void setFdPaymentStatus(String fdPaymentStatus) {
		this.fdPaymentStatus = fdPaymentStatus;
	}

	private String fdVoucherStatus;

	public String getFdVoucherStatus() {
		return fdVoucherStatus;
	}

	public void setFdVoucherStatus(String fdVoucherStatus) {
		this.fdVoucherStatus = fdVoucherStatus;
	}

	private String fdBookkeepingStatus;

	public String getFdBookkeepingStatus() {
		return fdBookkeepingStatus;
	}

	public void setFdBookkeepingStatus(String fdBookkeepingStatus) {
		this.fdBookkeepingStatus = fdBookkeepingStatus;
	}

	private String fdBookkeepingMessage;

	public String getFdBookkeepingMessage() {
		return fdBookkeepingMessage;
	}

	public void setFdBookkeepingMessage(String fdBookkeepingMessage) {
		this.fdBookkeepingMessage = fdBookkeepingMessage;
	}

	/**
	 * Converted into a FsscLoanCategory reference on the model property docTemplate; the name and
	 * subject-type fields next to it have no map entry.
	 */
	private String docTemplateId;

	public String getDocTemplateId() {
		return docTemplateId;
	}

	public void setDocTemplateId(String docTemplateId) {
		this.docTemplateId = docTemplateId;
	}

	private String docTemplateName;

	public String getDocTemplateName() {
		return docTemplateName;
	}

	public void setDocTemplateName(String docTemplateName) {
		this.docTemplateName = docTemplateName;
	}

	private String docTemplateSubjectType;

	public String getDocTemplateSubjectType() {
		return docTemplateSubjectType;
	}

	public void setDocTemplateSubjectType(String docTemplateSubjectType) {
		this.docTemplateSubjectType = docTemplateSubjectType;
	}

	/**
	 * The creator ID is one of the three no-convert properties, while docCreatorName and the
	 * creator department fields have no entry at all.
	 */
	private String docCreatorId;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	private String docCreatorName;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	/**
	 * Converted into a SysOrgPerson reference on fdLoanPerson.
	 */
	private String fdLoanPersonId;

	public String getFdLoanPersonId() {
		return fdLoanPersonId;
	}

	public void setFdLoanPersonId(String fdLoanPersonId) {
		this.fdLoanPersonId = fdLoanPersonId;
	}

	private String fdLoanPersonName;

	public String getFdLoanPersonName() {
		return fdLoanPersonName;
	}

	public void setFdLoanPersonName(String fdLoanPersonName) {
		this.fdLoanPersonName = fdLoanPersonName;
	}

	/**
	 * Unlike the person IDs, this resolves to the general SysOrgElement type on fdLoanDept.
	 */
	private String fdLoanDeptId;

	public String getFdLoanDeptId() {
		return fdLoanDeptId;
	}

	public void setFdLoanDeptId(String fdLoanDeptId) {
		this.fdLoanDeptId = fdLoanDeptId;
	}

	private String fdLoanDeptName;

	public String getFdLoanDeptName() {
		return fdLoanDeptName;
	}

	public void setFdLoanDeptName(String fdLoanDeptName) {
		this.fdLoanDeptName = fdLoanDeptName;
	}

	/**
	 * Converted into a SysOrgPerson reference on fdLoanChargePerson.
	 */
	private String fdLoanChargePersonId;

	public String getFdLoanChargePersonId() {
		return fdLoanChargePersonId;
	}

	public void setFdLoanChargePersonId(String fdLoanChargePersonId) {
		this.fdLoanChargePersonId = fdLoanChargePersonId;
	}

	private String fdLoanChargePersonName;

	public String getFdLoanChargePersonName() {
		return fdLoanChargePersonName;
	}

	public void setFdLoanChargePersonName(String fdLoanChargePersonName) {
		this.fdLoanChargePersonName = fdLoanChargePersonName;
	}

	/**
	 * Resolves to EopBasedataCostCenter on fdLoanChargeCenter, the same entity type as
	 * fdCostCenterId but a separate model property.
	 */
	private String fdLoanChargeCenterId;

	public String getFdLoanChargeCenterId() {
		return fdLoanChargeCenterId;
	}

	public void setFdLoanChargeCenterId(String fdLoanChargeCenterId) {
		this.fdLoanChargeCenterId = fdLoanChargeCenterId;
	}

	private String fdLoanChargeCenterName;

	public String getFdLoanChargeCenterName() {
		return fdLoanChargeCenterName;
	}

	public void setFdLoanChargeCenterName(String fdLoanChargeCenterName) {
		this.fdLoanChargeCenterName = fdLoanChargeCenterName;
	}

	private String fdCostCenterId;

	public String getFdCostCenterId() {
		return fdCostCenterId;
	}

	public void setFdCostCenterId(String fdCostCenterId) {
		this.fdCostCenterId = fdCostCenterId;
	}

	private String fdCostCenterName;

	public String getFdCostCenterName() {
		return fdCostCenterName;
	}

	public void setFdCostCenterName(String fdCostCenterName) {
		this.fdCostCenterName = fdCostCenterName;
	}

	/**
	 * Converted into an EopBasedataCompany reference on fdCompany.
	 */
	private String fdCompanyId;

	public String getFdCompanyId() {
		return fdCompanyId;
	}

	public void setFdCompanyId(String fdCompanyId) {
		this.fdCompanyId = fdCompanyId;
	}

	private String fdCompanyName;

	public String getFdCompanyName() {
		return fdCompanyName;
	}

	public void setFdCompanyName(String fdCompanyName) {
		this.fdCompanyName = fdCompanyName;
	}

	/**
	 * Converted into an EopBasedataPayWay reference on fdBasePayWay.
	 */
	private String fdBasePayWayId;

	public String getFdBasePayWayId() {
		return fdBasePayWayId;
	}

	public void setFdBasePayWayId(String fdBasePayWayId) {
		this.fdBasePayWayId = fdBasePayWayId;
	}

	private String fdBasePayWayName;

	public String getFdBasePayWayName() {
		return fdBasePayWayName;
	}

	public void setFdBasePayWayName(String fdBasePayWayName) {
		this.fdBasePayWayName = fdBasePayWayName;
	}

	private String docCreatorDeptId;

	public String getDocCreatorDeptId() {
		return docCreatorDeptId;
	}

	public void setDocCreatorDeptId(String docCreatorDeptId) {
		this.docCreatorDeptId = docCreatorDeptId;
	}

	private String docCreatorDeptName;

	public String getDocCreatorDeptName() {
		return docCreatorDeptName;
	}

	public void setDocCreatorDeptName(String docCreatorDeptName) {
		this.docCreatorDeptName = docCreatorDeptName;
	}

	/**
	 * One string holding several IDs, which FormConvertor_IDsToModelList turns into a list of
	 * SysOrgElement on fdOffsetters; fdOffsetterNames is its display counterpart and is not
	 * converted.
	 */
	private String fdOffsetterIds;

	public String getFdOffsetterIds() {
		return fdOffsetterIds;
	}

	public void setFdOffsetterIds(String fdOffsetterIds) {
		this.fdOffsetterIds = fdOffsetterIds;
	}

	private String fdOffsetterNames;

	public String getFdOffsetterNames() {
		return fdOffsetterNames;
	}

	public void setFdOffsetterNames(String fdOffsetterNames) {
		this.fdOffsetterNames = fdOffsetterNames;
	}

	/**
	 * Converted into an EopBasedataWbs reference on fdBaseWbs.
	 */
	private String fdBaseWbsId;

	public String getFdBaseWbsId() {
		return fdBaseWbsId;
	}

	public void setFdBaseWbsId(String fdBaseWbsId) {
		this.fdBaseWbsId = fdBaseWbsId;
	}

	private String fdBaseWbsName;

	public String getFdBaseWbsName() {
		return fdBaseWbsName;
	}

	public void setFdBaseWbsName(String fdBaseWbsName) {
		this.fdBaseWbsName = fdBaseWbsName;
	}

	/**
	 * Converted into an EopBasedataInnerOrder reference on fdBaseInnerOrder.
	 */
	private String fdBaseInnerOrderId;

	public String getFdBaseInnerOrderId() {
		return fdBaseInnerOrderId;
	}

	public void setFdBaseInnerOrderId(String fdBaseInnerOrderId) {
		this.fdBaseInnerOrderId = fdBaseInnerOrderId;
	}

	private String fdBaseInnerOrderName;

	public String getFdBaseInnerOrderName() {
		return fdBaseInnerOrderName;
	}

	public void setFdBaseInnerOrderName(String fdBaseInnerOrderName) {
		this.fdBaseInnerOrderName = fdBaseInnerOrderName;
	}

	private String fdRemind;

	public String getFdRemind() {
		return fdRemind;
	}

	public void setFdRemind(String fdRemind) {
		this.fdRemind = fdRemind;
	}

	private String docXform;

	public String getDocXform() {
		return docXform;
	}

	public void setDocXform(String docXform) {
		this.docXform = docXform;
	}

	private String docUseXform;

	public String getDocUseXform() {
		return docUseXform;
	}

	public void setDocUseXform(String docUseXform) {
		this.docUseXform = docUseXform;
	}

	/**
	 * Returns the fixed value "2" on every call; there is no field or setter behind it.
	 */
	public String getAuthReaderNoteFlag() {
		return "2";
	}

	/**
	 * Nulls each string field bound from the request, including fdAccountAreaCode and
	 * fdAccountAreaName declared further down. circulationForm, sysRelationMainForm, uploadFile
	 * and docDeleteFlag are not touched here and keep whatever they already held.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdBankId = null;
		fdBankName = null;
		fdApplyMoney = null;
		fdBankAccountNo = null;
		fdAccountAreaCode = null;
		fdAccountAreaName = null;
		fdFeeMainId = null;
		fdFeeMainName = null;
		fdBaseProjectId = null;
		fdBaseProjectName = null;
		fdBaseProjectAccountingId = null;
		fdBaseProjectAccountingName = null;
		fdExchangeRate = null;
		fdBaseCurrencyId = null;
		fdBaseCurrencyName = null;
		docNumber = null;
		docCreateTime = null;
		docSubject = null;
		fdLoanMoney = null;
		fdStandardMoney = null;
		fdExpectedDate = null;
		fdTotalLoanMoney = null;
		fdTotalRepaymentMoney = null;
		fdTotalNotRepaymentMoney = null;
		fdTotalPendingMoney = null;
		fdTotalRemainingMoney = null;
		fdReason = null;
		fdAccPayeeName = null;
		fdPayeeAccount = null;
		fdPayeeBank = null;
		fdPaymentStatus = null;
		fdVoucherStatus = null;
		fdBookkeepingStatus = null;
		fdBookkeepingMessage = null;
		docTemplateId = null;
		docTemplateName = null;
		docTemplateSubjectType = null;
		docCreatorId = null;
		docCreatorName = null;
		fdLoanPersonId = null;
		fdLoanPersonName = null;
		fdLoanDeptId = null;
		fdLoanDeptName = null;
		fdLoanChargePersonId = null;
		fdLoanChargePersonName = null;
		fdLoanChargeCenterId = null;
		fdLoanChargeCenterName = null;
		fdCostCenterId = null;
		fdCostCenterName = null;
		fdCompanyId = null;
		fdCompanyName = null;
		fdBasePayWayId = null;
		fdBasePayWayName = null;
		docCreatorDeptId = null;
		docCreatorDeptName = null;
		fdOffsetterIds = null;
		fdOffsetterNames = null;
		fdBaseWbsId = null;
		fdBaseWbsName = null;
		fdBaseInnerOrderId = null;
		fdBaseInnerOrderName = null;
		fdRemind = null;
		docXform = null;
		docUseXform = null;
		// Fresh helper objects are created rather than emptied, so values bound into the old ones
		// on an earlier request are dropped along with the old instances.
		extendDataFormInfo = new ExtendDataFormInfo();
		sysWfBusinessForm = new LbpmProcessForm();
		// The attachment map is rebuilt with AttachmentDetailsForm.class, the same element type
		// used at field initialisation.
		attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
		docPublishTime = null;
		fdBillStatus = null;
		// Called after this class's own fields are cleared so the superclass also clears the state
		// it keeps.
		super.reset(mapping, request);
	}

	/**
	 * Names the model type the conversion targets, so the keys in the property map must match
	 * property names on FsscLoanMain.
	 */
	@Override
	public Class<FsscLoanMain> getModelClass() {
		return FsscLoanMain.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Only the first caller builds the map; every later call, from any instance, skips this
		// block and gets the cached map.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The inherited rules are copied in first, so each put below replaces an inherited
			// rule with the same key instead of being overwritten by it. Example: a posted
			// fdLoanChargePersonId string is handled by the rule added below, which sets
			// fdLoanChargePerson to the SysOrgPerson with that ID.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.addNoConvertProperty("docNumber");
			toModelPropertyMap.addNoConvertProperty("docCreatorId");
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.put("fdExpectedDate",
					new FormConvertor_Common("fdExpectedDate")
							.setDateTimeType("date"));
			toModelPropertyMap.put("fdLoanChargePersonId",
					new FormConvertor_IDToModel("fdLoanChargePerson",
							SysOrgPerson.class));
			toModelPropertyMap.put("fdLoanChargeCenterId",
					new FormConvertor_IDToModel("fdLoanChargeCenter",
							EopBasedataCostCenter.class));
			toModelPropertyMap.put("fdBaseWbsId",
					new FormConvertor_IDToModel("fdBaseWbs",
							EopBasedataWbs.class));
			toModelPropertyMap.put("fdBaseInnerOrderId",
					new FormConvertor_IDToModel("fdBaseInnerOrder",
							EopBasedataInnerOrder.class));
			toModelPropertyMap.put("fdBaseCurrencyId",
					new FormConvertor_IDToModel("fdBaseCurrency",
							EopBasedataCurrency.class));
			toModelPropertyMap.put("docTemplateId", new FormConvertor_IDToModel(
					"docTemplate", FsscLoanCategory.class));
			toModelPropertyMap.put("fdLoanPersonId",
					new FormConvertor_IDToModel("fdLoanPerson",
							SysOrgPerson.class));
			toModelPropertyMap.put("fdCostCenterId",
					new FormConvertor_IDToModel("fdCostCenter",
							EopBasedataCostCenter.class));
			toModelPropertyMap.put("fdCompanyId", new FormConvertor_IDToModel(
					"fdCompany", EopBasedataCompany.class));
			toModelPropertyMap.put("fdBasePayWayId",
					new FormConvertor_IDToModel("fdBasePayWay",
							EopBasedataPayWay.class));
			toModelPropertyMap.put("fdBaseProjectId",
					new FormConvertor_IDToModel("fdBaseProject",
							EopBasedataProject.class));
			toModelPropertyMap.put("fdBaseProjectAccountingId",
					new FormConvertor_IDToModel("fdBaseProjectAccounting",
							EopBasedataProject.class));
			// The authorisation ID fields (reader, editor, attachment copy, download and print)
			// are not declared in this class; each becomes a SysOrgElement list on the matching
			// plural model property.
			toModelPropertyMap.put("authReaderIds",
					new FormConvertor_IDsToModelList("authReaders",
							SysOrgElement.class));
			toModelPropertyMap.put("authEditorIds",
					new FormConvertor_IDsToModelList("authEditors",
							SysOrgElement.class));
			toModelPropertyMap.put("fdOffsetterIds",
					new FormConvertor_IDsToModelList("fdOffsetters",
							SysOrgElement.class));
			toModelPropertyMap.put("authAttCopyIds",
					new FormConvertor_IDsToModelList("authAttCopys",
							SysOrgElement.class));
			toModelPropertyMap.put("authAttDownloadIds",
					new FormConvertor_IDsToModelList("authAttDownloads",
							SysOrgElement.class));
			toModelPropertyMap.put("authAttPrintIds",
					new FormConvertor_IDsToModelList("authAttPrints",
							SysOrgElement.class));
			toModelPropertyMap.put("fdLoanDeptId",
					new FormConvertor_IDToModel("fdLoanDept",
							SysOrgElement.class));
			toModelPropertyMap.put("fdBankId",
					new FormConvertor_IDToModel("fdBank",
							EopBasedataPayBank.class));
			// Parsed with the date type, like fdExpectedDate.
			toModelPropertyMap.put("docPublishTime",
					new FormConvertor_Common("docPublishTime")
							.setDateTimeType("date"));
		}
		return toModelPropertyMap;
	}

	/**
	 * Workflow process form; it has no setter, and reset replaces it with a new instance.
	 */
	private LbpmProcessForm sysWfBusinessForm = new LbpmProcessForm();

	public LbpmProcessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}

	/**
	 * Attachment forms keyed in an AutoHashMap; it has no setter, and reset rebuilds it.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	/**
	 * Exposed both as a public field and through a getter, and left untouched by reset.
	 */
	public CirculationForm circulationForm = new CirculationForm();

	public CirculationForm getCirculationForm() {
		return circulationForm;
	}

	/**
	 * Uploaded file from the request; reset does not clear it.
	 */
	protected FormFile uploadFile = null;

	public FormFile getUploadFile() {
		return uploadFile;
	}

	public void setUploadFile(FormFile uploadFile) {
		this.uploadFile = uploadFile;
	}

	/**
	 * Account area code and name, cleared in reset and absent from the property map.
	 */
	private String fdAccountAreaCode;

    public String getFdAccountAreaCode() {
        return this.fdAccountAreaCode;
    }
    public void setFdAccountAreaCode(String fdAccountAreaCode)
    {
        this.fdAccountAreaCode = fdAccountAreaCode;
    }

    private String fdAccountAreaName;

    public String getFdAccountAreaName() {
        return this.fdAccountAreaName;
    }
    public void setFdAccountAreaName(String fdAccountAreaName)
    {
        this.fdAccountAreaName = fdAccountAreaName;
    }

	/**
	 * Relation form with no setter; reset does not replace it, unlike the other helper forms.
	 */
	private SysRelationMainForm sysRelationMainForm = new SysRelationMainForm();

	public SysRelationMainForm getSysRelationMainForm() {
		return sysRelationMainForm;
	}

	/**
	 * Extend-data holder; reset swaps in a new instance.
	 */
	private ExtendDataFormInfo extendDataFormInfo = new ExtendDataFormInfo();

	public ExtendDataFormInfo getExtendDataFormInfo() {
		return extendDataFormInfo;
	}

	/**
	 * The only Integer field in the form; it is neither cleared in reset nor listed in the
	 * property map.
	 */
	private Integer docDeleteFlag;

	public Integer getDocDeleteFlag() {
		return docDeleteFlag;
	}

	public void setDocDeleteFlag(Integer docDeleteFlag) {
		this.docDeleteFlag = docDeleteFlag;
	}

	// 拟单时的发布时间
	private String docPublishTime;

	public String getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(String docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

	/**
	 * Bill status string, cleared in reset, with no property map entry and no value check here.
	 */
	private String fdBillStatus;

	public String getFdBillStatus() {
		return fdBillStatus;
	}

	public void setFdBillStatus(String fdBillStatus) {
		this.fdBillStatus = fdBillStatus;
	}
}
