/*
 * Holds the string values of one hotel rule mapping, plus an index, the id and name of a linked
 * FsscCtripFiledMapping record, an uploaded file and an import type. Each rule value has its own
 * ...Text string. reset nulls the rule, text and doc fields and then calls the parent's reset, but
 * it leaves the uploaded file and the import type as they are. getModelClass ties the form to
 * FsscCtripHotelMapping. getToModelPropertyMap returns a map shared by all instances: the parent's
 * entries plus a converter entry for docMainId.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripFiledMapping;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripHotelMapping;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

/**
 * 携程规则映射表(酒店)表单
 */

@SuppressWarnings("serial")
public class FsscCtripHotelMappingForm extends ExtendForm {

	/**
	 * Belongs to this class alone and is separate from the flight form's map. It is created on the
	 * first call to getToModelPropertyMap and shared by every hotel form instance after that.
	 * Being volatile, it lets a reader that sees a non-null reference also see the entries filled
	 * in before assignment.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	/**
	 * 规则
	 */
	private String fdRule;
	public String getFdRule() {
		return fdRule;
	}
	public void setFdRule(String fdRule) {
		this.fdRule = fdRule;
	}

	/**
	 * Every rule value below has a ...Text partner stored in a separate field. The two setters are
	 * independent, so setting one leaves the other as it was.
	 */
	public String getFdRuleText() {
		return fdRuleText;
	}
	public void setFdRuleText(String fdRuleText) {
		this.fdRuleText = fdRuleText;
	}

	private String fdRuleText;
	/**
	 * 产品类型
	 */
	private String fdProductType;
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

	private String fdProductTypeText;
	/**
	 * 入住起始日期
	 */
	private String fdCheckInDateBegin;
	/**
	 * The check-in start date and the day threshold after it are unparsed strings; this form
	 * checks neither their format nor their range.
	 */
	public String getFdCheckInDateBegin() {
		return fdCheckInDateBegin;
	}
	public void setFdCheckInDateBegin(String fdCheckInDateBegin) {
		this.fdCheckInDateBegin = fdCheckInDateBegin;
	}

	public String getFdCheckInDateBeginText() {
		return fdCheckInDateBeginText;
	}
	public void setFdCheckInDateBeginText(String fdCheckInDateBeginText) {
		this.fdCheckInDateBeginText = fdCheckInDateBeginText;
	}

	private String fdCheckInDateBeginText;
	/**
	 * 入住天数阈值
	 */
	private String fdCheckInDateNo;
	public String getFdCheckInDateNo() {
		return fdCheckInDateNo;
	}
	public void setFdCheckInDateNo(String fdCheckInDateNo) {
		this.fdCheckInDateNo = fdCheckInDateNo;
	}

	public String getFdCheckInDateNoText() {
		return fdCheckInDateNoText;
	}
	public void setFdCheckInDateNoText(String fdCheckInDateNoText) {
		this.fdCheckInDateNoText = fdCheckInDateNoText;
	}

	private String fdCheckInDateNoText;
	/**
	 * 离店起始日期
	 */
	private String fdCheckOutDateBegin;
	public String getFdCheckOutDateBegin() {
		return fdCheckOutDateBegin;
	}
	public void setFdCheckOutDateBegin(String fdCheckOutDateBegin) {
		this.fdCheckOutDateBegin = fdCheckOutDateBegin;
	}

	public String getFdCheckOutDateBeginText() {
		return fdCheckOutDateBeginText;
	}
	public void setFdCheckOutDateBeginText(String fdCheckOutDateBeginText) {
		this.fdCheckOutDateBeginText = fdCheckOutDateBeginText;
	}

	private String fdCheckOutDateBeginText;
	/**
	 * 离店天数阈值
	 */
	private String fdCheckOutDateNo;
	public String getFdCheckOutDateNo() {
		return fdCheckOutDateNo;
	}
	public void setFdCheckOutDateNo(String fdCheckOutDateNo) {
		this.fdCheckOutDateNo = fdCheckOutDateNo;
	}

	public String getFdCheckOutDateNoText() {
		return fdCheckOutDateNoText;
	}
	public void setFdCheckOutDateNoText(String fdCheckOutDateNoText) {
		this.fdCheckOutDateNoText = fdCheckOutDateNoText;
	}

	private String fdCheckOutDateNoText;
	/**
	 * 入住人
	 */
	private String fdPassengerList;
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

	private String fdPassengerListText;
	/**
	 * 入住城市代码
	 */
	private String fdCheckInCityCodes;
	public String getFdCheckInCityCodes() {
		return fdCheckInCityCodes;
	}
	public void setFdCheckInCityCodes(String fdCheckInCityCodes) {
		this.fdCheckInCityCodes = fdCheckInCityCodes;
	}

