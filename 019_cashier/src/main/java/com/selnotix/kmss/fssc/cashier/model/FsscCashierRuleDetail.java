/*
 * Holds one detail row of a cashier payment rule. For each payment attribute it keeps a formula
 * string and a text string: rule, paying bank, payment way, currency, rate, amount, payee name,
 * account, bank name, bank city, bank number, business id and type, plan date, remarks, fdCStlchn,
 * skip flag, and same or different city. For bank, way and currency it also keeps a linked
 * base-data object and a flag. The class evaluates nothing itself. FsscCashierRuleConfig carries
 * these rows in its fdDetail list, and getToFormPropertyMap tells the conversion how to flatten
 * the three linked objects into FsscCashierRuleDetailForm fields.
 */
package com.selnotix.kmss.fssc.cashier.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCurrency;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayBank;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayWay;
import com.selnotix.kmss.fssc.cashier.forms.FsscCashierRuleDetailForm;

/**
 * 出纳支付规则配置明细表 Model
 */
public class FsscCashierRuleDetail extends BaseModel {
	
	/**
	 * Names the form type that each detail row is converted to.
	 */
	public Class<FsscCashierRuleDetailForm> getFormClass(){
		return FsscCashierRuleDetailForm.class;
	}
	
    /**
     * Class-wide and built on first use, as in the config model; every detail row shares this one
     * map.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    /**
     * The map is built once and then returned unchanged to every caller. Its content is the
     * inherited entries plus six entries for the three linked objects; no formula, flag or text
     * field is listed.
     */
    @Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
    	if(toFormPropertyMap==null){
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The paying bank is shown by its fdAccountName rather than an fdName, yet it still
			// fills the form field fdBasePayBankName. Its fdId fills fdBasePayBankId.
			toFormPropertyMap.put("fdBasePayBank.fdAccountName", "fdBasePayBankName");
			toFormPropertyMap.put("fdBasePayBank.fdId", "fdBasePayBankId");
			// Payment way and currency each become a name and id pair. For example, a currency's
			// fdName and fdId fill fdBaseCurrencyName and fdBaseCurrencyId.
			toFormPropertyMap.put("fdBasePayWay.fdName", "fdBasePayWayName");
			toFormPropertyMap.put("fdBasePayWay.fdId", "fdBasePayWayId");
			toFormPropertyMap.put("fdBaseCurrency.fdName", "fdBaseCurrencyName");
			toFormPropertyMap.put("fdBaseCurrency.fdId", "fdBaseCurrencyId");
    	}
        return toFormPropertyMap;
    }

	//支付规则
	private String fdRuleFormula;
	
	//支付规则文本
	private String fdRuleText;
	
	//支付银行
	private EopBasedataPayBank fdBasePayBank;
	
	//支付银行分录公式结果
	private String fdBasePayBankFlag;
	
	//支付银行规则取值公式
	private String fdBasePayBankFormula;
	
	//支付银行规则值文本
	private String fdBasePayBankText;
	
	//支付方式
	private EopBasedataPayWay fdBasePayWay;
	
	//支付方式分录公式结果
	private String fdBasePayWayFlag;
	
	//支付方式规则取值公式
	private String fdBasePayWayFormula;
	
	//支付方式规则值文本
	private String fdBasePayWayText;
	
	//支付币种
	private EopBasedataCurrency fdBaseCurrency;
	
	//支付币种规则取值公式
	private String fdBaseCurrencyFormula;
	
	//支付币种分录公式结果
	private String fdBaseCurrencyFlag;
	
	//支付币种规则值文本
	private String fdBaseCurrencyText;
	
	//汇率公式
	private String fdRateFormula;
	
	//汇率文本
	private String fdRateText;
	
	//支付金额公式
	private String fdMoneyFormula;
	
	//支付金额文本
	private String fdMoneyText;
	
	//收款人公式
	private String fdPayeeNameFormula;
	
	//收款人文本
	private String fdPayeeNameText;
	
	//收款人账号公式
	private String fdPayeeAccountFormula;
	
	//收款人账号文本
	private String fdPayeeAccountText;
	
	//收款人开户行公式
	private String fdPayeeBankNameFormula;
	
	//收款人开户行文本
	private String fdPayeeBankNameText;
	
	//明细业务id公式
	private String fdDetailModelIdFormula;
	
	//明细业务id文本
	private String fdDetailModelIdText;
	
	//明细业务类型公式
	private String fdDetailModelNameFormula;
	
	//明细业务类型文本
	private String fdDetailModelNameText;
	
	//收款人开户行所在城市公式
	private String fdPayeeBankCityFormula;
	
	//收款人开户行所在城市
	private String fdPayeeBankCity;
	
	//收款人开户行行号公式
	private String fdPayeeBankNoFormula;
	
	//收款人开户行行号文本
	private String fdPayeeBankNoText;
	
	//计划付款日期公式
	private String fdPlanPaymentDateFormula;
	
	//计划付款日期文本
	private String fdPlanPaymentDateText;
	
	//备注文本
	private String fdRemarksText;
	
	//备注公式
	private String fdRemarksFormula;
	
	//结算方式文本
	private String fdCStlchnText;
	
	//结算方式公式
	private String fdCStlchnFormula;
	
	//跳过标识公式
	private String fdSkipFlagFormula;

	//跳过标识文本
	private String fdSkipFlagText;


	//是否同城异地公式
	private String fdSameDiffCityFormula;

	//是否同城异地
	private String fdSameDiffCityText;

	/**
	 * Remarks and fdCStlchn have only a text string and a formula string, with no linked object or
	 * flag. The payee, rate, amount, date and business fields follow the same shape.
	 */
	public String getFdRemarksText() {
		return fdRemarksText;
	}

	public void setFdRemarksText(String fdRemarksText) {
		this.fdRemarksText = fdRemarksText;
	}

	public String getFdRemarksFormula() {
		return fdRemarksFormula;
	}

	public void setFdRemarksFormula(String fdRemarksFormula) {
		this.fdRemarksFormula = fdRemarksFormula;
	}

	public String getFdCStlchnText() {
		return fdCStlchnText;
	}

	public void setFdCStlchnText(String fdCStlchnText) {
		this.fdCStlchnText = fdCStlchnText;
	}

	public String getFdCStlchnFormula() {
		return fdCStlchnFormula;
	}

	public void setFdCStlchnFormula(String fdCStlchnFormula) {
		this.fdCStlchnFormula = fdCStlchnFormula;
	}

	public String getFdPlanPaymentDateFormula() {
		return fdPlanPaymentDateFormula;
	}

	public void setFdPlanPaymentDateFormula(String fdPlanPaymentDateFormula) {
		this.fdPlanPaymentDateFormula = fdPlanPaymentDateFormula;
	}

	public String getFdPlanPaymentDateText() {
		return fdPlanPaymentDateText;
	}

	public void setFdPlanPaymentDateText(String fdPlanPaymentDateText) {
		this.fdPlanPaymentDateText = fdPlanPaymentDateText;
	}

	public String getFdPayeeBankNoFormula() {
		return fdPayeeBankNoFormula;
	}

	public void setFdPayeeBankNoFormula(String fdPayeeBankNoFormula) {
		this.fdPayeeBankNoFormula = fdPayeeBankNoFormula;
	}

	public String getFdPayeeBankNoText() {
		return fdPayeeBankNoText;
	}

	public void setFdPayeeBankNoText(String fdPayeeBankNoText) {
		this.fdPayeeBankNoText = fdPayeeBankNoText;
	}

	/**
	 * The row's own rule formula and text are kept apart from the parent config's fields of the
	 * same names; each class holds its own pair.
	 */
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

	/**
	 * Paying bank is the first of three attributes with four parts each: a linked object, a flag,
	 * a formula and a text. Payment way and currency have the same four. Nothing in this class
	 * derives one part from another, so a caller that changes the formula must update the text,
	 * flag and object itself.
	 */
	public EopBasedataPayBank getFdBasePayBank() {
		return fdBasePayBank;
	}

	public void setFdBasePayBank(EopBasedataPayBank fdBasePayBank) {
		this.fdBasePayBank = fdBasePayBank;
	}

	/**
	 * The flag is stored as given; this class never reads or validates it.
	 */
	public String getFdBasePayBankFlag() {
		return fdBasePayBankFlag;
	}

	public void setFdBasePayBankFlag(String fdBasePayBankFlag) {
		this.fdBasePayBankFlag = fdBasePayBankFlag;
	}

	public String getFdBasePayBankFormula() {
		return fdBasePayBankFormula;
	}

	public void setFdBasePayBankFormula(String fdBasePayBankFormula) {
		this.fdBasePayBankFormula = fdBasePayBankFormula;
	}

	public String getFdBasePayBankText() {
		return fdBasePayBankText;
	}

	public void setFdBasePayBankText(String fdBasePayBankText) {
		this.fdBasePayBankText = fdBasePayBankText;
	}

	public EopBasedataPayWay getFdBasePayWay() {
		return fdBasePayWay;
	}

	public void setFdBasePayWay(EopBasedataPayWay fdBasePayWay) {
		this.fdBasePayWay = fdBasePayWay;
	}

	public String getFdBasePayWayFlag() {
		return fdBasePayWayFlag;
	}

	public void setFdBasePayWayFlag(String fdBasePayWayFlag) {
		this.fdBasePayWayFlag = fdBasePayWayFlag;
	}

	public String getFdBasePayWayFormula() {
		return fdBasePayWayFormula;
	}

	public void setFdBasePayWayFormula(String fdBasePayWayFormula) {
		this.fdBasePayWayFormula = fdBasePayWayFormula;
	}

	public String getFdBasePayWayText() {
		return fdBasePayWayText;
	}

	public void setFdBasePayWayText(String fdBasePayWayText) {
		this.fdBasePayWayText = fdBasePayWayText;
	}

	/**
	 * Amount is held only as a formula and text pair. A row stores no numeric amount, unlike
	 * fdMaxMoney on the parent rule.
	 */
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

	public String getFdPayeeNameFormula() {
		return fdPayeeNameFormula;
	}

	public void setFdPayeeNameFormula(String fdPayeeNameFormula) {
		this.fdPayeeNameFormula = fdPayeeNameFormula;
	}

	public String getFdPayeeNameText() {
		return fdPayeeNameText;
	}

	public void setFdPayeeNameText(String fdPayeeNameText) {
		this.fdPayeeNameText = fdPayeeNameText;
	}

	public String getFdPayeeAccountFormula() {
		return fdPayeeAccountFormula;
	}

	public void setFdPayeeAccountFormula(String fdPayeeAccountFormula) {
		this.fdPayeeAccountFormula = fdPayeeAccountFormula;
	}

	public String getFdPayeeAccountText() {
		return fdPayeeAccountText;
	}

	public void setFdPayeeAccountText(String fdPayeeAccountText) {
		this.fdPayeeAccountText = fdPayeeAccountText;
	}

	public String getFdPayeeBankNameFormula() {
		return fdPayeeBankNameFormula;
	}

	public void setFdPayeeBankNameFormula(String fdPayeeBankNameFormula) {
		this.fdPayeeBankNameFormula = fdPayeeBankNameFormula;
	}

	public String getFdPayeeBankNameText() {
		return fdPayeeBankNameText;
	}

	public void setFdPayeeBankNameText(String fdPayeeBankNameText) {
		this.fdPayeeBankNameText = fdPayeeBankNameText;
	}

	public String getFdDetailModelIdFormula() {
		return fdDetailModelIdFormula;
	}

	public void setFdDetailModelIdFormula(String fdDetailModelIdFormula) {
		this.fdDetailModelIdFormula = fdDetailModelIdFormula;
	}

	public String getFdDetailModelIdText() {
		return fdDetailModelIdText;
	}

	public void setFdDetailModelIdText(String fdDetailModelIdText) {
		this.fdDetailModelIdText = fdDetailModelIdText;
	}

	public String getFdDetailModelNameFormula() {
		return fdDetailModelNameFormula;
	}

	public void setFdDetailModelNameFormula(String fdDetailModelNameFormula) {
		this.fdDetailModelNameFormula = fdDetailModelNameFormula;
	}

	public String getFdDetailModelNameText() {
		return fdDetailModelNameText;
	}

	public void setFdDetailModelNameText(String fdDetailModelNameText) {
		this.fdDetailModelNameText = fdDetailModelNameText;
	}

	/**
	 * This currency is separate from the parent rule's fdBaseCurrency, and each row holds its own
	 * along with its own formula, flag and text.
	 */
	public EopBasedataCurrency getFdBaseCurrency() {
		return fdBaseCurrency;
	}

	public void setFdBaseCurrency(EopBasedataCurrency fdBaseCurrency) {
		this.fdBaseCurrency = fdBaseCurrency;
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

	/**
	 * Rate is stored as formula and text only; there is no numeric rate field in this class.
	 */
	public String getFdRateFormula() {
		return fdRateFormula;
	}

	public void setFdRateFormula(String fdRateFormula) {
		this.fdRateFormula = fdRateFormula;
	}

	public String getFdRateText() {
		return fdRateText;
	}

	public void setFdRateText(String fdRateText) {
		this.fdRateText = fdRateText;
	}

	public String getFdPayeeBankCityFormula() {
		return fdPayeeBankCityFormula;
	}

	public void setFdPayeeBankCityFormula(String fdPayeeBankCityFormula) {
		this.fdPayeeBankCityFormula = fdPayeeBankCityFormula;
	}

	/**
	 * The city breaks the Formula/Text naming its neighbours use: its text counterpart is
	 * fdPayeeBankCity, not fdPayeeBankCityText. Code that builds property names by adding Text to
	 * a stem therefore will not match it.
	 */
	public String getFdPayeeBankCity() {
		return fdPayeeBankCity;
	}

	public void setFdPayeeBankCity(String fdPayeeBankCity) {
		this.fdPayeeBankCity = fdPayeeBankCity;
	}

	/**
	 * The skip flag is a plain string pair like the others; this class gives it no boolean meaning
	 * and runs no checks on it.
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
	 * Same or different city is again a formula string and a text string, both stored as given
	 * with no checks.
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
