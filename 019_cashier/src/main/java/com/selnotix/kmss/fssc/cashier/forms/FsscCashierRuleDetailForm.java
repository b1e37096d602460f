/*
 * Holds one cashier rule detail row as plain strings. For each target value it keeps a formula and
 * its display text, and for pay bank, pay way and currency it also keeps an ID, a name and a
 * comparison symbol. Request binding fills it through the setters, and reset clears every field
 * first so values from one request do not leak into the next. getModelClass and
 * getToModelPropertyMap tell the inherited form-to-model conversion which model to build and how
 * the bank and pay way IDs become referenced objects. The property map is built once and kept in a
 * static field shared by every instance.
 */
package com.selnotix.kmss.fssc.cashier.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayBank;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayWay;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierRuleDetail;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Every field is a String, including IDs, comparison symbols and formulas, and nothing in this
 * class parses or checks them. The formula and text halves of each pair are set independently, so
 * nothing here keeps them consistent; a caller changing one half must set the other itself.
 */
public class FsscCashierRuleDetailForm extends ExtendForm {

	/**
	 * 是否差异化地区 计算公式
     */
    private String fdSameDiffCityFormula;
    /**
     * 是否差异化地区 显示文本
     */
    private String fdSameDiffCityText;
    /**
     * 是否跳过 计算公式
     */
    private String fdSkipFlagFormula;
    /**
     * 是否跳过 显示文本
     */
    private String fdSkipFlagText;
	/**
	 * 备注 计算公式
	 */
	private String fdRemarksFormula;
    /**
     * 备注 显示文本
     */
    private String fdRemarksText;
    /**
     * 客商结算渠道号 计算公式
     */
    private String fdCStlchnFormula;
    /**
     * 客商结算渠道号 显示文本
     */
    private String fdCStlchnText;

	/**
	 * 规则ID 计算公式
	 */
	private String fdRuleFormula;
	
	/**
	 * 规则ID 规则文本
	 */
	private String fdRuleText;
	/**
	 * 默认收付款银行ID
	 */
	private String fdBasePayBankId;
	
	/**
	 * 默认收付款银行ID 名称
	 */
	private String fdBasePayBankName;
	
	/**
	 * 默认收付款银行ID 判断符号  取值=、!=、>、<、>=、<=
	 */
	private String fdBasePayBankFlag;
	
	/**
	 * 默认收付款银行ID 计算公式
	 */
	private String fdBasePayBankFormula;
	
	/**
	 * 默认收付款银行ID 显示文本
	 */
	private String fdBasePayBankText;
	
	/**
	 * 默认收付款方式ID
	 */
	private String fdBasePayWayId;
	
	
	/**
	 * 默认收付款方式ID 名称
	 */
	private String fdBasePayWayName;
	
	/**
	 * 默认收付款方式ID 判断符号  取值=、!=、>、<、>=、<=
	 */
	private String fdBasePayWayFlag;
	
	/**
	 * 默认收付款方式ID 计算公式
	 */
	private String fdBasePayWayFormula;
	
	/**
	 * 默认收付款方式ID 显示文本
	 */
	private String fdBasePayWayText;
	
	/**
	 * 币别ID
	 */
	private String fdBaseCurrencyId;
	
	
	/**
	 * 币别ID 名称
	 */
	private String fdBaseCurrencyName;
	
	/**
	 * 币别ID 计算公式
	 */
	private String fdBaseCurrencyFormula;
	/**
	 * 币别ID 判断符号  取值=、!=、>、<、>=、<=
	 */
	private String fdBaseCurrencyFlag;
	
	/**
	 * 币别ID 显示文本
	 */
	private String fdBaseCurrencyText;
	
	/**
	 * 汇率 计算公式
	 */
	private String fdRateFormula;
	
	/**
	 * 汇率 显示文本
	 */
	private String fdRateText;
	
	
	/**
	 * 收款金额（原币） 计算公式
	 */
	private String fdMoneyFormula;
	
	/**
	 * 收款金额（原币） 显示文本
	 */
	private String fdMoneyText;
	
	/**
	 * 收款人名称 计算公式
	 */
	private String fdPayeeNameFormula;
	
	/**
	 * 收款人名称 显示文本
	 */
	private String fdPayeeNameText;
	
	
	/**
	 * 收款人银行账号 计算公式
	 */
	private String fdPayeeAccountFormula;
	
	/**
	 * 收款人银行账号 显示文本
	 */
	private String fdPayeeAccountText;
	
	
	/**
	 * 收款人银行名称 计算公式
	 */
	private String fdPayeeBankNameFormula;
	
