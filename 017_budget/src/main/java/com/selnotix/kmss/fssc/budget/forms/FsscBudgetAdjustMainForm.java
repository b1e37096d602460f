/*
 * Carries the budget adjustment document between page and model as strings. It holds the ids and
 * names of the creator, template, budget scheme, company and currency, plus number, status,
 * description, tips and a list of detail forms. reset clears every field and gives a fresh detail
 * list before the form is filled again. getToModelPropertyMap tells the conversion which string
 * ids become entities and how the detail forms become the model's fdDetailList. getModelClass
 * names FsscBudgetAdjustMain as the target.
 */
package com.selnotix.kmss.fssc.budget.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetScheme;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseCurrency;
import com.selnotix.kmss.fssc.budget.model.FsscBudgetAdjustCategory;
import com.selnotix.kmss.fssc.budget.model.FsscBudgetAdjustMain;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;
import javax.servlet.http.HttpServletRequest;

/**
 * Form of FsscBudgetAdjustMain
 */
public class FsscBudgetAdjustMainForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Not converted to the model; see getToModelPropertyMap.
	 */
	private String docCreateTime;

	/**
	 * Converted to docCreator, a SysOrgPerson.
	 */
	private String docCreatorId;

	private String docCreatorName;

	private String docNumber;

	private String docStatus;

	/**
	 * Converted to docTemplate, an FsscBudgetAdjustCategory.
	 */
	private String docTemplateId;

	private String docTemplateName;

	/**
	 * Converted to fdBudgetScheme, an FsscBaseBudgetScheme.
	 */
	private String fdBudgetSchemeId;

	private String fdBudgetSchemeName;

	private String fdCompanyId;

	private String fdCompanyName;

	private String fdCurrencyId;

	private String fdCurrencyName;

	private String fdDesc;

	/**
	 * Passed to the detail list converter together with fdDetailList and docMain.
	 */
	private String fdDetailList_Flag;

	private String fdTips;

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

	public String getDocNumber() {
		return docNumber;
	}

	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public String getDocTemplateId() {
		return docTemplateId;
	}

	public void setDocTemplateId(String docTemplateId) {
		this.docTemplateId = docTemplateId;
	}

	public String getDocTemplateName() {
		return docTemplateName;
	}

	public void setDocTemplateName(String docTemplateName) {
		this.docTemplateName = docTemplateName;
	}

	public String getFdBudgetSchemeId() {
		return fdBudgetSchemeId;
	}

	public void setFdBudgetSchemeId(String fdBudgetSchemeId) {
		this.fdBudgetSchemeId = fdBudgetSchemeId;
	}

	public String getFdBudgetSchemeName() {
		return fdBudgetSchemeName;
	}

	public void setFdBudgetSchemeName(String fdBudgetSchemeName) {
		this.fdBudgetSchemeName = fdBudgetSchemeName;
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

	public String getFdCurrencyId() {
		return fdCurrencyId;
	}

	public void setFdCurrencyId(String fdCurrencyId) {
		this.fdCurrencyId = fdCurrencyId;
	}

	public String getFdCurrencyName() {
		return fdCurrencyName;
	}

	public void setFdCurrencyName(String fdCurrencyName) {
		this.fdCurrencyName = fdCurrencyName;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public String getFdDetailList_Flag() {
		return fdDetailList_Flag;
	}

	public void setFdDetailList_Flag(String fdDetailList_Flag) {
		this.fdDetailList_Flag = fdDetailList_Flag;
	}

	public String getFdTips() {
		return fdTips;
	}

	public void setFdTips(String fdTips) {
		this.fdTips = fdTips;
	}

	/**
	 * Holds FsscBudgetAdjustDetailForm elements; reset replaces it with a new empty list.
	 */
	private AutoArrayList fdDetailList_Form = new AutoArrayList(FsscBudgetAdjustDetailForm.class);

	public AutoArrayList getFdDetailList_Form() {
		return fdDetailList_Form;
	}

	public void setFdDetailList_Form(AutoArrayList fdDetailList_Form) {
		this.fdDetailList_Form = fdDetailList_Form;
	}

	/**
	 * Nulls every field and replaces the detail list before calling super.reset, so values from an
	 * earlier use of the form do not remain.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docCreateTime = null;
		docCreatorId = null;
		docCreatorName = null;
		docNumber = null;
		docStatus = null;
		docTemplateId = null;
		docTemplateName = null;
		fdBudgetSchemeId = null;
		fdBudgetSchemeName = null;
		fdCompanyId = null;
		fdCompanyName = null;
		fdCurrencyId = null;
		fdCurrencyName = null;
		fdDesc = null;
		fdDetailList_Flag = null;
		fdTips = null;
		fdDetailList_Form = new AutoArrayList(FsscBudgetAdjustDetailForm.class);
		super.reset(mapping, request);
	}

	@Override
	public Class<FsscBudgetAdjustMain> getModelClass() {
		return FsscBudgetAdjustMain.class;
	}

	/**
	 * Static and built on first use, so every instance shares one map.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Inherited entries are copied first. The entries below are added on top and replace
			// any inherited entry with the same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// docCreateTime is marked as not converted, so the form's text time is not carried to
			// the model.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			// Each FormConvertor_IDToModel pairs an id field with the model property it fills and
			// that property's class.
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
			toModelPropertyMap.put("docTemplateId", new FormConvertor_IDToModel("docTemplate", FsscBudgetAdjustCategory.class));
			toModelPropertyMap.put("fdBudgetSchemeId", new FormConvertor_IDToModel("fdBudgetScheme", FsscBaseBudgetScheme.class));
			toModelPropertyMap.put("fdCompanyId", new FormConvertor_IDToModel("fdCompany", FsscBaseCompany.class));
			toModelPropertyMap.put("fdCurrencyId", new FormConvertor_IDToModel("fdCurrency", FsscBaseCurrency.class));
			// The detail forms become the model's fdDetailList, with docMain and fdDetailList_Flag
			// passed to the converter as well.
			toModelPropertyMap.put("fdDetailList_Form", new FormConvertor_FormListToModelList("fdDetailList", "docMain", "fdDetailList_Flag"));
		}
		return toModelPropertyMap;
	}
}
