/*
 * Holds one child row of a FsscCtripFiledMapping document, linked through docMain and numbered by
 * docIndex. The row stores car-booking field settings such as rule, vehicle type, passengers,
 * cities, addresses, use dates, time slots, currency, price and skippable fields. Each setting is
 * a pair of Strings, a value plus a companion "Text" field, and nothing here keeps the two in
 * step. getToFormPropertyMap builds a static map on its first call that flattens the parent
 * document's model name and ID into the form. There are no date converters, because even the date
 * settings are stored as Strings.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripCarQuickMappingForm;

/**
 * 携程用车字段对照表
 */
public class FsscCtripCarQuickMapping extends BaseModel {

	/**
	 * Shared by all instances and built once, on the first call to getToFormPropertyMap.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Pairs this row model with FsscCtripCarQuickMappingForm for conversion between model and
	 * form.
	 */
	@Override
	public Class<FsscCtripCarQuickMappingForm> getFormClass() {
		return FsscCtripCarQuickMappingForm.class;
	}

	/**
	 * The map needs only the two docMain entries on top of the parent's, because every other
	 * property is a String that needs no converter.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's entries are copied before the docMain entries are added, so a parent
			// entry with the same key would be replaced.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Dotted paths read through docMain, so the form gets the parent document's model name
			// and ID as flat properties rather than the object itself.
			toFormPropertyMap.put("docMain.fdModelName", "docMainName");
			toFormPropertyMap.put("docMain.fdId", "docMainId");
		}
		// The same cached map is returned on each call, so any change made to it is seen by all
		// instances.
		return toFormPropertyMap;
	}

	//使用规则
	private String fdRule;
	//使用规则
	private String fdRuleText;
	//个人车型
	private String fdProductType;
	//个人车型
	private String fdProductTypeText;
	//人员
	private String fdPassengerList;
	//人员
	private String fdPassengerListText;
	//城市
	private String fdCities;
	//城市
	private String fdCitiesText;
	//开始地址
	private String fdCompanyAddressList;
	//开始地址
	private String fdCompanyAddressListText;
	//结束地址
	private String fdArrivalAddressList;
	//结束地址
	private String fdArrivalAddressListText;
	//开始时间
	private String fdBeginUseDate;
	//开始时间
	private String fdBeginUseDateText;
	//结束时间
	private String fdEndUseDate;
	//结束时间
	private String fdEndUseDateText;
	//用车时段
	private String fdUseTimeList;
	//用车时段
	private String fdUseTimeListText;
	//币种
	private String fdCurrency;
	//币种
	private String fdCurrencyText;
	//总价
	private String fdPrice;
	//总价
	private String fdPriceText;
	//车型
	private String fdVehicleGroup;
	//车型
	private String fdVehicleGroupText;
	//有效金额
	private String fdEffectivenessAmount;
	//有效金额
	private String fdEffectivenessAmountText;
	//可跳过项
	private String fdSkipFields;
	//可跳过项
	private String fdSkipFieldsText;
	//到达城市
	private String fdArrivalCities;
	//到达城市
	private String fdArrivalCitiesText;


	//主文档
	private com.selnotix.kmss.fssc.ctrip.model.FsscCtripFiledMapping docMain;
	//序号
	private java.lang.Integer docIndex;

	/**
	 * fdRule and fdRuleText are set on their own; changing one does not update the other, and the
	 * same is true of every value/Text pair below.
	 */
	public String getFdRule() {
		return this.fdRule;
	}

	public void setFdRule(String fdRule) {
		this.fdRule = fdRule;
	}

	public String getFdRuleText() {
		return this.fdRuleText;
	}

	public void setFdRuleText(String fdRuleText) {
		this.fdRuleText = fdRuleText;
	}

	public String getFdProductType() {
		return this.fdProductType;
	}

	public void setFdProductType(String fdProductType) {
		this.fdProductType = fdProductType;
	}

	public String getFdProductTypeText() {
		return this.fdProductTypeText;
	}

	public void setFdProductTypeText(String fdProductTypeText) {
		this.fdProductTypeText = fdProductTypeText;
	}

	public String getFdPassengerList() {
		return this.fdPassengerList;
	}

	public void setFdPassengerList(String fdPassengerList) {
		this.fdPassengerList = fdPassengerList;
	}

	public String getFdPassengerListText() {
		return this.fdPassengerListText;
	}

	public void setFdPassengerListText(String fdPassengerListText) {
		this.fdPassengerListText = fdPassengerListText;
	}

	public String getFdCities() {
		return this.fdCities;
	}

	public void setFdCities(String fdCities) {
		this.fdCities = fdCities;
	}

	public String getFdCitiesText() {
		return this.fdCitiesText;
	}

	public void setFdCitiesText(String fdCitiesText) {
		this.fdCitiesText = fdCitiesText;
	}

	public String getFdCompanyAddressList() {
		return this.fdCompanyAddressList;
	}

	public void setFdCompanyAddressList(String fdCompanyAddressList) {
		this.fdCompanyAddressList = fdCompanyAddressList;
	}

	public String getFdCompanyAddressListText() {
		return this.fdCompanyAddressListText;
	}

	public void setFdCompanyAddressListText(String fdCompanyAddressListText) {
		this.fdCompanyAddressListText = fdCompanyAddressListText;
	}

	public String getFdArrivalAddressList() {
		return this.fdArrivalAddressList;
	}

	public void setFdArrivalAddressList(String fdArrivalAddressList) {
		this.fdArrivalAddressList = fdArrivalAddressList;
	}