	/**
	 * 收款人银行名称 显示文本
	 */
	private String fdPayeeBankNameText;
	
	/**
	 * 明细模型ID 计算公式
	 */
	private String fdDetailModelIdFormula;
	
	/**
	 * 明细模型ID 显示文本
	 */
	private String fdDetailModelIdText;
	
	/**
	 * 明细模型名称 计算公式
	 */
	private String fdDetailModelNameFormula;
	
	/**
	 * 明细模型名称 显示文本
	 */
	private String fdDetailModelNameText;
	
	/**
	 * 收款人开户行支行信息 计算公式
	 */
	private String fdPayeeBankCityFormula;
	
	/**
	 * 收款人开户行支行信息 显示文本
	 */
	private String fdPayeeBankCity;
	
	/**
	 * 收款人银行账号（原开户账号） 计算公式
	 */
	private String fdPayeeBankNoFormula;
	
	/**
	 * 收款人银行账号（原开户账号） 显示文本
	 */
	private String fdPayeeBankNoText;
	
	/**
	 * 计划付款时间 计算公式
	 */
	private String fdPlanPaymentDateFormula;
	
	/**
	 * 计划付款时间 显示文本
	 */
	private String fdPlanPaymentDateText;

	/**
	 * Like every accessor below, these store and return the given reference unchanged, null
	 * included.
	 */
	public String getFdRemarksText() {
		return this.fdRemarksText;
	}

	public void setFdRemarksText(String fdRemarksText) {
		this.fdRemarksText = fdRemarksText;
	}

	public String getFdRemarksFormula() {
		return this.fdRemarksFormula;
	}

	public void setFdRemarksFormula(String fdRemarksFormula) {
		this.fdRemarksFormula = fdRemarksFormula;
	}

	/**
	 * Getter and setter for the C-Stlchn display text; they pair with the formula accessors just
	 * after.
	 */
	public String getFdCStlchnText() {
		return this.fdCStlchnText;
	}

	public void setFdCStlchnText(String fdCStlchnText) {
		this.fdCStlchnText = fdCStlchnText;
	}

	public String getFdCStlchnFormula() {
		return this.fdCStlchnFormula;
	}

	public void setFdCStlchnFormula(String fdCStlchnFormula) {
		this.fdCStlchnFormula = fdCStlchnFormula;
	}
	
	/**
	 * Setters only run for parameters that are present in a request, so clearing first means an
	 * absent field ends up null rather than keeping an earlier value.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// This list nulls all 45 fields declared in this class, in no meaningful order. A field
		// added to the class must also be added here, or it will carry its value over between
		// requests.
		this.fdPlanPaymentDateFormula=null;
		this.fdPlanPaymentDateText=null;
		this.fdPayeeBankNoFormula=null;
		this.fdPayeeBankNoText=null;
		this.fdPayeeBankCityFormula=null;
		this.fdPayeeBankCity=null;
		this.fdRuleFormula=null;
		this.fdRuleText=null;
		this.fdBasePayBankId=null;
		this.fdBasePayBankName=null;
		this.fdBasePayBankFlag=null;
		this.fdBasePayBankFormula=null;
		this.fdBasePayBankText=null;
		this.fdBasePayWayId=null;
		this.fdBasePayWayName=null;
		this.fdBasePayWayFlag=null;
		this.fdBasePayWayFormula=null;
		this.fdBasePayWayText=null;
		this.fdBaseCurrencyId=null;
		this.fdBaseCurrencyName=null;
		this.fdBaseCurrencyFormula=null;
		this.fdBaseCurrencyFlag=null;
		this.fdBaseCurrencyText=null;
		this.fdRateFormula=null;
		this.fdRateText=null;
		this.fdMoneyFormula=null;
		this.fdMoneyText=null;
		this.fdPayeeNameFormula=null;
		this.fdPayeeNameText=null;
		this.fdPayeeAccountFormula=null;
		this.fdPayeeAccountText=null;
		this.fdPayeeBankNameFormula=null;
		this.fdPayeeBankNameText=null;
		this.fdDetailModelIdFormula=null;
		this.fdDetailModelIdText=null;
		this.fdDetailModelNameFormula=null;
		this.fdDetailModelNameText=null;
		this.fdRemarksText=null;
		this.fdRemarksFormula=null;
		this.fdCStlchnText=null;
		this.fdCStlchnFormula=null;
		this.fdSkipFlagFormula=null;
		this.fdSkipFlagText=null;
		this.fdSameDiffCityFormula=null;
		this.fdSameDiffCityText=null;
		// The superclass is called last and resets only what it declares itself; it cannot name
		// these private fields, which is why each one is listed above by hand.
		super.reset(mapping, request);
	}

	/**
	 * Returns the class onto which the inherited conversion maps this form's values.
	 */
	public Class<FsscCashierRuleDetail> getModelClass() {
		return FsscCashierRuleDetail.class;
	}

