/*
 * Web form for a cashier payment that carries the values of FsscCashierPayment as strings, plus a
 * list of detail forms. reset clears every field first. getToModelPropertyMap turns the company id
 * into an EopBasedataCompany, the person ids into SysOrgPerson references, and the detail forms
 * into the model's fdDetail list. The amount is held as text here and as a Double in the model.
 * FsscCashierPayment declares no property that matches fdModelUrl.
 */
package com.selnotix.kmss.fssc.cashier.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPayment;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;
import javax.servlet.http.HttpServletRequest;

/**
 * Form of FsscCashierPayment
 */
public class FsscCashierPaymentForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String docAlterTime;

	private String docAlterorId;

	private String docAlterorName;

	private String docCreateTime;

	private String docCreatorId;

	private String docCreatorName;

	private String docSubject;

	private String fdCompanyId;

	private String fdCompanyName;

	/**
	 * The flag named as the third argument to the detail list converter in the map below.
	 */
	private String fdDetail_Flag;

	/**
	 * Copied as a plain string to the model field with the same name.
	 */
	private String fdModelCurrencyIds;

	private String fdModelId;

	private String fdModelName;

	private String fdModelNumber;

	/**
	 * Text form of the amount; the model holds it as a Double.
	 */
	private String fdPaymentMoney;

	/**
	 * Has no matching property in FsscCashierPayment and no entry in the map below.
	 */
	private String fdModelUrl;

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdCompanyId() {
		return fdCompanyId;
	}

	public void setFdCompanyId(String fdCompanyId) {
		this.fdCompanyId = fdCompanyId;
	}

	public String getFdCompanyName() {
		return fdCompanyName;
	}

	public void setFdCompanyName(String fdCompanyName) {
		this.fdCompanyName = fdCompanyName;
	}

	public String getFdDetail_Flag() {
		return fdDetail_Flag;
	}

	public void setFdDetail_Flag(String fdDetail_Flag) {
		this.fdDetail_Flag = fdDetail_Flag;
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

	public String getFdPaymentMoney() {
		return fdPaymentMoney;
	}

	public void setFdPaymentMoney(String fdPaymentMoney) {
		this.fdPaymentMoney = fdPaymentMoney;
	}

	public String getFdModelUrl() {
		return fdModelUrl;
	}

	public void setFdModelUrl(String fdModelUrl) {
		this.fdModelUrl = fdModelUrl;
	}

	/**
	 * The detail rows; FsscCashierPaymentDetailForm is passed to the list as its element class.
	 */
	private AutoArrayList fdDetail_Form = new AutoArrayList(FsscCashierPaymentDetailForm.class);

	public AutoArrayList getFdDetail_Form() {
		return fdDetail_Form;
	}

	public void setFdDetail_Form(AutoArrayList fdDetail_Form) {
		this.fdDetail_Form = fdDetail_Form;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docAlterTime = null;
		docAlterorId = null;
		docAlterorName = null;
		docCreateTime = null;
		docCreatorId = null;
		docCreatorName = null;
		docSubject = null;
		fdCompanyId = null;
		fdCompanyName = null;
		fdDetail_Flag = null;
		fdModelCurrencyIds = null;
		fdModelId = null;
		fdModelName = null;
		fdModelNumber = null;
		fdPaymentMoney = null;
		fdModelUrl = null;
		// Replaced with a new empty list rather than null, so later binding always has a list of
		// the right element type to fill.
		fdDetail_Form = new AutoArrayList(FsscCashierPaymentDetailForm.class);
		// The parent's reset runs after this class's own fields have been cleared.
		super.reset(mapping, request);
	}

	@Override
	public Class<FsscCashierPayment> getModelClass() {
		return FsscCashierPayment.class;
	}

	/**
	 * Static, so one map is shared by every instance and is built on the first call below.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The times are left out of conversion, so the form's text does not overwrite the
			// model's Date values.
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.put("docAlterorId", new FormConvertor_IDToModel("docAlteror", SysOrgPerson.class));
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			// The company id becomes an EopBasedataCompany reference on fdCompany. fdCompanyName
			// is only filled from the model and is never copied back.
			toModelPropertyMap.put("fdCompanyId", new FormConvertor_IDToModel("fdCompany", EopBasedataCompany.class));
			// Each detail form becomes an entry in the model's fdDetail. docMain is given to the
			// converter as the property that refers to the parent, and fdDetail_Flag is passed as
			// the flag field.
			toModelPropertyMap.put("fdDetail_Form", new FormConvertor_FormListToModelList("fdDetail", "docMain", "fdDetail_Flag"));
		}
		return toModelPropertyMap;
	}
}
