/*
 * Holds one flight rule row as plain String properties, each criterion kept as a pair of a value
 * and its text form, with no parsing or checks in the accessors. The row points to its parent
 * FsscCtripFiledMapping through docMain and records its position in docIndex. getFormClass names
 * FsscCtripFlightMappingForm as the matching form type. getToFormPropertyMap builds one static
 * property map for the whole class: it starts from the inherited entries and adds two that reach
 * through docMain for its fdModelName and fdId.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripFlightMappingForm;

/**
 * 携程机票规则
 */
public class FsscCtripFlightMapping extends BaseModel {
    
	/**
	 * Shared by every instance because it is static; it stays null until the first
	 * getToFormPropertyMap call, which is the only place it is assigned.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
    /**
     * Always returns the same Class constant, whatever state the instance is in.
     */
    @Override
    public Class<FsscCtripFlightMappingForm> getFormClass() {
        return FsscCtripFlightMappingForm.class;
    }

    /**
     * Builds the map lazily: the inherited entries are copied first, then the two docMain entries
     * are put after them, so both sets end up in one map.
     */
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // The null check makes the build run only while no map exists; every later call, on any
        // instance, gets back the same map object, so anything added to it stays visible
        // class-wide.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Copying the parent's map rather than returning a new empty one keeps the base
            // properties in the result; dropping this line would leave only the two docMain
            // entries.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // For example, the nested path docMain.fdModelName is paired with the flat name
            // docMainName, and the next line pairs docMain.fdId with docMainId.
            toFormPropertyMap.put("docMain.fdModelName", "docMainName");
            toFormPropertyMap.put("docMain.fdId", "docMainId");
        }

        return toFormPropertyMap;
    }
    
	/**
	 * 单天标准
	 */
	private String fdSingleDayStandard;

	/**
	 * 单天标准（文本）
	 */
	private String fdSingleDayStandardText;

	/**
	 * Every rule value in this class follows this pattern: the setter stores the given String as
	 * is, null included, and the getter returns it unchanged, with a separate *Text field beside
	 * it.
	 */
	public String getFdSingleDayStandard(){
		return fdSingleDayStandard;
	}

	public void setFdSingleDayStandard(String fdSingleDayStandard){
		this.fdSingleDayStandard = fdSingleDayStandard;
	}
	public String getFdSingleDayStandardText(){
		return fdSingleDayStandardText;
	}

	public void setFdSingleDayStandardText(String fdSingleDayStandardText){
		this.fdSingleDayStandardText = fdSingleDayStandardText;
	}
	/**
	 * 规则
	 */
	private String fdRule;

	/**
	 * 规则（文本）
	 */
	private String fdRuleText;

	public String getFdRule(){
		return fdRule;
	}

	public void setFdRule(String fdRule){
		this.fdRule = fdRule;
	}
	public String getFdRuleText(){
		return fdRuleText;
	}

	public void setFdRuleText(String fdRuleText){
		this.fdRuleText = fdRuleText;
	}
	/**
	 * 航空公司
	 */
	private String fdAirLine;

	/**
	 * 航空公司（文本）
	 */
	private String fdAirLineText;

	public String getFdAirLine(){
		return fdAirLine;
	}

	public void setFdAirLine(String fdAirLine){
		this.fdAirLine = fdAirLine;
	}
	public String getFdAirLineText(){
		return fdAirLineText;
	}

	public void setFdAirLineText(String fdAirLineText){
		this.fdAirLineText = fdAirLineText;
	}
	/**
	 * 货币
	 */
	private String fdCurrency;

	/**
	 * 货币（文本）
	 */
	private String fdCurrencyText;

	public String getFdCurrency(){
		return fdCurrency;
	}

	public void setFdCurrency(String fdCurrency){
		this.fdCurrency = fdCurrency;
	}
	public String getFdCurrencyText(){
		return fdCurrencyText;
	}

	public void setFdCurrencyText(String fdCurrencyText){
		this.fdCurrencyText = fdCurrencyText;
	}
	/**
	 * 飞行方式
	 */
	private String fdFlightWay;

	/**
	 * 飞行方式（文本）
	 */
	private String fdFlightWayText;

	public String getFdFlightWay(){
		return fdFlightWay;
	}

	public void setFdFlightWay(String fdFlightWay){
		this.fdFlightWay = fdFlightWay;
	}
	public String getFdFlightWayText(){
		return fdFlightWayText;
	}

	public void setFdFlightWayText(String fdFlightWayText){
		this.fdFlightWayText = fdFlightWayText;
	}
	/**
	 * 出发时间从
	 */
	private String fdDepartDateBegin;

	/**
	 * 出发时间从（文本）
	 */
	private String fdDepartDateBeginText;

	/**
	 * The begin and end bounds of the departure range are separate Strings; nothing here compares
	 * this value with fdDepartDateNo or parses either as a date.
	 */
	public String getFdDepartDateBegin(){
		return fdDepartDateBegin;
	}

	public void setFdDepartDateBegin(String fdDepartDateBegin){
		this.fdDepartDateBegin = fdDepartDateBegin;
	}
	public String getFdDepartDateBeginText(){
		return fdDepartDateBeginText;
	}

	public void setFdDepartDateBeginText(String fdDepartDateBeginText){
		this.fdDepartDateBeginText = fdDepartDateBeginText;
	}
	/**
	 * 出发时间至
	 */
	private String fdDepartDateNo;

	/**
	 * 出发时间至（文本）
	 */
	private String fdDepartDateNoText;

	public String getFdDepartDateNo(){
		return fdDepartDateNo;
	}

	public void setFdDepartDateNo(String fdDepartDateNo){
		this.fdDepartDateNo = fdDepartDateNo;
	}
	public String getFdDepartDateNoText(){
		return fdDepartDateNoText;
	}

	public void setFdDepartDateNoText(String fdDepartDateNoText){
		this.fdDepartDateNoText = fdDepartDateNoText;
	}
	/**
	 * 折扣
	 */
	private String fdDiscount;

	/**
	 * 折扣（文本）
	 */
	private String fdDiscountText;

	/**
	 * Kept as text with no numeric conversion, so a value such as "0.8" comes back exactly as it
	 * was set.
	 */
	public String getFdDiscount(){
		return fdDiscount;
	}

	public void setFdDiscount(String fdDiscount){
		this.fdDiscount = fdDiscount;
	}
	public String getFdDiscountText(){
		return fdDiscountText;
	}

	public void setFdDiscountText(String fdDiscountText){
		this.fdDiscountText = fdDiscountText;
	}
	/**
	 * 出发城市
	 */
	private String fdDepartCityCodes;

	/**
	 * 出发城市（文本）
	 */
	private String fdDepartCityCodesText;

	/**
	 * Several city codes may share this one String; any separator inside it is not split or read
	 * by this class.
	 */
	public String getFdDepartCityCodes(){
		return fdDepartCityCodes;
	}

	public void setFdDepartCityCodes(String fdDepartCityCodes){
		this.fdDepartCityCodes = fdDepartCityCodes;
	}
	public String getFdDepartCityCodesText(){
		return fdDepartCityCodesText;
	}

	public void setFdDepartCityCodesText(String fdDepartCityCodesText){
		this.fdDepartCityCodesText = fdDepartCityCodesText;
	}
	/**
	 * 到达城市
	 */
	private String fdArrivalCityCodes;

	/**
	 * 到达城市（文本）
	 */
	private String fdArrivalCityCodesText;

	public String getFdArrivalCityCodes(){
		return fdArrivalCityCodes;
	}

	public void setFdArrivalCityCodes(String fdArrivalCityCodes){
		this.fdArrivalCityCodes = fdArrivalCityCodes;
	}
	public String getFdArrivalCityCodesText(){
		return fdArrivalCityCodesText;
	}

	public void setFdArrivalCityCodesText(String fdArrivalCityCodesText){
		this.fdArrivalCityCodesText = fdArrivalCityCodesText;
	}
	/**
	 * 乘机人列表
	 */
	private String fdPassengerList;

	/**
	 * 乘机人列表（文本）
	 */
	private String fdPassengerListText;

	public String getFdPassengerList(){
		return fdPassengerList;
	}

	public void setFdPassengerList(String fdPassengerList){
		this.fdPassengerList = fdPassengerList;
	}
	public String getFdPassengerListText(){
		return fdPassengerListText;
	}

	public void setFdPassengerListText(String fdPassengerListText){
		this.fdPassengerListText = fdPassengerListText;
	}
	/**
	 * 单张机票价格
	 */
	private String fdPrice;

	/**
	 * 单张机票价格（文本）
	 */
	private String fdPriceText;

	public String getFdPrice(){
		return fdPrice;
	}

	public void setFdPrice(String fdPrice){
		this.fdPrice = fdPrice;
	}
	public String getFdPriceText(){
		return fdPriceText;
	}

	public void setFdPriceText(String fdPriceText){
		this.fdPriceText = fdPriceText;
	}
	/**
	 * 产品类型
	 */
	private String fdProductType;

	/**
	 * 产品类型（文本）
	 */
	private String fdProductTypeText;

	public String getFdProductType(){
		return fdProductType;
	}

	public void setFdProductType(String fdProductType){
		this.fdProductType = fdProductType;
	}
	public String getFdProductTypeText(){
		return fdProductTypeText;
	}

	public void setFdProductTypeText(String fdProductTypeText){
		this.fdProductTypeText = fdProductTypeText;
	}
	/**
	 * 回程时间从
	 */
	private String fdReturnDateBegin;

	/**
	 * 回程时间从（文本）
	 */
	private String fdReturnDateBeginText;

	public String getFdReturnDateBegin(){
		return fdReturnDateBegin;
	}

	public void setFdReturnDateBegin(String fdReturnDateBegin){
		this.fdReturnDateBegin = fdReturnDateBegin;
	}
	public String getFdReturnDateBeginText(){
		return fdReturnDateBeginText;
	}

	public void setFdReturnDateBeginText(String fdReturnDateBeginText){
		this.fdReturnDateBeginText = fdReturnDateBeginText;
	}
	/**
	 * 回程时间至
	 */
	private String fdReturnDateNo;

	/**
	 * 回程时间至（文本）
	 */
	private String fdReturnDateNoText;

	public String getFdReturnDateNo(){
		return fdReturnDateNo;
	}

	public void setFdReturnDateNo(String fdReturnDateNo){
		this.fdReturnDateNo = fdReturnDateNo;
	}
	public String getFdReturnDateNoText(){
		return fdReturnDateNoText;
	}

	public void setFdReturnDateNoText(String fdReturnDateNoText){
		this.fdReturnDateNoText = fdReturnDateNoText;
	}
	/**
	 * 舱等
	 */
	private String fdSeatClass;

	/**
	 * 舱等（文本）
	 */
	private String fdSeatClassText;

	public String getFdSeatClass(){
		return fdSeatClass;
	}

	public void setFdSeatClass(String fdSeatClass){
		this.fdSeatClass = fdSeatClass;
	}
	public String getFdSeatClassText(){
		return fdSeatClassText;
	}

	public void setFdSeatClassText(String fdSeatClassText){
		this.fdSeatClassText = fdSeatClassText;
	}

    /**
     * Links the row to its parent; the two extra property map entries read fdModelName and fdId
     * through this field.
     */
    private FsscCtripFiledMapping docMain;
    
    /**
     * 序号
     */
    private Integer docIndex;

    public FsscCtripFiledMapping getDocMain() {
        return docMain;
    }

    public void setDocMain(FsscCtripFiledMapping docMain) {
        this.docMain = docMain;
    }

    /**
     * Integer rather than int, so an unset index reads as null, not 0.
     */
    public Integer getDocIndex() {
        return docIndex;
    }

    public void setDocIndex(Integer docIndex) {
        this.docIndex = docIndex;
    }
}