	/**
	 * Shared by all instances of this form; it stays null until the first call to
	 * getToModelPropertyMap fills it.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Builds the conversion map on the first call and returns the same object on every later call,
	 * so every form instance uses one set of entries.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// A null check is the only guard, so the map is built once and then reused; entries added
		// after the first call would be seen by every form.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Inherited entries are copied first so that the two put calls below come after them
			// and take precedence for their keys.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Routes the string fdBasePayBankId to the model property fdBasePayBank through
			// FormConvertor_IDToModel with EopBasedataPayBank as its target type. For example, a
			// submitted bank ID is turned into the matching bank object rather than stored as
			// text.
			toModelPropertyMap.put("fdBasePayBankId",
					new FormConvertor_IDToModel("fdBasePayBank", EopBasedataPayBank.class));
			// Same conversion for fdBasePayWayId to fdBasePayWay with EopBasedataPayWay as the
			// target type. No entry is added here for fdBaseCurrencyId, so the currency ID is
			// handled only by whatever the inherited map provides.
			toModelPropertyMap.put("fdBasePayWayId",
					new FormConvertor_IDToModel("fdBasePayWay", EopBasedataPayWay.class));
		}
		return toModelPropertyMap;
	}

	/**
	 * The plan payment date is kept as an unparsed formula string, so no date format is enforced
	 * at this layer.
	 */
	public String getFdPlanPaymentDateFormula() {
		return this.fdPlanPaymentDateFormula;
	}

	public void setFdPlanPaymentDateFormula(String fdPlanPaymentDateFormula) {
		this.fdPlanPaymentDateFormula = fdPlanPaymentDateFormula;
	}

	public String getFdPlanPaymentDateText() {
		return this.fdPlanPaymentDateText;
	}

	public void setFdPlanPaymentDateText(String fdPlanPaymentDateText) {
		this.fdPlanPaymentDateText = fdPlanPaymentDateText;
	}
	
	/**
	 * Formula and text accessors for the payee's original bank account number, which is kept
	 * separate from the payee account pair further down.
	 */
	public String getFdPayeeBankNoFormula() {
		return this.fdPayeeBankNoFormula;
	}

	public void setFdPayeeBankNoFormula(String fdPayeeBankNoFormula) {
		this.fdPayeeBankNoFormula = fdPayeeBankNoFormula;
	}

	public String getFdPayeeBankNoText() {
		return this.fdPayeeBankNoText;
	}

	public void setFdPayeeBankNoText(String fdPayeeBankNoText) {
		this.fdPayeeBankNoText = fdPayeeBankNoText;
	}

	/**
	 * Rule ID formula and its text, both reset to null with the other fields.
	 */
	public String getFdRuleFormula() {
		return this.fdRuleFormula;
	}

	public void setFdRuleFormula(String fdRuleFormula) {
		this.fdRuleFormula = fdRuleFormula;
	}
	
	public String getFdRuleText() {
		return this.fdRuleText;
	}

	public void setFdRuleText(String fdRuleText) {
		this.fdRuleText = fdRuleText;
	}

	/**
	 * The property name fdBasePayBankId is also used as a key in getToModelPropertyMap, so
	 * renaming this accessor pair means changing that key string too, or the bank conversion stops
	 * applying.
	 */
	public String getFdBasePayBankId() {
		return this.fdBasePayBankId;
	}

	public void setFdBasePayBankId(String fdBasePayBankId) {
		this.fdBasePayBankId = fdBasePayBankId;
	}
	
	public String getFdBasePayBankName() {
		return this.fdBasePayBankName;
	}

	public void setFdBasePayBankName(String fdBasePayBankName) {
		this.fdBasePayBankName = fdBasePayBankName;
	}

	/**
	 * Returns the stored symbol as given; the setter accepts any string, so callers comparing
	 * against the expected operators must handle other values themselves.
	 */
	public String getFdBasePayBankFlag() {
		return this.fdBasePayBankFlag;
	}

	public void setFdBasePayBankFlag(String fdBasePayBankFlag) {
		this.fdBasePayBankFlag = fdBasePayBankFlag;
	}
	
