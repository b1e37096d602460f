/*
 * Holds one cashier payment rule: formula strings and their display texts for company, currency,
 * amount, rule, document number, payment type and subject, plus links to a company, a currency, a
 * cashier module config and the creating and altering people, a maximum amount, and a list of
 * FsscCashierRuleDetail rows. The class evaluates none of the formulas and only stores them.
 * getToFormPropertyMap builds, once per class, the table that maps nested model values onto
 * FsscCashierRuleConfigForm fields, and getFormClass names that form.
 */
package com.selnotix.kmss.fssc.cashier.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCurrency;
import com.selnotix.kmss.fssc.cashier.forms.FsscCashierRuleConfigForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;
import java.util.List;

/**
 * 出纳支付规则配置 Model
 */
public class FsscCashierRuleConfig extends BaseModel {
	
	/**
	 * Static, so every instance shares it; it stays null until the first getToFormPropertyMap call
	 * builds it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Names the form type paired with this model; the property map below decides which of its
	 * fields get filled.
	 */
	public Class<FsscCashierRuleConfigForm> getFormClass() {
		return FsscCashierRuleConfigForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The null check means the build runs only once. Later calls from any instance get the
		// same object, so an entry added here applies to every rule config.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The inherited entries are copied in before the class-specific ones, so the base
			// model's properties stay covered.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Both timestamps go through a converter set to the datetime type, instead of the
			// plain name-to-name mapping that the related objects below use.
			toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
			toFormPropertyMap.put("docAlterTime",
					new ModelConvertor_Common("docAlterTime").setDateTimeType("datetime"));
			// Each linked object is flattened into two form strings, its name and its id. For
			// example, the creator's fdName fills docCreatorName and its fdId fills docCreatorId.
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("fdCompany.fdName", "fdCompanyName");
			toFormPropertyMap.put("fdCompany.fdId", "fdCompanyId");
			// The module config gives three form fields: its fdModelName in addition to the usual
			// name and id pair.
			toFormPropertyMap.put("fdCashierModelConfig.fdModelName", "fdCashierModelConfigModelName");
			toFormPropertyMap.put("fdCashierModelConfig.fdName", "fdCashierModelConfigName");
			toFormPropertyMap.put("fdCashierModelConfig.fdId", "fdCashierModelConfigId");
			toFormPropertyMap.put("fdBaseCurrency.fdName", "fdBaseCurrencyName");
			toFormPropertyMap.put("fdBaseCurrency.fdId", "fdBaseCurrencyId");
			// The detail list is turned into a form list held under fdDetail_Form.
			// FsscCashierRuleDetail defines its own property map for those rows.
			toFormPropertyMap.put("fdDetail",
					new ModelConvertor_ModelListToFormList("fdDetail_Form"));
		}
		return toFormPropertyMap;
	}

	/**
	 * Adds nothing of its own: only the superclass recalculation runs, so this class derives none
	 * of its fields here.
	 */
	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}

	// 规则名称
	private String fdName;

	// 创建时间
	private Date docCreateTime;

	// 最后修改时间
	private Date docAlterTime;

	// 是否有效
	private Boolean fdIsAvailable;

	// 分录公式结果
	private String fdCompanyFlag;

	// 公司规则取值公式
	private String fdCompanyFormula;

	// 公司规则值文本
	private String fdCompanyText;

	// 金额公式
	private String fdMoneyFormula;

	// 金额值文本
	private String fdMoneyText;

	// 支付规则规则取值公式
	private String fdRuleFormula;

	// 支付规则取值文本
	private String fdRuleText;

	// 分类ID
	private String fdCategoryId;

	// 分类模块名称
	private String fdCategoryModelName;

	// 分类名称
	private String fdCategoryName;

	// 单据编号
	private String fdModelNumberFormula;

	// 单据编号文本
	private String fdModelNumberText;

	// 币种规则取值公式
	private String fdBaseCurrencyFormula;

	// 币种分录公式结果
	private String fdBaseCurrencyFlag;

	// 币种规则值文本
	private String fdBaseCurrencyText;

	// 创建人
	private SysOrgPerson docCreator;

	// 修改者
	private SysOrgPerson docAlteror;

	// 公司
	private EopBasedataCompany fdCompany;

	// 出纳模块配置
	private FsscCashierModelConfig fdCashierModelConfig;

	// 币种
	private EopBasedataCurrency fdBaseCurrency;

	// 使用明细
	private List<FsscCashierRuleDetail> fdDetail;
	
	//付款类型
	private String fdPaymentTypeFormula;
	/**
	 * Payment type, like company, currency, amount, rule, document number and subject, is kept as
	 * a formula string plus a separate text string. The two are set on their own, and nothing here
	 * keeps them in step.
	 */
	private String fdPaymentTypeText;
	
	//标题
	private String docSubjectText;
	private String docSubjectFormula;

	//最大金额
	private Double fdMaxMoney;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * Boxed Boolean, so a newly constructed rule returns null rather than false until a value is
	 * set.
	 */
	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	/**
	 * Flag strings are stored exactly as given; no method in this class reads, parses or checks
	 * them.
	 */
	public String getFdCompanyFlag() {
		return fdCompanyFlag;
	}

	public void setFdCompanyFlag(String fdCompanyFlag) {
		this.fdCompanyFlag = fdCompanyFlag;
	}

	public String getFdCompanyFormula() {
		return fdCompanyFormula;
	}

	public void setFdCompanyFormula(String fdCompanyFormula) {
		this.fdCompanyFormula = fdCompanyFormula;
	}

	public String getFdCompanyText() {
		return fdCompanyText;
	}

	public void setFdCompanyText(String fdCompanyText) {
		this.fdCompanyText = fdCompanyText;
	}

	public String getFdMoneyFormula() {
		return fdMoneyFormula;
	}

	public void setFdMoneyFormula(String fdMoneyFormula) {
		this.fdMoneyFormula = fdMoneyFormula;
	}

	public String getFdMoneyText() {
		return fdMoneyText;
	}

	public void setFdMoneyText(String fdMoneyText) {
		this.fdMoneyText = fdMoneyText;
	}

	public String getFdRuleFormula() {
		return fdRuleFormula;
	}

	public void setFdRuleFormula(String fdRuleFormula) {
		this.fdRuleFormula = fdRuleFormula;
	}

	public String getFdRuleText() {
		return fdRuleText;
	}

	public void setFdRuleText(String fdRuleText) {
		this.fdRuleText = fdRuleText;
	}

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	public String getFdCategoryModelName() {
		return fdCategoryModelName;
	}

	public void setFdCategoryModelName(String fdCategoryModelName) {
		this.fdCategoryModelName = fdCategoryModelName;
	}

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	public String getFdModelNumberFormula() {
		return fdModelNumberFormula;
	}

	public void setFdModelNumberFormula(String fdModelNumberFormula) {
		this.fdModelNumberFormula = fdModelNumberFormula;
	}

	public String getFdModelNumberText() {
		return fdModelNumberText;
	}

	public void setFdModelNumberText(String fdModelNumberText) {
		this.fdModelNumberText = fdModelNumberText;
	}

	public String getFdBaseCurrencyFormula() {
		return fdBaseCurrencyFormula;
	}

	public void setFdBaseCurrencyFormula(String fdBaseCurrencyFormula) {
		this.fdBaseCurrencyFormula = fdBaseCurrencyFormula;
	}

	public String getFdBaseCurrencyFlag() {
		return fdBaseCurrencyFlag;
	}

	public void setFdBaseCurrencyFlag(String fdBaseCurrencyFlag) {
		this.fdBaseCurrencyFlag = fdBaseCurrencyFlag;
	}

	public String getFdBaseCurrencyText() {
		return fdBaseCurrencyText;
	}

	public void setFdBaseCurrencyText(String fdBaseCurrencyText) {
		this.fdBaseCurrencyText = fdBaseCurrencyText;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public EopBasedataCompany getFdCompany() {
		return fdCompany;
	}

	public void setFdCompany(EopBasedataCompany fdCompany) {
		this.fdCompany = fdCompany;
	}

	public FsscCashierModelConfig getFdCashierModelConfig() {
		return fdCashierModelConfig;
	}

	public void setFdCashierModelConfig(FsscCashierModelConfig fdCashierModelConfig) {
		this.fdCashierModelConfig = fdCashierModelConfig;
	}

	public EopBasedataCurrency getFdBaseCurrency() {
		return fdBaseCurrency;
	}

	public void setFdBaseCurrency(EopBasedataCurrency fdBaseCurrency) {
		this.fdBaseCurrency = fdBaseCurrency;
	}

	/**
	 * Returns the stored list itself, so changes made to the returned list change this rule's
	 * rows. It is null on a newly constructed object.
	 */
	public List<FsscCashierRuleDetail> getFdDetail() {
		return fdDetail;
	}

	/**
	 * Stores the reference it is given, with no copy made; passing null leaves the rule with no
	 * detail list.
	 */
	public void setFdDetail(List<FsscCashierRuleDetail> fdDetail) {
		this.fdDetail = fdDetail;
	}

	public String getFdPaymentTypeFormula() {
		return fdPaymentTypeFormula;
	}

	public void setFdPaymentTypeFormula(String fdPaymentTypeFormula) {
		this.fdPaymentTypeFormula = fdPaymentTypeFormula;
	}

	public String getFdPaymentTypeText() {
		return fdPaymentTypeText;
	}

	public void setFdPaymentTypeText(String fdPaymentTypeText) {
		this.fdPaymentTypeText = fdPaymentTypeText;
	}

	public String getDocSubjectText() {
		return docSubjectText;
	}

	public void setDocSubjectText(String docSubjectText) {
		this.docSubjectText = docSubjectText;
	}

	public String getDocSubjectFormula() {
		return docSubjectFormula;
	}

	public void setDocSubjectFormula(String docSubjectFormula) {
		this.docSubjectFormula = docSubjectFormula;
	}

	/**
	 * Boxed Double: a new rule returns null, not 0, so a caller that unboxes or compares it must
	 * handle null first.
	 */
	public Double getFdMaxMoney() {
		return fdMaxMoney;
	}

	public void setFdMaxMoney(Double fdMaxMoney) {
		this.fdMaxMoney = fdMaxMoney;
	}
}