	public String getFdArrivalAddressListText() {
		return this.fdArrivalAddressListText;
	}

	public void setFdArrivalAddressListText(String fdArrivalAddressListText) {
		this.fdArrivalAddressListText = fdArrivalAddressListText;
	}

	/**
	 * The begin and end use dates are plain Strings, not Dates, so no date parsing or ordering
	 * check happens in this class.
	 */
	public String getFdBeginUseDate() {
		return this.fdBeginUseDate;
	}

	public void setFdBeginUseDate(String fdBeginUseDate) {
		this.fdBeginUseDate = fdBeginUseDate;
	}

	public String getFdBeginUseDateText() {
		return this.fdBeginUseDateText;
	}

	public void setFdBeginUseDateText(String fdBeginUseDateText) {
		this.fdBeginUseDateText = fdBeginUseDateText;
	}

	public String getFdEndUseDate() {
		return this.fdEndUseDate;
	}

	public void setFdEndUseDate(String fdEndUseDate) {
		this.fdEndUseDate = fdEndUseDate;
	}

	public String getFdEndUseDateText() {
		return this.fdEndUseDateText;
	}

	public void setFdEndUseDateText(String fdEndUseDateText) {
		this.fdEndUseDateText = fdEndUseDateText;
	}

	/**
	 * The use-time slots are held together in one String and its Text companion, not as a
	 * collection.
	 */
	public String getFdUseTimeList() {
		return this.fdUseTimeList;
	}

	public void setFdUseTimeList(String fdUseTimeList) {
		this.fdUseTimeList = fdUseTimeList;
	}

	public String getFdUseTimeListText() {
		return this.fdUseTimeListText;
	}

	public void setFdUseTimeListText(String fdUseTimeListText) {
		this.fdUseTimeListText = fdUseTimeListText;
	}

	public String getFdCurrency() {
		return this.fdCurrency;
	}

	public void setFdCurrency(String fdCurrency) {
		this.fdCurrency = fdCurrency;
	}

	public String getFdCurrencyText() {
		return this.fdCurrencyText;
	}

	public void setFdCurrencyText(String fdCurrencyText) {
		this.fdCurrencyText = fdCurrencyText;
	}

	/**
	 * The total price is a String here, unlike the Double amounts in FsscCtripAirSettleInfo, so it
	 * must be parsed before any arithmetic.
	 */
	public String getFdPrice() {
		return this.fdPrice;
	}

	public void setFdPrice(String fdPrice) {
		this.fdPrice = fdPrice;
	}

	public String getFdPriceText() {
		return this.fdPriceText;
	}

	public void setFdPriceText(String fdPriceText) {
		this.fdPriceText = fdPriceText;
	}

	public String getFdVehicleGroup() {
		return this.fdVehicleGroup;
	}

	public void setFdVehicleGroup(String fdVehicleGroup) {
		this.fdVehicleGroup = fdVehicleGroup;
	}

	public String getFdVehicleGroupText() {
		return this.fdVehicleGroupText;
	}

	public void setFdVehicleGroupText(String fdVehicleGroupText) {
		this.fdVehicleGroupText = fdVehicleGroupText;
	}

	public String getFdEffectivenessAmount() {
		return this.fdEffectivenessAmount;
	}

	public void setFdEffectivenessAmount(String fdEffectivenessAmount) {
		this.fdEffectivenessAmount = fdEffectivenessAmount;
	}

	public String getFdEffectivenessAmountText() {
		return this.fdEffectivenessAmountText;
	}

	public void setFdEffectivenessAmountText(String fdEffectivenessAmountText) {
		this.fdEffectivenessAmountText = fdEffectivenessAmountText;
	}

	/**
	 * The skippable fields are listed in one String value along with its Text companion; nothing
	 * here parses that list.
	 */
	public String getFdSkipFields() {
		return this.fdSkipFields;
	}

	public void setFdSkipFields(String fdSkipFields) {
		this.fdSkipFields = fdSkipFields;
	}

	public String getFdSkipFieldsText() {
		return this.fdSkipFieldsText;
	}

	public void setFdSkipFieldsText(String fdSkipFieldsText) {
		this.fdSkipFieldsText = fdSkipFieldsText;
	}

	public String getFdArrivalCities() {
		return this.fdArrivalCities;
	}

	public void setFdArrivalCities(String fdArrivalCities) {
		this.fdArrivalCities = fdArrivalCities;
	}

	public String getFdArrivalCitiesText() {
		return this.fdArrivalCitiesText;
	}

	public void setFdArrivalCitiesText(String fdArrivalCitiesText) {
		this.fdArrivalCitiesText = fdArrivalCitiesText;
	}

	/**
	 * Returns the parent FsscCtripFiledMapping document; the property map reads its fdModelName
	 * and fdId through this reference.
	 */
	public com.selnotix.kmss.fssc.ctrip.model.FsscCtripFiledMapping getDocMain() {
		return this.docMain;
	}

	public void setDocMain(
			com.selnotix.kmss.fssc.ctrip.model.FsscCtripFiledMapping docMain) {
		this.docMain = docMain;
	}

	/**
	 * docIndex is an Integer and may be null, and nothing in this class assigns it or checks that
	 * it is unique within a parent.
	 */
	public java.lang.Integer getDocIndex() {
		return this.docIndex;
	}

	public void setDocIndex(java.lang.Integer docIndex) {
		this.docIndex = docIndex;
	}
}