	public String getFdBasePayBankFormula() {
		return this.fdBasePayBankFormula;
	}

	public void setFdBasePayBankFormula(String fdBasePayBankFormula) {
		this.fdBasePayBankFormula = fdBasePayBankFormula;
	}

	public String getFdBasePayBankText() {
		return this.fdBasePayBankText;
	}

	public void setFdBasePayBankText(String fdBasePayBankText) {
		this.fdBasePayBankText = fdBasePayBankText;
	}

	/**
	 * As with the pay bank ID, this property name is a key in getToModelPropertyMap and drives the
	 * conversion to an EopBasedataPayWay.
	 */
	public String getFdBasePayWayId() {
		return this.fdBasePayWayId;
	}

	public void setFdBasePayWayId(String fdBasePayWayId) {
		this.fdBasePayWayId = fdBasePayWayId;
	}
	
	public String getFdBasePayWayName() {
		return this.fdBasePayWayName;
	}

	public void setFdBasePayWayName(String fdBasePayWayName) {
		this.fdBasePayWayName = fdBasePayWayName;
	}

	/**
	 * The pay way comparison symbol is stored without validation, like the bank and currency
	 * flags.
	 */
	public String getFdBasePayWayFlag() {
		return this.fdBasePayWayFlag;
	}

	public void setFdBasePayWayFlag(String fdBasePayWayFlag) {
		this.fdBasePayWayFlag = fdBasePayWayFlag;
	}

	public String getFdBasePayWayFormula() {
		return this.fdBasePayWayFormula;
	}

	public void setFdBasePayWayFormula(String fdBasePayWayFormula) {
		this.fdBasePayWayFormula = fdBasePayWayFormula;
	}

	public String getFdBasePayWayText() {
		return this.fdBasePayWayText;
	}

	public void setFdBasePayWayText(String fdBasePayWayText) {
		this.fdBasePayWayText = fdBasePayWayText;
	}
	
	/**
	 * Money formula and text for the original-currency amount; nothing here links them to the rate
	 * or currency fields.
	 */
	public String getFdMoneyFormula() {
		return this.fdMoneyFormula;
	}

	public void setFdMoneyFormula(String fdMoneyFormula) {
		this.fdMoneyFormula = fdMoneyFormula;
	}

	public String getFdMoneyText() {
		return this.fdMoneyText;
	}

	public void setFdMoneyText(String fdMoneyText) {
		this.fdMoneyText = fdMoneyText;
	}

	/**
	 * Payee name, account and bank name each follow the same formula-plus-text pairing.
	 */
	public String getFdPayeeNameFormula() {
		return this.fdPayeeNameFormula;
	}

	public void setFdPayeeNameFormula(String fdPayeeNameFormula) {
		this.fdPayeeNameFormula = fdPayeeNameFormula;
	}

	public String getFdPayeeNameText() {
		return this.fdPayeeNameText;
	}

	public void setFdPayeeNameText(String fdPayeeNameText) {
		this.fdPayeeNameText = fdPayeeNameText;
	}
	
	public String getFdPayeeAccountFormula() {
		return this.fdPayeeAccountFormula;
	}

	public void setFdPayeeAccountFormula(String fdPayeeAccountFormula) {
		this.fdPayeeAccountFormula = fdPayeeAccountFormula;
	}

	public String getFdPayeeAccountText() {
		return this.fdPayeeAccountText;
	}

	public void setFdPayeeAccountText(String fdPayeeAccountText) {
		this.fdPayeeAccountText = fdPayeeAccountText;
	}
	
	public String getFdPayeeBankNameFormula() {
		return this.fdPayeeBankNameFormula;
	}

	public void setFdPayeeBankNameFormula(String fdPayeeBankNameFormula) {
		this.fdPayeeBankNameFormula = fdPayeeBankNameFormula;
	}

	public String getFdPayeeBankNameText() {
		return this.fdPayeeBankNameText;
	}

	public void setFdPayeeBankNameText(String fdPayeeBankNameText) {
		this.fdPayeeBankNameText = fdPayeeBankNameText;
	}
	
	/**
	 * Detail model ID and name pairs are plain strings with no converter entry, unlike the pay
	 * bank and pay way IDs.
	 */
	public String getFdDetailModelIdFormula() {
		return this.fdDetailModelIdFormula;
	}

	public void setFdDetailModelIdFormula(String fdDetailModelIdFormula) {
		this.fdDetailModelIdFormula = fdDetailModelIdFormula;
	}

	public String getFdDetailModelIdText() {
		return this.fdDetailModelIdText;
	}

