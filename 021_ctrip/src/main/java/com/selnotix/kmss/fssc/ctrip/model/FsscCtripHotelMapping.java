/*
 * Holds one hotel rule row as plain String properties: rule, product type, check-in and check-out
 * date ranges, guest list, city codes, price and star-rating bounds, currency, room counts,
 * skipped and pre-verified field lists, each stored with a matching text form. Accessors only
 * store and return values, with no parsing or cross-checks. The row belongs to a
 * FsscCtripFiledMapping through docMain and keeps its position in docIndex. getFormClass names
 * FsscCtripHotelMappingForm, and getToFormPropertyMap builds a static map once, from the inherited
 * entries plus two that reach through docMain.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripHotelMappingForm;

/**
 * 携程酒店规则
 */
public class FsscCtripHotelMapping extends BaseModel {
    
	/**
	 * Static, so it is held by the class rather than by each row; it is null until
	 * getToFormPropertyMap first runs and is assigned nowhere else.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
    /**
     * Returns the same Class constant on every call, independent of any field values.
     */
    @Override
    public Class<FsscCtripHotelMappingForm> getFormClass() {
        return FsscCtripHotelMappingForm.class;
    }

    /**
     * Order matters here: the inherited entries go in first and the docMain entries are added
     * after them, so the result carries the base properties plus docMain.fdModelName to
     * docMainName and docMain.fdId to docMainId.
     */
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Only the first call, on any instance, builds the map; later calls return that same
        // object, so a change made to it by one caller is seen by all.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Without this copy the map would hold only the two docMain pairs and lose every entry
            // the parent class supplies.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("docMain.fdModelName", "docMainName");
            toFormPropertyMap.put("docMain.fdId", "docMainId");
        }

        return toFormPropertyMap;
    }
    
	/**
	 * 规则
	 */
	private String fdRule;

	/**
	 * 规则（文本）
	 */
	private String fdRuleText;

	/**
	 * This get/set pair is the pattern for every hotel criterion below: each value goes in and
	 * comes out as the exact String given, null included, with a separate *Text field next to it.
	 */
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
	 * 入住时间从
	 */
	private String fdCheckInDateBegin;

	/**
	 * 入住时间从（文本）
	 */
	private String fdCheckInDateBeginText;

	/**
	 * The check-in window is two independent Strings; this class never checks that the begin bound
	 * lies before fdCheckInDateNo or that either parses as a date.
	 */
	public String getFdCheckInDateBegin(){
		return fdCheckInDateBegin;
	}

	public void setFdCheckInDateBegin(String fdCheckInDateBegin){
		this.fdCheckInDateBegin = fdCheckInDateBegin;
	}
	public String getFdCheckInDateBeginText(){
		return fdCheckInDateBeginText;
	}

	public void setFdCheckInDateBeginText(String fdCheckInDateBeginText){
		this.fdCheckInDateBeginText = fdCheckInDateBeginText;
	}
	/**
	 * 入住时间至
	 */
	private String fdCheckInDateNo;

	/**
	 * 入住时间至（文本）
	 */
	private String fdCheckInDateNoText;

	public String getFdCheckInDateNo(){
		return fdCheckInDateNo;
	}

	public void setFdCheckInDateNo(String fdCheckInDateNo){
		this.fdCheckInDateNo = fdCheckInDateNo;
	}
	public String getFdCheckInDateNoText(){
		return fdCheckInDateNoText;
	}

	public void setFdCheckInDateNoText(String fdCheckInDateNoText){
		this.fdCheckInDateNoText = fdCheckInDateNoText;
	}
	/**
	 * 离店时间从
	 */
	private String fdCheckOutDateBegin;

	/**
	 * 离店时间从（文本）
	 */
	private String fdCheckOutDateBeginText;

	public String getFdCheckOutDateBegin(){
		return fdCheckOutDateBegin;
	}

	public void setFdCheckOutDateBegin(String fdCheckOutDateBegin){
		this.fdCheckOutDateBegin = fdCheckOutDateBegin;
	}
	public String getFdCheckOutDateBeginText(){
		return fdCheckOutDateBeginText;
	}

	public void setFdCheckOutDateBeginText(String fdCheckOutDateBeginText){
		this.fdCheckOutDateBeginText = fdCheckOutDateBeginText;
	}
	/**
	 * 离店时间至
	 */
	private String fdCheckOutDateNo;

	/**
	 * 离店时间至（文本）
	 */
	private String fdCheckOutDateNoText;

	/**
	 * Closes the check-out window opened by fdCheckOutDateBegin; the two bounds are stored and
	 * read separately.
	 */
	public String getFdCheckOutDateNo(){
		return fdCheckOutDateNo;
	}

	public void setFdCheckOutDateNo(String fdCheckOutDateNo){
		this.fdCheckOutDateNo = fdCheckOutDateNo;
	}
	public String getFdCheckOutDateNoText(){
		return fdCheckOutDateNoText;
	}

	public void setFdCheckOutDateNoText(String fdCheckOutDateNoText){
		this.fdCheckOutDateNoText = fdCheckOutDateNoText;
	}
	/**
	 * 住店人列表
	 */
	private String fdPassengerList;

	/**
	 * 住店人列表（文本）
	 */
	private String fdPassengerListText;

	/**
	 * The whole guest list is one String; any list structure inside it is left for other code to
	 * read.
	 */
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
	 * 入住城市
	 */
	private String fdCheckInCityCodes;

	/**
	 * 入住城市（文本）
	 */
	private String fdCheckInCityCodesText;

	public String getFdCheckInCityCodes(){
		return fdCheckInCityCodes;
	}

	public void setFdCheckInCityCodes(String fdCheckInCityCodes){
		this.fdCheckInCityCodes = fdCheckInCityCodes;
	}
	public String getFdCheckInCityCodesText(){
		return fdCheckInCityCodesText;
	}

	public void setFdCheckInCityCodesText(String fdCheckInCityCodesText){
		this.fdCheckInCityCodesText = fdCheckInCityCodesText;
	}
	/**
	 * 最高价格
	 */
	private String fdMaxPrice;

	/**
	 * 最高价格（文本）
	 */
	private String fdMaxPriceText;

	/**
	 * Held as text, so "500" and "500.00" stay different values here; nothing checks it against
	 * fdMinPrice.
	 */
	public String getFdMaxPrice(){
		return fdMaxPrice;
	}

	public void setFdMaxPrice(String fdMaxPrice){
		this.fdMaxPrice = fdMaxPrice;
	}
	public String getFdMaxPriceText(){
		return fdMaxPriceText;
	}

	public void setFdMaxPriceText(String fdMaxPriceText){
		this.fdMaxPriceText = fdMaxPriceText;
	}
	/**
	 * 最低价格
	 */
	private String fdMinPrice;

	/**
	 * 最低价格（文本）
	 */
	private String fdMinPriceText;

	public String getFdMinPrice(){
		return fdMinPrice;
	}

	public void setFdMinPrice(String fdMinPrice){
		this.fdMinPrice = fdMinPrice;
	}
	public String getFdMinPriceText(){
		return fdMinPriceText;
	}

	public void setFdMinPriceText(String fdMinPriceText){
		this.fdMinPriceText = fdMinPriceText;
	}
	/**
	 * 货币代码
	 */
	private String fdCurrency;

	/**
	 * 货币代码（文本）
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
	 * 最高星级
	 */
	private String fdMaxStarRating;

	/**
	 * 最高星级（文本）
	 */
	private String fdMaxStarRatingText;

	/**
	 * The star-rating bounds are Strings too; with no numeric comparison, a minimum above the
	 * maximum would be stored without complaint.
	 */
	public String getFdMaxStarRating(){
		return fdMaxStarRating;
	}

	public void setFdMaxStarRating(String fdMaxStarRating){
		this.fdMaxStarRating = fdMaxStarRating;
	}
	public String getFdMaxStarRatingText(){
		return fdMaxStarRatingText;
	}

	public void setFdMaxStarRatingText(String fdMaxStarRatingText){
		this.fdMaxStarRatingText = fdMaxStarRatingText;
	}
	/**
	 * 最低星级
	 */
	private String fdMinStarRating;

	/**
	 * 最低星级（文本）
	 */
	private String fdMinStarRatingText;

	public String getFdMinStarRating(){
		return fdMinStarRating;
	}

	public void setFdMinStarRating(String fdMinStarRating){
		this.fdMinStarRating = fdMinStarRating;
	}
	public String getFdMinStarRatingText(){
		return fdMinStarRatingText;
	}

	public void setFdMinStarRatingText(String fdMinStarRatingText){
		this.fdMinStarRatingText = fdMinStarRatingText;
	}
	/**
	 * 平均房价
	 */
	private String fdAveragePrice;

	/**
	 * 平均房价（文本）
	 */
	private String fdAveragePriceText;

	public String getFdAveragePrice(){
		return fdAveragePrice;
	}

	public void setFdAveragePrice(String fdAveragePrice){
		this.fdAveragePrice = fdAveragePrice;
	}
	public String getFdAveragePriceText(){
		return fdAveragePriceText;
	}

	public void setFdAveragePriceText(String fdAveragePriceText){
		this.fdAveragePriceText = fdAveragePriceText;
	}
	/**
	 * 预定房间数量
	 */
	private String fdRoomCount;

	/**
	 * 预定房间数量（文本）
	 */
	private String fdRoomCountText;

	/**
	 * A count kept as a String, so it is not limited to whole numbers or positive values by this
	 * class.
	 */
	public String getFdRoomCount(){
		return fdRoomCount;
	}

	public void setFdRoomCount(String fdRoomCount){
		this.fdRoomCount = fdRoomCount;
	}
	public String getFdRoomCountText(){
		return fdRoomCountText;
	}

	public void setFdRoomCountText(String fdRoomCountText){
		this.fdRoomCountText = fdRoomCountText;
	}
	/**
	 * 跳过字段限制
	 */
	private String fdSkipFields;

	/**
	 * 跳过字段限制（文本）
	 */
	private String fdSkipFieldsText;

	/**
	 * Keeps the set of fields to skip as one raw String; this class does not split it or act on
	 * it.
	 */
	public String getFdSkipFields(){
		return fdSkipFields;
	}

	public void setFdSkipFields(String fdSkipFields){
		this.fdSkipFields = fdSkipFields;
	}
	public String getFdSkipFieldsText(){
		return fdSkipFieldsText;
	}

	public void setFdSkipFieldsText(String fdSkipFieldsText){
		this.fdSkipFieldsText = fdSkipFieldsText;
	}
	/**
	 * 预定间夜数
	 */
	private String fdTotalRoomNightCount;

	/**
	 * 预定间夜数（文本）
	 */
	private String fdTotalRoomNightCountText;

	public String getFdTotalRoomNightCount(){
		return fdTotalRoomNightCount;
	}

	public void setFdTotalRoomNightCount(String fdTotalRoomNightCount){
		this.fdTotalRoomNightCount = fdTotalRoomNightCount;
	}
	public String getFdTotalRoomNightCountText(){
		return fdTotalRoomNightCountText;
	}

	public void setFdTotalRoomNightCountText(String fdTotalRoomNightCountText){
		this.fdTotalRoomNightCountText = fdTotalRoomNightCountText;
	}
	/**
	 * 房费
	 */
	private String fdRoomNightPrice;

	/**
	 * 房费（文本）
	 */
	private String fdRoomNightPriceText;

	public String getFdRoomNightPrice(){
		return fdRoomNightPrice;
	}

	public void setFdRoomNightPrice(String fdRoomNightPrice){
		this.fdRoomNightPrice = fdRoomNightPrice;
	}
	public String getFdRoomNightPriceText(){
		return fdRoomNightPriceText;
	}

	public void setFdRoomNightPriceText(String fdRoomNightPriceText){
		this.fdRoomNightPriceText = fdRoomNightPriceText;
	}
	/**
	 * 预校验字段
	 */
	private String fdPreVerifyFields;

	/**
	 * 预校验字段（文本）
	 */
	private String fdPreVerifyFieldsText;

	/**
	 * Like fdSkipFields, a single String of field names that is stored and returned without
	 * interpretation.
	 */
	public String getFdPreVerifyFields(){
		return fdPreVerifyFields;
	}

	public void setFdPreVerifyFields(String fdPreVerifyFields){
		this.fdPreVerifyFields = fdPreVerifyFields;
	}
	public String getFdPreVerifyFieldsText(){
		return fdPreVerifyFieldsText;
	}

	public void setFdPreVerifyFieldsText(String fdPreVerifyFieldsText){
		this.fdPreVerifyFieldsText = fdPreVerifyFieldsText;
	}

    /**
     * Parent link; the property map's extra entries reach fdModelName and fdId through this field.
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
     * Returns null when no index was set, since the field is an Integer.
     */
    public Integer getDocIndex() {
        return docIndex;
    }

    public void setDocIndex(Integer docIndex) {
        this.docIndex = docIndex;
    }
}
