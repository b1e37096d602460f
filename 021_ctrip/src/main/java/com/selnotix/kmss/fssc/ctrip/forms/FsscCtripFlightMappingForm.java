/*
 * Holds the string values of one flight rule mapping, plus an index and the id and name of a
 * linked FsscCtripFiledMapping record. Each value field has its own ...Text string. reset clears
 * every instance field and then calls the parent's reset, so a reused instance carries no earlier
 * values. getModelClass ties the form to FsscCtripFlightMapping. getToModelPropertyMap supplies
 * one property map that all instances share: it is built once from the parent's entries, plus a
 * converter entry for docMainId.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripFiledMapping;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripFlightMapping;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 携程规则映射表单
 */

@SuppressWarnings("serial")
public class FsscCtripFlightMappingForm extends ExtendForm {

	/**
	 * Shared by every instance of this form and built on the first call to getToModelPropertyMap.
	 * It is volatile, so a thread that reads a non-null reference also sees every entry that was
	 * put into the map before it was assigned.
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
	 * Each value field in this form has a ...Text partner with its own getter and setter. The two
	 * are stored separately, and setting one never changes the other.
	 */
	public String getFdRuleText() {
		return fdRuleText;
	}
	public void setFdRuleText(String fdRuleText) {
		this.fdRuleText = fdRuleText;
	}

	private String fdRuleText;

	/**
	 * 单日标准
	 */
	private String fdSingleDayStandard;
	public String getFdSingleDayStandard() {
		return fdSingleDayStandard;
	}
	public void setFdSingleDayStandard(String fdSingleDayStandard) {
		this.fdSingleDayStandard = fdSingleDayStandard;
	}

	public String getFdSingleDayStandardText() {
		return fdSingleDayStandardText;
	}
	public void setFdSingleDayStandardText(String fdSingleDayStandardText) {
		this.fdSingleDayStandardText = fdSingleDayStandardText;
	}

	private String fdSingleDayStandardText;
	/**
	 * 航线
	 */
	private String fdAirLine;
	public String getFdAirLine() {
		return fdAirLine;
	}
	public void setFdAirLine(String fdAirLine) {
		this.fdAirLine = fdAirLine;
	}

	public String getFdAirLineText() {
		return fdAirLineText;
	}
	public void setFdAirLineText(String fdAirLineText) {
		this.fdAirLineText = fdAirLineText;
	}

	private String fdAirLineText;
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
	 * 航程
	 */
	private String fdFlightWay;
	public String getFdFlightWay() {
		return fdFlightWay;
	}
	public void setFdFlightWay(String fdFlightWay) {
		this.fdFlightWay = fdFlightWay;
	}

	public String getFdFlightWayText() {
		return fdFlightWayText;
	}
	public void setFdFlightWayText(String fdFlightWayText) {
		this.fdFlightWayText = fdFlightWayText;
	}

	private String fdFlightWayText;
	/**
	 * 起飞起始日期
	 */
	private String fdDepartDateBegin;
	/**
	 * Like every value in this form, the departure start date is kept as a raw string; nothing
	 * here parses it or checks its range.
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

	private String fdDepartDateBeginText;
	/**
	 * 返程阈值
	 */
	private String fdReturnDateNo;
	public String getFdReturnDateNo() {
		return fdReturnDateNo;
	}
	public void setFdReturnDateNo(String fdReturnDateNo) {
		this.fdReturnDateNo = fdReturnDateNo;
	}

	/**
	 * These accessors belong to fdDepartDateNoText, even though they sit beside fdReturnDateNo;
	 * the field fdDepartDateNo itself is declared further down.
	 */
	public String getFdDepartDateNoText() {
		return fdDepartDateNoText;
	}
	public void setFdDepartDateNoText(String fdDepartDateNoText) {
		this.fdDepartDateNoText = fdDepartDateNoText;
	}

	private String fdDepartDateNoText;
	/**
	 * 全价折扣
	 */
	private String fdDiscount;
	public String getFdDiscount() {
		return fdDiscount;
	}
	public void setFdDiscount(String fdDiscount) {
		this.fdDiscount = fdDiscount;
	}

	public String getFdDiscountText() {
		return fdDiscountText;
	}
	public void setFdDiscountText(String fdDiscountText) {
		this.fdDiscountText = fdDiscountText;
	}

	private String fdDiscountText;
	/**
	 * 出发城市代码
	 */
	private String fdDepartCityCodes;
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

