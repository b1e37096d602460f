/*
 * Holds one train-ticket validation rule as string fields, each paired with a matching Text field,
 * plus a docMain link to a parent FsscCtripFiledMapping and an Integer docIndex. It plugs into
 * BaseModel by naming FsscCtripTrainMappingForm as its form class and by building a property map
 * that adds two docMain paths to the entries inherited from BaseModel. That map sits in a static
 * field, so the first getToFormPropertyMap call builds it and every instance shares it afterward.
 * No method here checks or parses the values: dates, prices and counts are all kept as raw
 * strings.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripTrainMappingForm;

/**
 * 携程火车票交通验证规则
 */
public class FsscCtripTrainMapping extends BaseModel {

    /**
     * Shared cache for the model-to-form property map; it stays null until getToFormPropertyMap
     * first runs, and nothing in this class clears it afterward.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    /**
     * Returns the form class object that pairs with this model; it creates no form instance.
     */
    @Override
    public Class<FsscCtripTrainMappingForm> getFormClass() {
        return FsscCtripTrainMappingForm.class;
    }

    /**
     * Builds the map lazily: on the first call it copies the inherited entries and then adds the
     * two docMain entries, and every later call returns the same cached object without rebuilding
     * it.
     */
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (FsscCtripTrainMapping.toFormPropertyMap == null) {
            FsscCtripTrainMapping.toFormPropertyMap = new ModelToFormPropertyMap();
            // The inherited entries go in first so the two puts below add to them; if a key below
            // matched one copied from the parent, the later put would overwrite it.
            FsscCtripTrainMapping.toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // Maps the nested model path docMain.fdModelName to the flat form property
            // docMainName, so the form gets that parent value as its own property.
            FsscCtripTrainMapping.toFormPropertyMap.put("docMain.fdModelName", "docMainName");
            // Same pattern for the parent's id: docMain.fdId on the model becomes docMainId on the
            // form.
            FsscCtripTrainMapping.toFormPropertyMap.put("docMain.fdId", "docMainId");
        }
        return FsscCtripTrainMapping.toFormPropertyMap;
    }

    /**
     * 规则名称
     */
    private String fdRule;
    /**
     * fdRule and fdRuleText are separate fields; no code here fills one from the other or keeps
     * them in step, so a caller that changes one must set the other itself, and the same holds for
     * every value and Text pair below.
     */
    public String getFdRule() { return this.fdRule; }
    public void setFdRule(String fdRule) { this.fdRule = fdRule; }

    private String fdRuleText;
    public String getFdRuleText() { return this.fdRuleText; }
    public void setFdRuleText(String fdRuleText) { this.fdRuleText = fdRuleText; }

    /**
     * 产品类型
     */
    private String fdProductType;
    public String getFdProductType() { return this.fdProductType; }
    public void setFdProductType(String fdProductType) { this.fdProductType = fdProductType; }

    private String fdProductTypeText;
    public String getFdProductTypeText() { return this.fdProductTypeText; }
    public void setFdProductTypeText(String fdProductTypeText) { this.fdProductTypeText = fdProductTypeText; }

    /**
     * 行程类型
     */
    private String fdTripType;
    public String getFdTripType() { return this.fdTripType; }
    public void setFdTripType(String fdTripType) { this.fdTripType = fdTripType; }

    private String fdTripTypeText;
    public String getFdTripTypeText() { return this.fdTripTypeText; }
    public void setFdTripTypeText(String fdTripTypeText) { this.fdTripTypeText = fdTripTypeText; }

    /**
     * 出发日期下限
     */
    private String fdDepartDateBegin;
    /**
     * The date bounds are plain strings, not Date values, so nothing here checks their format or
     * that the lower bound comes before the upper one, and the property map registers no date
     * convertor for them.
     */
    public String getFdDepartDateBegin() { return this.fdDepartDateBegin; }
    public void setFdDepartDateBegin(String fdDepartDateBegin) { this.fdDepartDateBegin = fdDepartDateBegin; }

    private String fdDepartDateBeginText;
    public String getFdDepartDateBeginText() { return this.fdDepartDateBeginText; }
    public void setFdDepartDateBeginText(String fdDepartDateBeginText) { this.fdDepartDateBeginText = fdDepartDateBeginText; }

    /**
     * 出发日期上限
     */
    private String fdDepartDateEnd;
    public String getFdDepartDateEnd() { return this.fdDepartDateEnd; }
    public void setFdDepartDateEnd(String fdDepartDateEnd) { this.fdDepartDateEnd = fdDepartDateEnd; }

    private String fdDepartDateEndText;
    public String getFdDepartDateEndText() { return this.fdDepartDateEndText; }
    public void setFdDepartDateEndText(String fdDepartDateEndText) { this.fdDepartDateEndText = fdDepartDateEndText; }

    /**
     * 返回日期下限
     */
    private String fdReturnDateBegin;
    public String getFdReturnDateBegin() { return this.fdReturnDateBegin; }
    public void setFdReturnDateBegin(String fdReturnDateBegin) { this.fdReturnDateBegin = fdReturnDateBegin; }

    private String fdReturnDateBeginText;
    public String getFdReturnDateBeginText() { return this.fdReturnDateBeginText; }
    public void setFdReturnDateBeginText(String fdReturnDateBeginText) { this.fdReturnDateBeginText = fdReturnDateBeginText; }

    /**
     * 返回日期上限
     */
    private String fdReturnDateEnd;
    public String getFdReturnDateEnd() { return this.fdReturnDateEnd; }
    public void setFdReturnDateEnd(String fdReturnDateEnd) { this.fdReturnDateEnd = fdReturnDateEnd; }

    private String fdReturnDateEndText;
    public String getFdReturnDateEndText() { return this.fdReturnDateEndText; }
    public void setFdReturnDateEndText(String fdReturnDateEndText) { this.fdReturnDateEndText = fdReturnDateEndText; }

    /**
     * 乘车人
     */
    private String fdPassengerList;
    /**
     * Though named as a list, the passenger value is a single String; how several entries are
     * separated is up to the code that writes it.
     */
    public String getFdPassengerList() { return this.fdPassengerList; }
    public void setFdPassengerList(String fdPassengerList) { this.fdPassengerList = fdPassengerList; }

    private String fdPassengerListText;
    public String getFdPassengerListText() { return this.fdPassengerListText; }
    public void setFdPassengerListText(String fdPassengerListText) { this.fdPassengerListText = fdPassengerListText; }

    /**
     * 出发城市
     */
    private String fdFromCitiesList;
    public String getFdFromCitiesList() { return this.fdFromCitiesList; }
    public void setFdFromCitiesList(String fdFromCitiesList) { this.fdFromCitiesList = fdFromCitiesList; }

    private String fdFromCitiesListText;
    public String getFdFromCitiesListText() { return this.fdFromCitiesListText; }
    public void setFdFromCitiesListText(String fdFromCitiesListText) { this.fdFromCitiesListText = fdFromCitiesListText; }

    /**
     * 到达城市
     */
    private String fdToCitiesList;
    public String getFdToCitiesList() { return this.fdToCitiesList; }
    public void setFdToCitiesList(String fdToCitiesList) { this.fdToCitiesList = fdToCitiesList; }

    private String fdToCitiesListText;
    public String getFdToCitiesListText() { return this.fdToCitiesListText; }
    public void setFdToCitiesListText(String fdToCitiesListText) { this.fdToCitiesListText = fdToCitiesListText; }

    /**
     * 到达城市代码集合
     */
    private String fdArrivalCityCodes;
    /**
     * The city code sets sit beside the city fields above but are separate values; nothing in this
     * class derives one from the other.
     */
    public String getFdArrivalCityCodes() { return this.fdArrivalCityCodes; }
    public void setFdArrivalCityCodes(String fdArrivalCityCodes) { this.fdArrivalCityCodes = fdArrivalCityCodes; }

    private String fdArrivalCityCodesText;
    public String getFdArrivalCityCodesText() { return this.fdArrivalCityCodesText; }
    public void setFdArrivalCityCodesText(String fdArrivalCityCodesText) { this.fdArrivalCityCodesText = fdArrivalCityCodesText; }

    /**
     * 出发城市代码集合
     */
    private String fdDepartCityCodes;
    public String getFdDepartCityCodes() { return this.fdDepartCityCodes; }
    public void setFdDepartCityCodes(String fdDepartCityCodes) { this.fdDepartCityCodes = fdDepartCityCodes; }

    private String fdDepartCityCodesText;
    public String getFdDepartCityCodesText() { return this.fdDepartCityCodesText; }
    public void setFdDepartCityCodesText(String fdDepartCityCodesText) { this.fdDepartCityCodesText = fdDepartCityCodesText; }

    /**
     * 票价
     */
    private String fdPrice;
    /**
     * The price is a String here, unlike the Double price in FsscCtripTrainSettleInfo, so no
     * numeric range or rounding applies at this level.
     */
    public String getFdPrice() { return this.fdPrice; }
    public void setFdPrice(String fdPrice) { this.fdPrice = fdPrice; }

    private String fdPriceText;
    public String getFdPriceText() { return this.fdPriceText; }
    public void setFdPriceText(String fdPriceText) { this.fdPriceText = fdPriceText; }

    /**
     * 订单币种
     */
    private String fdCurrency;
    public String getFdCurrency() { return this.fdCurrency; }
    public void setFdCurrency(String fdCurrency) { this.fdCurrency = fdCurrency; }

    private String fdCurrencyText;
    public String getFdCurrencyText() { return this.fdCurrencyText; }
    public void setFdCurrencyText(String fdCurrencyText) { this.fdCurrencyText = fdCurrencyText; }

    /**
     * 座位类型
     */
    private String fdSeatTypeList;
    public String getFdSeatTypeList() { return this.fdSeatTypeList; }
    public void setFdSeatTypeList(String fdSeatTypeList) { this.fdSeatTypeList = fdSeatTypeList; }

    private String fdSeatTypeListText;
    public String getFdSeatTypeListText() { return this.fdSeatTypeListText; }
    public void setFdSeatTypeListText(String fdSeatTypeListText) { this.fdSeatTypeListText = fdSeatTypeListText; }

    /**
     * 跳过校验的字段
     */
    private String fdSkipFields;
    /**
     * fdSkipFields and fdPreVerifyFields each hold their field lists as one String; this class
     * never reads them, so their effect depends wholly on the code that does.
     */
    public String getFdSkipFields() { return this.fdSkipFields; }
    public void setFdSkipFields(String fdSkipFields) { this.fdSkipFields = fdSkipFields; }

    private String fdSkipFieldsText;
    public String getFdSkipFieldsText() { return this.fdSkipFieldsText; }
    public void setFdSkipFieldsText(String fdSkipFieldsText) { this.fdSkipFieldsText = fdSkipFieldsText; }

    /**
     * 出行人数
     */
    private String fdTravelerCount;
    /**
     * The traveler count is a String, so zero, negative or non-numeric values pass through
     * unchecked here.
     */
    public String getFdTravelerCount() { return this.fdTravelerCount; }
    public void setFdTravelerCount(String fdTravelerCount) { this.fdTravelerCount = fdTravelerCount; }

    private String fdTravelerCountText;
    public String getFdTravelerCountText() { return this.fdTravelerCountText; }
    public void setFdTravelerCountText(String fdTravelerCountText) { this.fdTravelerCountText = fdTravelerCountText; }

    /**
     * 预验证字段
     */
    private String fdPreVerifyFields;
    public String getFdPreVerifyFields() { return this.fdPreVerifyFields; }
    public void setFdPreVerifyFields(String fdPreVerifyFields) { this.fdPreVerifyFields = fdPreVerifyFields; }

    private String fdPreVerifyFieldsText;
    public String getFdPreVerifyFieldsText() { return this.fdPreVerifyFieldsText; }
    public void setFdPreVerifyFieldsText(String fdPreVerifyFieldsText) { this.fdPreVerifyFieldsText = fdPreVerifyFieldsText; }

    /**
     * 主文档
     */
    private FsscCtripFiledMapping docMain;
    /**
     * Parent link; its fdModelName and fdId are the two values the property map copies to the
     * form, so replacing this object changes what the form gets for docMainName and docMainId.
     */
    public FsscCtripFiledMapping getDocMain() { return this.docMain; }
    public void setDocMain(FsscCtripFiledMapping docMain) { this.docMain = docMain; }

    /**
     * docIndex is a boxed Integer that may be null; this class assigns no default and does not
     * keep it unique among records sharing a docMain.
     */
    private Integer docIndex;
    public Integer getDocIndex() { return this.docIndex; }
    public void setDocIndex(Integer docIndex) { this.docIndex = docIndex; }

}
