/*
 * Represents a loan repayment document linked to a loan (FsscLoanMain), with amounts, payment
 * details, bookkeeping status, workflow, attachment, relation and soft-delete data.
 * getToFormPropertyMap flattens referenced objects into id and name form fields, and converts
 * dates and permission lists. recalculateReaderField adds the linked loan's charge person and
 * creator to the inherited reader list, so people on the loan can read its repayments. The
 * soft-delete flag docDeleteFlag also decides whether the document is indexed.
 */
package com.selnotix.kmss.fssc.loan.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayWay;
import com.selnotix.kmss.fssc.loan.forms.FsscLoanRepaymentForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationModel;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModel;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.recycle.model.ISysRecycleModel;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainModel;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.Date;

public class FsscLoanRepayment extends ExtendAuthModel
		implements ISysLbpmMainModel, IAttachment, ISysCirculationModel, ISysRelationMainModel, ISysRecycleModel {
	/**
	 * Filled once on first use and shared by all instances, so changing an entry affects every
	 * repayment converted afterwards.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public Class<FsscLoanRepaymentForm> getFormClass() {
		return FsscLoanRepaymentForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// These puts run after putAll, so they replace any inherited converter for the two
			// time keys with a datetime one.
			toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("docPublishTime",
					new ModelConvertor_Common("docPublishTime").setDateTimeType("datetime"));
			// Both flags are excluded from conversion, so the form receives no authReaderFlag or
			// authEditorFlag value from the model.
			toFormPropertyMap.addNoConvertProperty("authReaderFlag");
			toFormPropertyMap.addNoConvertProperty("authEditorFlag");
			// Each dotted key reads a property of a referenced object and stores it in one flat
			// form field. For example, the template's fdName goes to docTemplateName, so the form
			// holds ids and display names side by side.
			toFormPropertyMap.put("docTemplate.fdSubjectType", "docTemplateSubjectType");
			toFormPropertyMap.put("docTemplate.fdName", "docTemplateName");
			toFormPropertyMap.put("docTemplate.fdId", "docTemplateId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("fdRepaymentPerson.fdName", "fdRepaymentPersonName");
			toFormPropertyMap.put("fdRepaymentPerson.fdId", "fdRepaymentPersonId");
			toFormPropertyMap.put("fdRepaymentDept.fdName", "fdRepaymentDeptName");
			toFormPropertyMap.put("fdRepaymentDept.fdId", "fdRepaymentDeptId");
			toFormPropertyMap.put("fdLoanMain.docSubject", "fdLoanMainName");
			toFormPropertyMap.put("fdLoanMain.fdId", "fdLoanMainId");
			// Goes two levels deep to expose the loan's company id as fdLoanMainCompanyId.
			toFormPropertyMap.put("fdLoanMain.fdCompany.fdId", "fdLoanMainCompanyId");
			toFormPropertyMap.put("fdBasePayWay.fdName", "fdBasePayWayName");
			toFormPropertyMap.put("fdBasePayWay.fdId", "fdBasePayWayId");
			toFormPropertyMap.put("docCreatorDept.fdName", "docCreatorDeptName");
			toFormPropertyMap.put("docCreatorDept.fdId", "docCreatorDeptId");
			// Each permission list becomes two form strings, and the colon-separated names pair by
			// position. So fdId values fill authReaderIds and fdName values fill authReaderNames.
			toFormPropertyMap.put("authReaders", new ModelConvertor_ModelListToString("authReaderIds:authReaderNames", "fdId:fdName"));
			toFormPropertyMap.put("authEditors", new ModelConvertor_ModelListToString("authEditorIds:authEditorNames", "fdId:fdName"));
			toFormPropertyMap.put("authAttCopys", new ModelConvertor_ModelListToString("authAttCopyIds:authAttCopyNames", "fdId:fdName"));
			toFormPropertyMap.put("authAttDownloads", new ModelConvertor_ModelListToString("authAttDownloadIds:authAttDownloadNames", "fdId:fdName"));
			toFormPropertyMap.put("authAttPrints", new ModelConvertor_ModelListToString("authAttPrintIds:authAttPrintNames", "fdId:fdName"));
		}
		return toFormPropertyMap;
	}

	@Override
	public void recalculateFields() {
		super.recalculateFields();
		if (getAuthReaderFlag()) {

		}
	}

	/**
	 * Runs the inherited reader calculation first, then appends to authAllReaders; without a
	 * linked loan nothing is added.
	 */
	protected void recalculateReaderField() {
		super.recalculateReaderField();
		if (getFdLoanMain() != null) {// 借款单负责人和创建人
			SysOrgPerson charge = getFdLoanMain().getFdLoanChargePerson();
			// The contains checks stop the charge person or creator being added twice, for example
			// when one person is both or is already a reader.
			if (!authAllReaders.contains(charge)) {
				authAllReaders.add(charge);
			}
			SysOrgPerson loanCreator = getFdLoanMain().getDocCreator();
			if (!authAllReaders.contains(loanCreator)) {
				authAllReaders.add(loanCreator);
			}
		}
	}

	private String docNumber;
	private String docSubject;
	/**
	 * Amounts are boxed Doubles, so they stay null until set.
	 */
	private Double fdCanOffsetMoney;
	private Double fdRepaymentMoney;
	private String fdPaymentAccount;
	/**
	 * Status and message fields are free strings, and this class assigns no fixed values to them.
	 */
	private String fdVoucherStatus;
	private String fdBookkeepingStatus;
	private String fdBookkeepingMessage;
	private String fdReason;
	private FsscLoanReCategory docTemplate;
	private SysOrgPerson fdRepaymentPerson;
	private SysOrgElement fdRepaymentDept;
	private FsscLoanMain fdLoanMain;
	private EopBasedataPayWay fdBasePayWay;
	private SysOrgElement docCreatorDept;

	/**
	 * @return 流程
	 */
	@Override
	public LbpmProcessForm getSysWfBusinessModel() {
		return sysWfBusinessModel;
	}

	/**
	 * Created with the object and never replaced in this class, so getSysWfBusinessModel always
	 * returns the same non-null instance.
	 */
	private LbpmProcessForm sysWfBusinessModel = new LbpmProcessForm();
	/**
	 * Starts as null and changes only through setSysRelationMain.
	 */
	private SysRelationMain sysRelationMain = null;

	@Override
	public SysRelationMain getSysRelationMain() {
		return sysRelationMain;
	}

	@Override
	public void setSysRelationMain(SysRelationMain sysRelationMain) {
		this.sysRelationMain = sysRelationMain;
	}

	/**
	 * @return 附件
	 */
	@Override
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	/**
	 * Created up front with AttachmentDetailsForm as its entry class, so getAttachmentForms never
	 * returns null.
	 */
	private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

	@Override
	public String getCirculationSeparate() {
		return null;
	}

	@Override
	public void setCirculationSeparate(String circulationSeparate) {

	}

	public String getDocNumber() {
		return docNumber;
	}

	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public Double getFdCanOffsetMoney() {
		return fdCanOffsetMoney;
	}

	public void setFdCanOffsetMoney(Double fdCanOffsetMoney) {
		this.fdCanOffsetMoney = fdCanOffsetMoney;
	}

	public Double getFdRepaymentMoney() {
		return fdRepaymentMoney;
	}

	public void setFdRepaymentMoney(Double fdRepaymentMoney) {
		this.fdRepaymentMoney = fdRepaymentMoney;
	}

	public String getFdPaymentAccount() {
		return fdPaymentAccount;
	}

	public void setFdPaymentAccount(String fdPaymentAccount) {
		this.fdPaymentAccount = fdPaymentAccount;
	}

	public String getFdVoucherStatus() {
		return fdVoucherStatus;
	}

	public void setFdVoucherStatus(String fdVoucherStatus) {
		this.fdVoucherStatus = fdVoucherStatus;
	}

	public String getFdBookkeepingStatus() {
		return fdBookkeepingStatus;
	}

	public void setFdBookkeepingStatus(String fdBookkeepingStatus) {
		this.fdBookkeepingStatus = fdBookkeepingStatus;
	}

	public String getFdBookkeepingMessage() {
		return fdBookkeepingMessage;
	}

	public void setFdBookkeepingMessage(String fdBookkeepingMessage) {
		this.fdBookkeepingMessage = fdBookkeepingMessage;
	}

	public String getFdReason() {
		return fdReason;
	}

	public void setFdReason(String fdReason) {
		this.fdReason = fdReason;
	}

	public FsscLoanReCategory getDocTemplate() {
		return docTemplate;
	}

	public void setDocTemplate(FsscLoanReCategory docTemplate) {
		this.docTemplate = docTemplate;
	}

	public SysOrgPerson getFdRepaymentPerson() {
		return fdRepaymentPerson;
	}

	public void setFdRepaymentPerson(SysOrgPerson fdRepaymentPerson) {
		this.fdRepaymentPerson = fdRepaymentPerson;
	}

	public SysOrgElement getFdRepaymentDept() {
		return fdRepaymentDept;
	}

	public void setFdRepaymentDept(SysOrgElement fdRepaymentDept) {
		this.fdRepaymentDept = fdRepaymentDept;
	}

	public FsscLoanMain getFdLoanMain() {
		return fdLoanMain;
	}

	public void setFdLoanMain(FsscLoanMain fdLoanMain) {
		this.fdLoanMain = fdLoanMain;
	}

	public EopBasedataPayWay getFdBasePayWay() {
		return fdBasePayWay;
	}

	public void setFdBasePayWay(EopBasedataPayWay fdBasePayWay) {
		this.fdBasePayWay = fdBasePayWay;
	}

	public SysOrgElement getDocCreatorDept() {
		return docCreatorDept;
	}

	public void setDocCreatorDept(SysOrgElement docCreatorDept) {
		this.docCreatorDept = docCreatorDept;
	}

	/**
	 * Always false, whatever permissions are stored, and getToFormPropertyMap keeps authReaderFlag
	 * out of form conversion.
	 */
	public Boolean getAuthReaderFlag() {
		return false;
	}

	/**
	 * docDeleteFlag, docDeleteTime and docDeleteBy hold the recycle state exposed through
	 * ISysRecycleModel, and all three start as null.
	 */
	private Integer docDeleteFlag;

	private Date docDeleteTime;

	private SysOrgPerson docDeleteBy;

	@Override
	public Integer getDocDeleteFlag() {
		return docDeleteFlag;
	}

	@Override
	public void setDocDeleteFlag(Integer docDeleteFlag) {
		this.docDeleteFlag = docDeleteFlag;
	}

	@Override
	public Date getDocDeleteTime() {
		return docDeleteTime;
	}

	@Override
	public void setDocDeleteTime(Date docDeleteTime) {
		this.docDeleteTime = docDeleteTime;
	}

	@Override
	public SysOrgPerson getDocDeleteBy() {
		return docDeleteBy;
	}

	@Override
	public void setDocDeleteBy(SysOrgPerson docDeleteBy) {
		this.docDeleteBy = docDeleteBy;
	}

	@Override
	public boolean isNeedIndex() {
		// The null test must come first because comparing with 0 unboxes the Integer. A null or
		// zero flag means not deleted, so the method returns true; any other value, for example 1,
		// returns false and keeps the document out of the index.
		if (docDeleteFlag != null && docDeleteFlag != 0) {
			return false;
		}
		return true;
	}

	/**
	 * Sent to the form through the datetime converter registered in getToFormPropertyMap.
	 */
	private Date docPublishTime;

	public Date getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(Date docPublishTime) {
		this.docPublishTime = docPublishTime;
	}

}