	private String fdDepartCityCodesText;
	/**
	 * 到达城市代码
	 */
	private String fdArrivalCityCodes;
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

	private String fdArrivalCityCodesText;
	/**
	 * 乘机人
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
	 * 机票票面价
	 */
	private String fdPrice;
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

	private String fdPriceText;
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
	 * 返程起始日期
	 */
	private String fdReturnDateBegin;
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

	private String fdReturnDateBeginText;
	/**
	 * 起飞天数阈值
	 */
	private String fdDepartDateNo;
	public String getFdDepartDateNo() {
		return fdDepartDateNo;
	}
	public void setFdDepartDateNo(String fdDepartDateNo) {
		this.fdDepartDateNo = fdDepartDateNo;
	}

	/**
	 * These accessors are for fdReturnDateNoText and are placed beside fdDepartDateNo; the
	 * matching value field fdReturnDateNo is declared higher up.
	 */
	public String getFdReturnDateNoText() {
		return fdReturnDateNoText;
	}
	public void setFdReturnDateNoText(String fdReturnDateNoText) {
		this.fdReturnDateNoText = fdReturnDateNoText;
	}

	private String fdReturnDateNoText;
	/**
	 * 舱位等级
	 */
	private String fdSeatClass;
	public String getFdSeatClass() {
		return fdSeatClass;
	}
	public void setFdSeatClass(String fdSeatClass) {
		this.fdSeatClass = fdSeatClass;
	}

	public String getFdSeatClassText() {
		return fdSeatClassText;
	}
	public void setFdSeatClassText(String fdSeatClassText) {
		this.fdSeatClassText = fdSeatClassText;
	}

	private String fdSeatClassText;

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
     * 关联字段映射
     */
	private String docMainId;

	/**
	 * docMainId is the one property that this class registers in the property map, through
	 * FormConvertor_IDToModel with the target name docMain; docMainName gets no entry here.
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
	  * Sets all 35 instance fields of this class to null, then lets the parent clear its own
	  * state. The static property map is left alone, so it lasts across requests. A new field
	  * added to this class needs a line here, or it keeps the value from the previous use.
	  */
	 @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdRule = null;
		fdRuleText = null;
		fdSingleDayStandard = null;
		fdSingleDayStandardText = null;
		fdAirLine = null;
		fdAirLineText = null;
		fdCurrency = null;
		fdCurrencyText = null;
		fdFlightWay = null;
		fdFlightWayText = null;
		fdDepartDateBegin = null;
		fdDepartDateBeginText = null;
		fdDepartDateNo = null;
		fdDepartDateNoText = null;
		fdDiscount = null;
		fdDiscountText = null;
		fdDepartCityCodes = null;
		fdDepartCityCodesText = null;
		fdArrivalCityCodes = null;
		fdArrivalCityCodesText = null;
		fdPassengerList = null;
		fdPassengerListText = null;
		fdPrice = null;
		fdPriceText = null;
		fdProductType = null;
		fdProductTypeText = null;
		fdReturnDateBegin = null;
		fdReturnDateBeginText = null;
		fdReturnDateNo = null;
		fdReturnDateNoText = null;
		fdSeatClass = null;
		fdSeatClassText = null;
		docIndex = null;
		docMainId = null;
		docMainName = null;
        super.reset(mapping, request);
    }

    /**
     * Returns the model class paired with this form; getToModelPropertyMap describes how form
     * properties reach it.
     */
    public Class<FsscCtripFlightMapping> getModelClass() {
		return FsscCtripFlightMapping.class;
	}

	@Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Lazy check: only a first call, or concurrent first calls, find null and build a map;
        // later calls return the cached one.
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            // The parent's entries are copied in first, and the docMainId entry is added after
            // them.
            map.putAll(super.getToModelPropertyMap());
            // The converter is given the target name docMain and the type FsscCtripFiledMapping,
            // so the submitted id string is tied to a record of that type.
            map.put("docMainId", new FormConvertor_IDToModel(
                    "docMain", FsscCtripFiledMapping.class));
            // Assigned only after the map is fully filled, so no thread can obtain a partly built
            // map. Two threads that race here may each build one, and the later assignment is the
            // one kept.
            toModelPropertyMap = map;
        }

        // Every instance receives this same map object, so anything that changes it affects all
        // flight mapping forms.
        return toModelPropertyMap;
    }



}
