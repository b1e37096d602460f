/*
 * Holds a train booking mapping rule as plain strings and converts it to a FsscCtripTrainMapping
 * model. Every rule value has a separate Text partner, and each is read and written through a
 * plain getter and setter. reset clears those fields before the parent reset runs.
 * getToModelPropertyMap supplies the conversion table: the parent's entries plus one that links
 * docMainId to a FsscCtripFiledMapping record. The table sits in a static field, so it is built on
 * the first call and then shared by every instance of the form.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripFiledMapping;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripTrainMapping;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

/**
 * Every field is a String, including the dates, the price and the traveler count, so this class
 * does no parsing or range checks. A value bound to it is stored exactly as given.
 */
public class FsscCtripTrainMappingForm extends ExtendForm {

	/**
	 * Cached conversion table, null until the first getToModelPropertyMap call. Because it is
	 * static, one table serves all instances, and an entry added to it changes conversion for
	 * every form of this type.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;

	/**
	 * fdRule 规则
	 */
	private String fdRule;
	/**
	 * fdRuleText 规则
	 */
	private String fdRuleText;
	/**
	 * fdProductType 产品类型
	 */
	private String fdProductType;
	/**
	 * fdProductTypeText 产品类型
	 */
	private String fdProductTypeText;
	/**
	 * fdTripType 行程类型
	 */
	private String fdTripType;
	/**
	 * fdTripTypeText 行程类型
	 */
	private String fdTripTypeText;
	/**
	 * fdDepartDateBegin 出发起始日期
	 */
	private String fdDepartDateBegin;
	/**
	 * fdDepartDateBeginText 出发起始日期
	 */
	private String fdDepartDateBeginText;
	/**
	 * fdDepartDateEnd 出发截止日期
	 */
	private String fdDepartDateEnd;
	/**
	 * fdDepartDateEndText 出发截止日期
	 */
	private String fdDepartDateEndText;
	/**
	 * fdReturnDateBegin 返回起始日期
	 */
	private String fdReturnDateBegin;
	/**
	 * fdReturnDateBeginText 返回起始日期
	 */
	private String fdReturnDateBeginText;
	/**
	 * fdReturnDateEnd 返回截止日期
	 */
	private String fdReturnDateEnd;
	/**
	 * fdReturnDateEndText 返回截止日期
	 */
	private String fdReturnDateEndText;
	/**
	 * fdPassengerList 乘客ID列表
	 */
	private String fdPassengerList;
	/**
	 * fdPassengerListText 乘客ID列表
	 */
	private String fdPassengerListText;
	/**
	 * fdFromCitiesList 出发城市列表
	 */
	private String fdFromCitiesList;
	/**
	 * fdFromCitiesListText 出发城市列表
	 */
	private String fdFromCitiesListText;
	/**
	 * fdToCitiesList 到达城市列表
	 */
	private String fdToCitiesList;
	/**
	 * fdToCitiesListText 到达城市列表
	 */
	private String fdToCitiesListText;
	/**
	 * fdArrivalCityCodes 目的城市编码
	 */
	private String fdArrivalCityCodes;
	/**
	 * fdArrivalCityCodesText 目的城市编码
	 */
	private String fdArrivalCityCodesText;
	/**
	 * fdDepartCityCodes 出发城市编码
	 */
	private String fdDepartCityCodes;
	/**
	 * fdDepartCityCodesText 出发城市编码
	 */
	private String fdDepartCityCodesText;
	/**
	 * fdPrice 总价
	 */
	private String fdPrice;
	/**
	 * fdPriceText 总价
	 */
	private String fdPriceText;
	/**
	 * fdCurrency 货币
	 */
	private String fdCurrency;
	/**
	 * fdCurrencyText 货币
	 */
	private String fdCurrencyText;
	/**
	 * fdSeatTypeList 坐席列表
	 */
	private String fdSeatTypeList;
	/**
	 * fdSeatTypeListText 坐席列表
	 */
	private String fdSeatTypeListText;
	/**
	 * fdSkipFields 排除字段列表
	 */
	private String fdSkipFields;
	/**
	 * fdSkipFieldsText 排除字段列表
	 */
	private String fdSkipFieldsText;
	/**
	 * fdTravelerCount 乘客人数
	 */
	private String fdTravelerCount;
	/**
	 * fdTravelerCountText 乘客人数
	 */
	private String fdTravelerCountText;
	/**
	 * fdPreVerifyFields 预校验字段列表
	 */
	private String fdPreVerifyFields;
	/**
	 * fdPreVerifyFieldsText 预校验字段列表
	 */
	private String fdPreVerifyFieldsText;
	/**
	 * docMainId 映射关系
	 */
	private String docMainId;
	/**
	 * docMainName 映射关系
	 */
	private String docMainName;
	/**
	 * docIndex 序号
	 */
	private String docIndex;