	public String getFdCheckInCityCodesText() {
		return fdCheckInCityCodesText;
	}
	public void setFdCheckInCityCodesText(String fdCheckInCityCodesText) {
		this.fdCheckInCityCodesText = fdCheckInCityCodesText;
	}

	private String fdCheckInCityCodesText;
	/**
	 * 每间夜最高价格
	 */
	private String fdMaxPrice;
	/**
	 * fdMaxPrice and fdMinPrice are separate strings; this form enforces no ordering between them
	 * and does not require either one to be present.
	 */
	public String getFdMaxPrice() {
		return fdMaxPrice;
	}
	public void setFdMaxPrice(String fdMaxPrice) {
		this.fdMaxPrice = fdMaxPrice;
	}

	public String getFdMaxPriceText() {
		return fdMaxPriceText;
	}
	public void setFdMaxPriceText(String fdMaxPriceText) {
		this.fdMaxPriceText = fdMaxPriceText;
	}

	private String fdMaxPriceText;
	/**
	 * 每间夜最低价格
	 */
	private String fdMinPrice;
	public String getFdMinPrice() {
		return fdMinPrice;
	}
	public void setFdMinPrice(String fdMinPrice) {
		this.fdMinPrice = fdMinPrice;
	}

	public String getFdMinPriceText() {
		return fdMinPriceText;
	}
	public void setFdMinPriceText(String fdMinPriceText) {
		this.fdMinPriceText = fdMinPriceText;
	}

	private String fdMinPriceText;
	/**
	 * 币种
	 */
	private String fdCurrency;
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

	private String fdCurrencyText;
	/**
	 * 最高星级
	 */
	private String fdMaxStarRating;
	/**
	 * Like the prices, the star rating bounds are raw strings with no relation checked between
	 * maximum and minimum here.
	 */
	public String getFdMaxStarRating() {
		return fdMaxStarRating;
	}
	public void setFdMaxStarRating(String fdMaxStarRating) {
		this.fdMaxStarRating = fdMaxStarRating;
	}

	public String getFdMaxStarRatingText() {
		return fdMaxStarRatingText;
	}
	public void setFdMaxStarRatingText(String fdMaxStarRatingText) {
		this.fdMaxStarRatingText = fdMaxStarRatingText;
	}

	private String fdMaxStarRatingText;
	/**
	 * 最低星级
	 */
	private String fdMinStarRating;
	public String getFdMinStarRating() {
		return fdMinStarRating;
	}
	public void setFdMinStarRating(String fdMinStarRating) {
		this.fdMinStarRating = fdMinStarRating;
	}

	public String getFdMinStarRatingText() {
		return fdMinStarRatingText;
	}
	public void setFdMinStarRatingText(String fdMinStarRatingText) {
		this.fdMinStarRatingText = fdMinStarRatingText;
	}

	private String fdMinStarRatingText;
	/**
	 * 平均每间夜价格
	 */
	private String fdAveragePrice;
	public String getFdAveragePrice() {
		return fdAveragePrice;
	}
	public void setFdAveragePrice(String fdAveragePrice) {
		this.fdAveragePrice = fdAveragePrice;
	}

	public String getFdAveragePriceText() {
		return fdAveragePriceText;
	}
	public void setFdAveragePriceText(String fdAveragePriceText) {
		this.fdAveragePriceText = fdAveragePriceText;
	}

	private String fdAveragePriceText;
	/**
	 * 房间数
	 */
	private String fdRoomCount;
	public String getFdRoomCount() {
		return fdRoomCount;
	}
	public void setFdRoomCount(String fdRoomCount) {
		this.fdRoomCount = fdRoomCount;
	}

	public String getFdRoomCountText() {
		return fdRoomCountText;
	}
	public void setFdRoomCountText(String fdRoomCountText) {
		this.fdRoomCountText = fdRoomCountText;
	}

	private String fdRoomCountText;
	/**
	 * 跳过的字段
	 */
	private String fdSkipFields;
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

	private String fdSkipFieldsText;
	/**
	 * 总间夜数
	 */
	private String fdTotalRoomNightCount;
	/**
	 * The total room-night count, room count and per-night price fields are independent strings;
	 * this form derives none of them from the others.
	 */
	public String getFdTotalRoomNightCount() {
		return fdTotalRoomNightCount;
	}
	public void setFdTotalRoomNightCount(String fdTotalRoomNightCount) {
		this.fdTotalRoomNightCount = fdTotalRoomNightCount;
	}

	public String getFdTotalRoomNightCountText() {
		return fdTotalRoomNightCountText;
	}
	public void setFdTotalRoomNightCountText(String fdTotalRoomNightCountText) {
		this.fdTotalRoomNightCountText = fdTotalRoomNightCountText;
	}

