/*
 * Persistent model of a cashier payment: subject, company, amount, the id, name and number of a
 * related model record, its currency ids, who created and last changed it and when, and a list of
 * detail rows. getFormClass binds it to FsscCashierPaymentForm. getToFormPropertyMap flattens the
 * company and person references to id and name pairs and turns each detail into a form under
 * fdDetail_Form. The form's own map reverses these steps, so a new property needs entries in both
 * classes.
 */
package com.selnotix.kmss.fssc.cashier.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;
import com.selnotix.kmss.fssc.cashier.forms.FsscCashierPaymentForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * FsscCashierPayment
 */
public class FsscCashierPayment extends BaseModel {

	private static final long serialVersionUID = 1L;

	private Date docAlterTime;

	private SysOrgPerson docAlteror;

	private Date docCreateTime;

	private SysOrgPerson docCreator;

	private String docSubject;

	private EopBasedataCompany fdCompany;

	/**
	 * Starts as an empty list, so a new payment can take details without a null check. The form's
	 * converter fills it from fdDetail_Form.
	 */
	private List<FsscCashierPaymentDetail> fdDetail = new ArrayList<FsscCashierPaymentDetail>();

	private String fdModelCurrencyIds;

	private String fdModelId;

	private String fdModelName;

	private String fdModelNumber;

	/**
	 * Stored as a Double here but as text in the form.
	 */
	private Double fdPaymentMoney;

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public EopBasedataCompany getFdCompany() {
		return fdCompany;
	}

	public void setFdCompany(EopBasedataCompany fdCompany) {
		this.fdCompany = fdCompany;
	}

	public List<FsscCashierPaymentDetail> getFdDetail() {
		return fdDetail;
	}

	public void setFdDetail(List<FsscCashierPaymentDetail> fdDetail) {
		this.fdDetail = fdDetail;
	}

	public String getFdModelCurrencyIds() {
		return fdModelCurrencyIds;
	}

	public void setFdModelCurrencyIds(String fdModelCurrencyIds) {
		this.fdModelCurrencyIds = fdModelCurrencyIds;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelNumber() {
		return fdModelNumber;
	}

	public void setFdModelNumber(String fdModelNumber) {
		this.fdModelNumber = fdModelNumber;
	}

	public Double getFdPaymentMoney() {
		return fdPaymentMoney;
	}

	public void setFdPaymentMoney(Double fdPaymentMoney) {
		this.fdPaymentMoney = fdPaymentMoney;
	}

	@Override
	public Class<FsscCashierPaymentForm> getFormClass() {
		return FsscCashierPaymentForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built once and then shared. Any change to these entries only takes effect if it is made
		// before the first call.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			// Only the company's id and name are copied to the form; its other fields are not.
			toFormPropertyMap.put("fdCompany.fdId", "fdCompanyId");
			toFormPropertyMap.put("fdCompany.fdName", "fdCompanyName");
			// The details are converted to forms under fdDetail_Form, the same name the form's map
			// reads when it converts them back.
			toFormPropertyMap.put("fdDetail", new ModelConvertor_ModelListToFormList("fdDetail_Form"));
		}
		return toFormPropertyMap;
	}
}