	/**
	 * file 文件
	 */
	private FormFile file;
	
	/**
	 * Has no Text partner, and like file it is left out of reset, so a value set on this object
	 * stays until it is set again.
	 */
	private String fdImportType;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Nulls each rule field and its Text partner. A field added to the form needs a line here
		// too, or it will keep whatever was last set on this object after a reset.
		this.fdRule = null;
		this.fdRuleText = null;
		this.fdProductType = null;
		this.fdProductTypeText = null;
		this.fdTripType = null;
		this.fdTripTypeText = null;
		this.fdDepartDateBegin = null;
		this.fdDepartDateBeginText = null;
		this.fdDepartDateEnd = null;
		this.fdDepartDateEndText = null;
		this.fdReturnDateBegin = null;
		this.fdReturnDateBeginText = null;
		this.fdReturnDateEnd = null;
		this.fdReturnDateEndText = null;
		this.fdPassengerList = null;
		this.fdPassengerListText = null;
		this.fdFromCitiesList = null;
		this.fdFromCitiesListText = null;
		this.fdToCitiesList = null;
		this.fdToCitiesListText = null;
		this.fdArrivalCityCodes = null;
		this.fdArrivalCityCodesText = null;
		this.fdDepartCityCodes = null;
		this.fdDepartCityCodesText = null;
		this.fdPrice = null;
		this.fdPriceText = null;
		this.fdCurrency = null;
		this.fdCurrencyText = null;
		this.fdSeatTypeList = null;
		this.fdSeatTypeListText = null;
		this.fdSkipFields = null;
		this.fdSkipFieldsText = null;
		this.fdTravelerCount = null;
		this.fdTravelerCountText = null;
		this.fdPreVerifyFields = null;
		this.fdPreVerifyFieldsText = null;
		this.docIndex = null;
		this.docMainId = null;
		this.docMainName = null;
		// The parent reset is called last, so it runs on a form whose own fields are already null.
		super.reset(mapping, request);
	}

	/**
	 * Names the model type this form converts to. The id converter below targets a different
	 * class, FsscCtripFiledMapping, for the docMain link.
	 */
	public Class<FsscCtripTrainMapping> getModelClass() {
		return FsscCtripTrainMapping.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Builds the table only while the cache is null. Later calls return the same object, so a
		// change any caller makes to it is seen by all callers.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's entries are copied first, so the docMainId entry put next replaces any
			// parent entry with that key rather than being overwritten by it.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Links the form's docMainId string to the model's docMain property, typed as
			// FsscCtripFiledMapping. docMainName gets no entry of its own here.
			toModelPropertyMap.put("docMainId",
					new FormConvertor_IDToModel("docMain", FsscCtripFiledMapping.class));
		}
		// Returns the cached table even if the parent's entries change later, because they were
		// copied only when the table was built.
		return toModelPropertyMap;
	}

	/**
	 * Rule text is stored and returned unchanged, with no trimming or validation in this class.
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

	public String getFdTripType() {
		return fdTripType;
	}

	public void setFdTripType(String fdTripType) {
		this.fdTripType = fdTripType;
	}

	public String getFdTripTypeText() {
		return fdTripTypeText;
	}

	public void setFdTripTypeText(String fdTripTypeText) {
		this.fdTripTypeText = fdTripTypeText;
	}

	/**
	 * Date bounds are kept as strings, and nothing in this form compares a begin value with its
	 * end value.
	 */
	public String getFdDepartDateBegin() {
		return fdDepartDateBegin;
	}

	public void setFdDepartDateBegin(String fdDepartDateBegin) {
		this.fdDepartDateBegin = fdDepartDateBegin;
	}

	public String getFdDepartDateBeginText() {
		return fdDepartDateBeginText;
	}

	public void setFdDepartDateBeginText(String fdDepartDateBeginText) {
		this.fdDepartDateBeginText = fdDepartDateBeginText;
	}

	public String getFdDepartDateEnd() {
		return fdDepartDateEnd;
	}

	public void setFdDepartDateEnd(String fdDepartDateEnd) {
		this.fdDepartDateEnd = fdDepartDateEnd;
	}

	public String getFdDepartDateEndText() {
		return fdDepartDateEndText;
	}

	public void setFdDepartDateEndText(String fdDepartDateEndText) {
		this.fdDepartDateEndText = fdDepartDateEndText;
	}

	public String getFdReturnDateBegin() {
		return fdReturnDateBegin;
	}

	public void setFdReturnDateBegin(String fdReturnDateBegin) {
		this.fdReturnDateBegin = fdReturnDateBegin;
	}

	public String getFdReturnDateBeginText() {
		return fdReturnDateBeginText;
	}

	public void setFdReturnDateBeginText(String fdReturnDateBeginText) {
		this.fdReturnDateBeginText = fdReturnDateBeginText;
	}

	public String getFdReturnDateEnd() {
		return fdReturnDateEnd;
	}

	public void setFdReturnDateEnd(String fdReturnDateEnd) {
		this.fdReturnDateEnd = fdReturnDateEnd;
	}

	public String getFdReturnDateEndText() {
		return fdReturnDateEndText;
	}

	public void setFdReturnDateEndText(String fdReturnDateEndText) {
		this.fdReturnDateEndText = fdReturnDateEndText;
	}

	/**
	 * Passenger, city, seat and field lists each arrive as one string, and this form does not
	 * split them into items.
	 */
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

	public String getFdFromCitiesList() {
		return fdFromCitiesList;
	}

	public void setFdFromCitiesList(String fdFromCitiesList) {
		this.fdFromCitiesList = fdFromCitiesList;
	}

	public String getFdFromCitiesListText() {
		return fdFromCitiesListText;
	}

	public void setFdFromCitiesListText(String fdFromCitiesListText) {
		this.fdFromCitiesListText = fdFromCitiesListText;
	}

	public String getFdToCitiesList() {
		return fdToCitiesList;
	}

	public void setFdToCitiesList(String fdToCitiesList) {
		this.fdToCitiesList = fdToCitiesList;
	}

	public String getFdToCitiesListText() {
		return fdToCitiesListText;
	}

	public void setFdToCitiesListText(String fdToCitiesListText) {
		this.fdToCitiesListText = fdToCitiesListText;
	}

	public String getFdArrivalCityCodes() {
		return fdArrivalCityCodes;
	}

	public void setFdArrivalCityCodes(String fdArrivalCityCodes) {
		this.fdArrivalCityCodes = fdArrivalCityCodes;
	}

	public String getFdArrivalCityCodesText() {
		return fdArrivalCityCodesText;
	}

	public void setFdArrivalCityCodesText(String fdArrivalCityCodesText) {
		this.fdArrivalCityCodesText = fdArrivalCityCodesText;
	}

	public String getFdDepartCityCodes() {
		return fdDepartCityCodes;
	}

	public void setFdDepartCityCodes(String fdDepartCityCodes) {
		this.fdDepartCityCodes = fdDepartCityCodes;
	}

	public String getFdDepartCityCodesText() {
		return fdDepartCityCodesText;
	}

	public void setFdDepartCityCodesText(String fdDepartCityCodesText) {
		this.fdDepartCityCodesText = fdDepartCityCodesText;
	}

	/**
	 * Price is a string here, so the setter accepts an empty or non-numeric value without error.
	 */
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

	public String getFdSeatTypeList() {
		return fdSeatTypeList;
	}

	public void setFdSeatTypeList(String fdSeatTypeList) {
		this.fdSeatTypeList = fdSeatTypeList;
	}

	public String getFdSeatTypeListText() {
		return fdSeatTypeListText;
	}

	public void setFdSeatTypeListText(String fdSeatTypeListText) {
		this.fdSeatTypeListText = fdSeatTypeListText;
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

	public String getFdTravelerCount() {
		return fdTravelerCount;
	}

	public void setFdTravelerCount(String fdTravelerCount) {
		this.fdTravelerCount = fdTravelerCount;
	}

	public String getFdTravelerCountText() {
		return fdTravelerCountText;
	}

	public void setFdTravelerCountText(String fdTravelerCountText) {
		this.fdTravelerCountText = fdTravelerCountText;
	}

	public String getFdPreVerifyFields() {
		return fdPreVerifyFields;
	}

	public void setFdPreVerifyFields(String fdPreVerifyFields) {
		this.fdPreVerifyFields = fdPreVerifyFields;
	}

	public String getFdPreVerifyFieldsText() {
		return fdPreVerifyFieldsText;
	}

	public void setFdPreVerifyFieldsText(String fdPreVerifyFieldsText) {
		this.fdPreVerifyFieldsText = fdPreVerifyFieldsText;
	}

	/**
	 * docMainId is the only field with its own entry in the conversion table above, where it keys
	 * the linked FsscCtripFiledMapping record.
	 */
	public String getDocMainId() {
		return docMainId;
	}

	public void setDocMainId(String docMainId) {
		this.docMainId = docMainId;
	}

	/**
	 * docMainName has no entry of its own in the table built above. It is kept on the form next to
	 * docMainId.
	 */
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
	 * The upload file is held on the form but is touched neither by reset nor by the conversion
	 * table built here.
	 */
	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}

	public String getFdImportType() {
		return fdImportType;
	}

	public void setFdImportType(String fdImportType) {
		this.fdImportType = fdImportType;
	}
	
}
