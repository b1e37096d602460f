/*
 * Carries a cashier rule configuration between the web layer and the FsscCashierRuleConfig model.
 * Every scalar value is held as a String, and the detail rows are held as a list of
 * FsscCashierRuleDetailForm objects. Most values come in formula and text pairs, and the company
 * and base currency also have flag fields, all moved through plain getters and setters. reset
 * clears the fields declared here, replaces the detail list and then lets ExtendForm clear its own
 * state. getToModelPropertyMap builds, once and for all instances, the table that says how the id
 * fields and the detail list become model properties.
 */
package com.selnotix.kmss.fssc.cashier.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCurrency;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierModelConfig;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierRuleConfig;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class FsscCashierRuleConfigForm extends ExtendForm {

	/**
	 * Static, so one map is shared by every instance of this form. It stays null until the first
	 * call to getToModelPropertyMap builds it, and later calls reuse it unchanged.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	private String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * Kept as a String like the other values. getToModelPropertyMap registers both docCreateTime
	 * and docAlterTime as no-convert properties rather than giving them a convertor.
	 */
	private String docCreateTime;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	private String docAlterTime;

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	private String fdIsAvailable;

	public String getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(String fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	private String fdCompanyFlag;

	public String getFdCompanyFlag() {
		return fdCompanyFlag;
	}

	public void setFdCompanyFlag(String fdCompanyFlag) {
		this.fdCompanyFlag = fdCompanyFlag;
	}

	private String fdCompanyFormula;

	public String getFdCompanyFormula() {
		return fdCompanyFormula;
	}

	public void setFdCompanyFormula(String fdCompanyFormula) {
		this.fdCompanyFormula = fdCompanyFormula;
	}

	private String fdCompanyText;

	public String getFdCompanyText() {
		return fdCompanyText;
	}

	public void setFdCompanyText(String fdCompanyText) {
		this.fdCompanyText = fdCompanyText;
	}

	private String fdMoneyFormula;

	public String getFdMoneyFormula() {
		return fdMoneyFormula;
	}

	public void setFdMoneyFormula(String fdMoneyFormula) {
		this.fdMoneyFormula = fdMoneyFormula;
	}

	private String fdMoneyText;

	public String getFdMoneyText() {
		return fdMoneyText;
	}

	public void setFdMoneyText(String fdMoneyText) {
		this.fdMoneyText = fdMoneyText;
	}

	private String fdRuleFormula;

	public String getFdRuleFormula() {
		return fdRuleFormula;
	}

	public void setFdRuleFormula(String fdRuleFormula) {
		this.fdRuleFormula = fdRuleFormula;
	}

	private String fdRuleText;

	public String getFdRuleText() {
		return fdRuleText;
	}

	public void setFdRuleText(String fdRuleText) {
		this.fdRuleText = fdRuleText;
	}

	private String fdCategoryId;

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	private String fdCategoryModelName;

	public String getFdCategoryModelName() {
		return fdCategoryModelName;
	}

	public void setFdCategoryModelName(String fdCategoryModelName) {
		this.fdCategoryModelName = fdCategoryModelName;
	}

	private String fdCategoryName;

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	/**
	 * Cleared by reset together with the model config's id and name, but it has no entry of its
	 * own in the conversion table built in getToModelPropertyMap.
	 */
	private String fdCashierModelConfigModelName;

	public String getFdCashierModelConfigModelName() {
		return fdCashierModelConfigModelName;
	}

	public void setFdCashierModelConfigModelName(
            String fdCashierModelConfigModelName) {
		this.fdCashierModelConfigModelName = fdCashierModelConfigModelName;
	}

	private String fdModelNumberFormula;

	public String getFdModelNumberFormula() {
		return fdModelNumberFormula;
	}

	public void setFdModelNumberFormula(String fdModelNumberFormula) {
		this.fdModelNumberFormula = fdModelNumberFormula;
	}

	private String fdModelNumberText;

	public String getFdModelNumberText() {
		return fdModelNumberText;
	}

	public void setFdModelNumberText(String fdModelNumberText) {
		this.fdModelNumberText = fdModelNumberText;
	}

	private String fdBaseCurrencyFormula;

	public String getFdBaseCurrencyFormula() {
		return fdBaseCurrencyFormula;
	}

	public void setFdBaseCurrencyFormula(String fdBaseCurrencyFormula) {
		this.fdBaseCurrencyFormula = fdBaseCurrencyFormula;
	}

	private String fdBaseCurrencyFlag;

	public String getFdBaseCurrencyFlag() {
		return fdBaseCurrencyFlag;
	}

	public void setFdBaseCurrencyFlag(String fdBaseCurrencyFlag) {
		this.fdBaseCurrencyFlag = fdBaseCurrencyFlag;
	}

	private String fdBaseCurrencyText;

	public String getFdBaseCurrencyText() {
		return fdBaseCurrencyText;
	}

	public void setFdBaseCurrencyText(String fdBaseCurrencyText) {
		this.fdBaseCurrencyText = fdBaseCurrencyText;
	}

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

	private String docAlterorId;

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	private String docAlterorName;

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	/**
	 * Of the company fields, only this id is named in getToModelPropertyMap, where it is paired
	 * with the model property fdCompany and the class EopBasedataCompany. fdCompanyName and the
	 * company formula, text and flag have no entry there.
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
	 * Paired in getToModelPropertyMap with the model property fdCashierModelConfig and the class
	 * FsscCashierModelConfig.
	 */
	private String fdCashierModelConfigId;

	public String getFdCashierModelConfigId() {
		return fdCashierModelConfigId;
	}

	public void setFdCashierModelConfigId(String fdCashierModelConfigId) {
		this.fdCashierModelConfigId = fdCashierModelConfigId;
	}

	private String fdCashierModelConfigName;

	public String getFdCashierModelConfigName() {
		return fdCashierModelConfigName;
	}

	public void setFdCashierModelConfigName(String fdCashierModelConfigName) {
		this.fdCashierModelConfigName = fdCashierModelConfigName;
	}

	/**
	 * Paired in getToModelPropertyMap with the model property fdBaseCurrency and the class
	 * EopBasedataCurrency.
	 */
	private String fdBaseCurrencyId;

	public String getFdBaseCurrencyId() {
		return fdBaseCurrencyId;
	}

	public void setFdBaseCurrencyId(String fdBaseCurrencyId) {
		this.fdBaseCurrencyId = fdBaseCurrencyId;
	}

	private String fdBaseCurrencyName;

	public String getFdBaseCurrencyName() {
		return fdBaseCurrencyName;
	}

	public void setFdBaseCurrencyName(String fdBaseCurrencyName) {
		this.fdBaseCurrencyName = fdBaseCurrencyName;
	}

	/**
	 * The list is created with FsscCashierRuleDetailForm.class, so it knows which form type its
	 * rows are. The conversion table maps this property to the model list fdDetail.
	 */
	private AutoArrayList fdDetail_Form = new AutoArrayList(
            FsscCashierRuleDetailForm.class);

	public AutoArrayList getFdDetail_Form() {
		return fdDetail_Form;
	}

	public void setFdDetail_Form(AutoArrayList fdDetail_Form) {
		this.fdDetail_Form = fdDetail_Form;
	}

	/**
	 * Starts as "0" on a newly created form, but reset sets it to null like the other fields. Its
	 * property name is the third argument given to the detail list convertor.
	 */
	private String fdDetail_Flag = "0";

	public String getFdDetail_Flag() {
		return fdDetail_Flag;
	}

	public void setFdDetail_Flag(String fdDetail_Flag) {
		this.fdDetail_Flag = fdDetail_Flag;
	}

	/**
	 * Clears every field declared in this class, including the four docSubject and payment type
	 * fields and fdMaxMoney, which are declared further down.
	 */
	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
		docSubjectText = null;
		docSubjectFormula = null;
		fdPaymentTypeFormula = null;
		fdPaymentTypeText = null;
		fdName = null;
		docCreateTime = null;
		docAlterTime = null;
		fdIsAvailable = null;
		fdCompanyFlag = null;
		fdCompanyFormula = null;
		fdCompanyText = null;
		fdMoneyFormula = null;
		fdMoneyText = null;
		fdRuleFormula = null;
		fdRuleText = null;
		fdCategoryId = null;
		fdCategoryModelName = null;
		fdCategoryName = null;
		fdModelNumberFormula = null;
		fdModelNumberText = null;
		fdBaseCurrencyFormula = null;
		fdBaseCurrencyFlag = null;
		fdBaseCurrencyText = null;
		docCreatorId = null;
		docCreatorName = null;
		docAlterorId = null;
		docAlterorName = null;
		fdCompanyId = null;
		fdCompanyName = null;
		fdCashierModelConfigId = null;
		fdCashierModelConfigName = null;
		fdCashierModelConfigModelName = null;
		fdBaseCurrencyId = null;
		fdBaseCurrencyName = null;
		// Assigns a new list instead of emptying the old one. Any code still holding the previous
		// list keeps its rows, while this form starts with no detail rows.
		fdDetail_Form = new AutoArrayList(FsscCashierRuleDetailForm.class);
		fdDetail_Flag = null;
		fdMaxMoney = null;
		// Called after this class's own fields are cleared, so ExtendForm's state is reset last.
		super.reset(mapping, request);
	}

    /**
     * Names the model type, FsscCashierRuleConfig, that this form is paired with.
     */
    public Class<FsscCashierRuleConfig> getModelClass() {
		return FsscCashierRuleConfig.class;
	}

	/**
	 * The first call fills the shared static map, and every later call returns it as is. Changes
	 * made here therefore take effect only when the class is loaded again.
	 */
	@Override
    public FormToModelPropertyMap getToModelPropertyMap() {
		// The null check is the only guard. Once set, the map is never rebuilt by this method.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Copies the parent's entries first, so the puts below add to them or replace entries
			// with the same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			// Each id convertor receives the model property name and the model class. For example,
			// the form value fdCompanyId is tied to fdCompany of type EopBasedataCompany.
			toModelPropertyMap.put("fdCompanyId",
					new FormConvertor_IDToModel("fdCompany",
							EopBasedataCompany.class));
			toModelPropertyMap
					.put("fdCashierModelConfigId",
							new FormConvertor_IDToModel(
									"fdCashierModelConfig",
									FsscCashierModelConfig.class));
			toModelPropertyMap.put("fdBaseCurrencyId",
					new FormConvertor_IDToModel("fdBaseCurrency",
							EopBasedataCurrency.class));
			// The detail forms become the model list fdDetail. A detail has no link property back
			// to its rule (the rule's fdDetail bag keeps the link), so none is named; "fdDetail_Flag"
			// names the flag field read during this conversion.
			toModelPropertyMap.put("fdDetail_Form",
					new FormConvertor_FormListToModelList("fdDetail", null,
							"fdDetail_Flag"));
		}
		return toModelPropertyMap;
	}

	/**
	 * Declared after the conversion methods, but handled like the fields above. It is cleared in
	 * reset and has no entry in the conversion table.
	 */
	private String docSubjectText;

	public String getDocSubjectText() {
		return docSubjectText;
	}

	public void setDocSubjectText(String docSubjectText) {
		this.docSubjectText = docSubjectText;
	}

	private String docSubjectFormula;

	public String getDocSubjectFormula() {
		return docSubjectFormula;
	}

	public void setDocSubjectFormula(String docSubjectFormula) {
		this.docSubjectFormula = docSubjectFormula;
	}

	/**
	 * This field and fdPaymentTypeText form another formula and text pair. Both are cleared first
	 * in reset, next to the docSubject pair.
	 */
	private String fdPaymentTypeFormula;

	public String getFdPaymentTypeFormula() {
		return fdPaymentTypeFormula;
	}

	public void setFdPaymentTypeFormula(String fdPaymentTypeFormula) {
		this.fdPaymentTypeFormula = fdPaymentTypeFormula;
	}

	private String fdPaymentTypeText;

	public String getFdPaymentTypeText() {
		return fdPaymentTypeText;
	}

	public void setFdPaymentTypeText(String fdPaymentTypeText) {
		this.fdPaymentTypeText = fdPaymentTypeText;
	}

	/**
	 * Kept as a String with no conversion entry of its own here. reset clears it to null.
	 */
	private String fdMaxMoney;
	public String getFdMaxMoney() {
		return fdMaxMoney;
	}
	public void setFdMaxMoney(String fdMaxMoney) {
		this.fdMaxMoney = fdMaxMoney;
	}
}