	public void setFdDetailModelIdText(String fdDetailModelIdText) {
		this.fdDetailModelIdText = fdDetailModelIdText;
	}
	public String getFdDetailModelNameFormula() {
		return this.fdDetailModelNameFormula;
	}

	public void setFdDetailModelNameFormula(String fdDetailModelNameFormula) {
		this.fdDetailModelNameFormula = fdDetailModelNameFormula;
	}

	public String getFdDetailModelNameText() {
		return this.fdDetailModelNameText;
	}

	public void setFdDetailModelNameText(String fdDetailModelNameText) {
		this.fdDetailModelNameText = fdDetailModelNameText;
	}

	
	/**
	 * Currency ID is stored as a raw string and gets no converter entry in getToModelPropertyMap.
	 */
	public String getFdBaseCurrencyId() {
		return this.fdBaseCurrencyId;
	}

	public void setFdBaseCurrencyId(String fdBaseCurrencyId) {
		this.fdBaseCurrencyId = fdBaseCurrencyId;
	}
	
	public String getFdBaseCurrencyName() {
		return this.fdBaseCurrencyName;
	}

	public void setFdBaseCurrencyName(String fdBaseCurrencyName) {
		this.fdBaseCurrencyName = fdBaseCurrencyName;
	}
	
	public String getFdBaseCurrencyFormula() {
		return this.fdBaseCurrencyFormula;
	}

	public void setFdBaseCurrencyFormula(String fdBaseCurrencyFormula) {
		this.fdBaseCurrencyFormula = fdBaseCurrencyFormula;
	}
	/**
	 * Currency comparison symbol, stored unchecked like the other flags.
	 */
	public String getFdBaseCurrencyFlag() {
		return this.fdBaseCurrencyFlag;
	}

	public void setFdBaseCurrencyFlag(String fdBaseCurrencyFlag) {
		this.fdBaseCurrencyFlag = fdBaseCurrencyFlag;
	}

	public String getFdBaseCurrencyText() {
		return this.fdBaseCurrencyText;
	}

	public void setFdBaseCurrencyText(String fdBaseCurrencyText) {
		this.fdBaseCurrencyText = fdBaseCurrencyText;
	}
	
	/**
	 * Rate formula and text are kept as strings, so any numeric parsing happens outside this form.
	 */
	public String getFdRateFormula() {
		return this.fdRateFormula;
	}

	public void setFdRateFormula(String fdRateFormula) {
		this.fdRateFormula = fdRateFormula;
	}

	public String getFdRateText() {
		return this.fdRateText;
	}

	public void setFdRateText(String fdRateText) {
		this.fdRateText = fdRateText;
	}
	
	
	public String getFdPayeeBankCityFormula() {
		return this.fdPayeeBankCityFormula;
	}

	public void setFdPayeeBankCityFormula(String fdPayeeBankCityFormula) {
		this.fdPayeeBankCityFormula = fdPayeeBankCityFormula;
	}

	/**
	 * Despite lacking a Text suffix, this returns the display-text half of the payee branch pair;
	 * its formula half is read through getFdPayeeBankCityFormula.
	 */
	public String getFdPayeeBankCity() {
		return this.fdPayeeBankCity;
	}

	public void setFdPayeeBankCity(String fdPayeeBankCity) {
		this.fdPayeeBankCity = fdPayeeBankCity;
	}


	/**
	 * Skip flag formula and text are returned directly from the fields, which behaves the same as
	 * the this-qualified reads in the other getters.
	 */
	public String getFdSkipFlagFormula() {
		return fdSkipFlagFormula;
	}

	public void setFdSkipFlagFormula(String fdSkipFlagFormula) {
		this.fdSkipFlagFormula = fdSkipFlagFormula;
	}

	public String getFdSkipFlagText() {
		return fdSkipFlagText;
	}

	public void setFdSkipFlagText(String fdSkipFlagText) {
		this.fdSkipFlagText = fdSkipFlagText;
	}

	/**
	 * Same-or-different city formula and text are the last pair, and reset clears them as well.
	 */
	public String getFdSameDiffCityFormula() {
		return fdSameDiffCityFormula;
	}

	public void setFdSameDiffCityFormula(String fdSameDiffCityFormula) {
		this.fdSameDiffCityFormula = fdSameDiffCityFormula;
	}

	public String getFdSameDiffCityText() {
		return fdSameDiffCityText;
	}

	public void setFdSameDiffCityText(String fdSameDiffCityText) {
		this.fdSameDiffCityText = fdSameDiffCityText;
	}
}
