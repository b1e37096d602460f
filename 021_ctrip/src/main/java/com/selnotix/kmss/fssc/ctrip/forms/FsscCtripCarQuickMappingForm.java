/*
 * Carries the string values of one FsscCtripCarQuickMapping record between a web request and the
 * model, as a form bean built on ExtendForm. Most settings come as a value field plus a Text twin,
 * and all of them are plain strings with no parsing or checks in this class. getModelClass ties
 * the form to its model class, and getToModelPropertyMap adds one converter, for docMainId, to the
 * map inherited from the superclass. reset clears the mapping fields and the three doc fields
 * before it hands over to the superclass, while the uploaded file and fdImportType are left
 * outside that cycle.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripCarQuickMapping;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripFiledMapping;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

public class FsscCtripCarQuickMappingForm extends ExtendForm {

    /**
     * Shared by every instance of this form and filled on the first call to getToModelPropertyMap;
     * it stays null until then.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    /**
     * From here to fdArrivalCitiesText each setting is a value field followed by a Text field of
     * the same stem; reset clears both halves, and getToModelPropertyMap gives neither a converter
     * of its own.
     */
    private String fdRule;
    private String fdRuleText;
    private String fdProductType;
    private String fdProductTypeText;
    private String fdPassengerList;
    private String fdPassengerListText;
    private String fdCities;
    private String fdCitiesText;
    private String fdCompanyAddressList;
    private String fdCompanyAddressListText;
    private String fdArrivalAddressList;
    private String fdArrivalAddressListText;
    private String fdBeginUseDate;
    private String fdBeginUseDateText;
    private String fdEndUseDate;
    private String fdEndUseDateText;
    private String fdUseTimeList;
    private String fdUseTimeListText;
    private String fdCurrency;
    private String fdCurrencyText;
    private String fdPrice;
    private String fdPriceText;
    private String fdVehicleGroup;
    private String fdVehicleGroupText;
    private String fdEffectivenessAmount;
    private String fdEffectivenessAmountText;
    private String fdSkipFields;
    private String fdSkipFieldsText;
    private String fdArrivalCities;
    private String fdArrivalCitiesText;
    /**
     * The only field in this class with its own entry in getToModelPropertyMap, where it is keyed
     * to a FormConvertor_IDToModel built with docMain and FsscCtripFiledMapping.
     */
    private String docMainId;

    /**
     * docMainName and docIndex are cleared in reset but get no converter entry of their own.
     */
    private String docMainName;
    private String docIndex;

    /**
     * Holds the uploaded file bound from the request; unlike the string fields above, reset does
     * not null it.
     */
    private FormFile file;

    /**
     * Reset also leaves this field untouched; within this class it is read and written only
     * through its getter and setter.
     */
    private String fdImportType;


    /**
     * Nulls all thirty value and Text fields and the three doc fields, so a form reused for a new
     * request starts with none of the last record's settings; file and fdImportType are not
     * touched here.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdRule = null;
        this.fdRuleText = null;
        this.fdProductType = null;
        this.fdProductTypeText = null;
        this.fdPassengerList = null;
        this.fdPassengerListText = null;
        this.fdCities = null;
        this.fdCitiesText = null;
        this.fdCompanyAddressList = null;
        this.fdCompanyAddressListText = null;
        this.fdArrivalAddressList = null;
        this.fdArrivalAddressListText = null;
        this.fdBeginUseDate = null;
        this.fdBeginUseDateText = null;
        this.fdEndUseDate = null;
        this.fdEndUseDateText = null;
        this.fdUseTimeList = null;
        this.fdUseTimeListText = null;
        this.fdCurrency = null;
        this.fdCurrencyText = null;
        this.fdPrice = null;
        this.fdPriceText = null;
        this.fdVehicleGroup = null;
        this.fdVehicleGroupText = null;
        this.fdEffectivenessAmount = null;
        this.fdEffectivenessAmountText = null;
        this.fdSkipFields = null;
        this.fdSkipFieldsText = null;
        this.fdArrivalCities = null;
        this.fdArrivalCitiesText = null;

        this.docIndex = null;
        this.docMainId = null;
        this.docMainName = null;
        super.reset(mapping, request);
    }

    /**
     * Names the model this form converts to; the typed Class return lets callers use it without a
     * cast.
     */
    public Class<FsscCtripCarQuickMapping> getModelClass() {
        return FsscCtripCarQuickMapping.class;
    }

    /**
     * Builds the property map lazily: the first call creates it, copies in every entry from the
     * superclass map and then adds the docMainId converter; every later call, from any instance,
     * returns that same object.
     */
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // Because this copy happens only once, entries that the superclass map would return on
            // a later call are not picked up.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Ties the docMainId request value to the docMain name and the FsscCtripFiledMapping
            // class through FormConvertor_IDToModel; the form itself only stores the ID string.
            toModelPropertyMap.put("docMainId",
                    new FormConvertor_IDToModel("docMain", FsscCtripFiledMapping.class));
        }

        // The returned map is the shared static one, so an entry a caller adds to it shows up for
        // every instance of this form.
        return toModelPropertyMap;
    }

    /**
     * Like every accessor pair below, the getter returns the stored string as is and the setter
     * stores the given string, null included, with no trimming or parsing.
     */
    public String getFdRule() {
        return fdRule;
    }

    public void setFdRule(String fdRule) {
        this.fdRule = fdRule;
    }

    public String getFdRuleText() {
        return fdRuleText;
    }

    public void setFdRuleText(String fdRuleText) {
        this.fdRuleText = fdRuleText;
    }

    public String getFdProductType() {
        return fdProductType;
    }

    public void setFdProductType(String fdProductType) {
        this.fdProductType = fdProductType;
    }

    public String getFdProductTypeText() {
        return fdProductTypeText;
    }

    public void setFdProductTypeText(String fdProductTypeText) {
        this.fdProductTypeText = fdProductTypeText;
    }

    public String getFdPassengerList() {
        return fdPassengerList;
    }

    public void setFdPassengerList(String fdPassengerList) {
        this.fdPassengerList = fdPassengerList;
    }

    public String getFdPassengerListText() {
        return fdPassengerListText;
    }

    public void setFdPassengerListText(String fdPassengerListText) {
        this.fdPassengerListText = fdPassengerListText;
    }

    public String getFdCities() {
        return fdCities;
    }

    public void setFdCities(String fdCities) {
        this.fdCities = fdCities;
    }

    public String getFdCitiesText() {
        return fdCitiesText;
    }

    public void setFdCitiesText(String fdCitiesText) {
        this.fdCitiesText = fdCitiesText;
    }

    public String getFdCompanyAddressList() {
        return fdCompanyAddressList;
    }

    public void setFdCompanyAddressList(String fdCompanyAddressList) {
        this.fdCompanyAddressList = fdCompanyAddressList;
    }

    public String getFdCompanyAddressListText() {
        return fdCompanyAddressListText;
    }

    public void setFdCompanyAddressListText(String fdCompanyAddressListText) {
        this.fdCompanyAddressListText = fdCompanyAddressListText;
    }

    public String getFdArrivalAddressList() {
        return fdArrivalAddressList;
    }

    public void setFdArrivalAddressList(String fdArrivalAddressList) {
        this.fdArrivalAddressList = fdArrivalAddressList;
    }

    public String getFdArrivalAddressListText() {
        return fdArrivalAddressListText;
    }

    public void setFdArrivalAddressListText(String fdArrivalAddressListText) {
        this.fdArrivalAddressListText = fdArrivalAddressListText;
    }

    public String getFdBeginUseDate() {
        return fdBeginUseDate;
    }

    public void setFdBeginUseDate(String fdBeginUseDate) {
        this.fdBeginUseDate = fdBeginUseDate;
    }

    public String getFdBeginUseDateText() {
        return fdBeginUseDateText;
    }

    public void setFdBeginUseDateText(String fdBeginUseDateText) {
        this.fdBeginUseDateText = fdBeginUseDateText;
    }

    public String getFdEndUseDate() {
        return fdEndUseDate;
    }

    public void setFdEndUseDate(String fdEndUseDate) {
        this.fdEndUseDate = fdEndUseDate;
    }

    public String getFdEndUseDateText() {
        return fdEndUseDateText;
    }

    public void setFdEndUseDateText(String fdEndUseDateText) {
        this.fdEndUseDateText = fdEndUseDateText;
    }

    public String getFdUseTimeList() {
        return fdUseTimeList;
    }

    public void setFdUseTimeList(String fdUseTimeList) {
        this.fdUseTimeList = fdUseTimeList;
    }

    public String getFdUseTimeListText() {
        return fdUseTimeListText;
    }

    public void setFdUseTimeListText(String fdUseTimeListText) {
        this.fdUseTimeListText = fdUseTimeListText;
    }

    public String getFdCurrency() {
        return fdCurrency;
    }

    public void setFdCurrency(String fdCurrency) {
        this.fdCurrency = fdCurrency;
    }

    public String getFdCurrencyText() {
        return fdCurrencyText;
    }

    public void setFdCurrencyText(String fdCurrencyText) {
        this.fdCurrencyText = fdCurrencyText;
    }

    public String getFdPrice() {
        return fdPrice;
    }

    public void setFdPrice(String fdPrice) {
        this.fdPrice = fdPrice;
    }

    public String getFdPriceText() {
        return fdPriceText;
    }

    public void setFdPriceText(String fdPriceText) {
        this.fdPriceText = fdPriceText;
    }

    public String getFdVehicleGroup() {
        return fdVehicleGroup;
    }

    public void setFdVehicleGroup(String fdVehicleGroup) {
        this.fdVehicleGroup = fdVehicleGroup;
    }

    public String getFdVehicleGroupText() {
        return fdVehicleGroupText;
    }

    public void setFdVehicleGroupText(String fdVehicleGroupText) {
        this.fdVehicleGroupText = fdVehicleGroupText;
    }

    public String getFdEffectivenessAmount() {
        return fdEffectivenessAmount;
    }

    public void setFdEffectivenessAmount(String fdEffectivenessAmount) {
        this.fdEffectivenessAmount = fdEffectivenessAmount;
    }

    public String getFdEffectivenessAmountText() {
        return fdEffectivenessAmountText;
    }

    public void setFdEffectivenessAmountText(String fdEffectivenessAmountText) {
        this.fdEffectivenessAmountText = fdEffectivenessAmountText;
    }

    public String getFdSkipFields() {
        return fdSkipFields;
    }

    public void setFdSkipFields(String fdSkipFields) {
        this.fdSkipFields = fdSkipFields;
    }

    public String getFdSkipFieldsText() {
        return fdSkipFieldsText;
    }

    public void setFdSkipFieldsText(String fdSkipFieldsText) {
        this.fdSkipFieldsText = fdSkipFieldsText;
    }

    public String getFdArrivalCities() {
        return fdArrivalCities;
    }

    public void setFdArrivalCities(String fdArrivalCities) {
        this.fdArrivalCities = fdArrivalCities;
    }

    public String getFdArrivalCitiesText() {
        return fdArrivalCitiesText;
    }

    public void setFdArrivalCitiesText(String fdArrivalCitiesText) {
        this.fdArrivalCitiesText = fdArrivalCitiesText;
    }

    /**
     * Returns the raw ID text; the link to the model is made by the converter registered under
     * this name, not here.
     */
    public String getDocMainId() {
        return docMainId;
    }

    public void setDocMainId(String docMainId) {
        this.docMainId = docMainId;
    }

    public String getDocMainName() {
        return docMainName;
    }

    public void setDocMainName(String docMainName) {
        this.docMainName = docMainName;
    }

    public String getDocIndex() {
        return docIndex;
    }

    public void setDocIndex(String docIndex) {
        this.docIndex = docIndex;
    }

    /**
     * Returns the same FormFile object last passed to setFile, or null if none was set.
     */
    public FormFile getFile() {
        return file;
    }

    public void setFile(FormFile file) {
        this.file = file;
    }

    /**
     * Like file, this value is not cleared by the reset in this class, so it stays as last set.
     */
    public String getFdImportType() {
        return fdImportType;
    }

    public void setFdImportType(String fdImportType) {
        this.fdImportType = fdImportType;
    }
}