	private String fdTotalRoomNightCountText;
	/**
	 * 每间夜价格
	 */
	private String fdRoomNightPrice;
	public String getFdRoomNightPrice() {
		return fdRoomNightPrice;
	}
	public void setFdRoomNightPrice(String fdRoomNightPrice) {
		this.fdRoomNightPrice = fdRoomNightPrice;
	}

	public String getFdRoomNightPriceText() {
		return fdRoomNightPriceText;
	}
	public void setFdRoomNightPriceText(String fdRoomNightPriceText) {
		this.fdRoomNightPriceText = fdRoomNightPriceText;
	}

	private String fdRoomNightPriceText;
	/**
	 * 预核实字段
	 */
	private String fdPreVerifyFields;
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

	private String fdPreVerifyFieldsText;
	/**
	 * 关联字段映射
	 */
	private String docMainId;
	/**
	 * docMainId is the property that this class registers a FormConvertor_IDToModel entry for,
	 * with the target docMain; docMainName and docIndex get no entry here.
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

	private String docMainName;
	/**
	 * 索引
	 */
	private String docIndex;
	public String getDocIndex() {
		return docIndex;
	}
	public void setDocIndex(String docIndex) {
		this.docIndex = docIndex;
	}

	/**
	 * 导入的文件
	 */
	private FormFile file;

	/**
	 * The uploaded import file is held as a FormFile. reset does not null it, so its value lasts
	 * until the setter is called again.
	 */
	public FormFile getFile() {
		return file;
	}

	public void setFile(FormFile file) {
		this.file = file;
	}

	/**
	 * 导入类型
	 */
	private String fdImportType;

	/**
	 * The import type is a plain string with no Text partner, and reset does not clear it.
	 */
	public String getFdImportType() {
		return fdImportType;
	}

	public void setFdImportType(String fdImportType) {
		this.fdImportType = fdImportType;
	}

	/**
	 * Nulls all 41 rule, text and doc fields of this class, then calls the parent's reset. file
	 * and fdImportType are not in the list, so they keep their current values. A new field needs a
	 * line here if it must start empty on each use.
	 */
	@Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdRule = null;
		fdRuleText = null;
		fdProductType = null;
		fdProductTypeText = null;
		fdCheckInDateBegin = null;
		fdCheckInDateBeginText = null;
		fdCheckInDateNo = null;
		fdCheckInDateNoText = null;
		fdCheckOutDateBegin = null;
		fdCheckOutDateBeginText = null;
		fdCheckOutDateNo = null;
		fdCheckOutDateNoText = null;
		fdPassengerList = null;
		fdPassengerListText = null;
		fdCheckInCityCodes = null;
		fdCheckInCityCodesText = null;
		fdMaxPrice = null;
		fdMaxPriceText = null;
		fdMinPrice = null;
		fdMinPriceText = null;
		fdCurrency = null;
		fdCurrencyText = null;
		fdMaxStarRating = null;
		fdMaxStarRatingText = null;
		fdMinStarRating = null;
		fdMinStarRatingText = null;
		fdAveragePrice = null;
		fdAveragePriceText = null;
		fdRoomCount = null;
		fdRoomCountText = null;
		fdSkipFields = null;
		fdSkipFieldsText = null;
		fdTotalRoomNightCount = null;
		fdTotalRoomNightCountText = null;
		fdRoomNightPrice = null;
		fdRoomNightPriceText = null;
		fdPreVerifyFields = null;
		fdPreVerifyFieldsText = null;
		docMainId = null;
		docMainName = null;
		docIndex = null;
        super.reset(mapping, request);
    }

    /**
     * Returns the model class for this form; the property map from getToModelPropertyMap describes
     * how form properties reach it.
     */
    public Class<FsscCtripHotelMapping> getModelClass() {
		return FsscCtripHotelMapping.class;
	}

	@Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Only a first call, or concurrent first calls, see null and build a map; every later call
        // returns the cached object.
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            // The parent's entries are copied before the docMainId entry, so the finished map
            // holds both.
            map.putAll(super.getToModelPropertyMap());
            // The converter is given the target name docMain and the type FsscCtripFiledMapping,
            // the same pairing the flight form uses.
            map.put("docMainId", new FormConvertor_IDToModel(
                    "docMain", FsscCtripFiledMapping.class));
            // The reference is published only once the map is complete. If threads race, each may
            // build its own map, and the last assignment stays in the field.
            toModelPropertyMap = map;
        }

        // The same object is handed to every hotel form instance, so a change made to it through
        // any instance affects them all.
        return toModelPropertyMap;
    }


}
