/*
 * Carries an exchange-rate record between the web layer and the FsscBaseExchangeRate model, with
 * every value held as a string. reset clears every field. getToModelPropertyMap builds the
 * conversion rules on top of the parent's, once per class because the map is static. Under those
 * rules the two timestamps are not converted and fdStartDate is handled as a date. The source and
 * target currency ids become FsscBaseCurrency references, and the company id becomes an
 * FsscBaseCompany. Each reference is an Id/Name pair of strings, and only the Id side is
 * registered.
 */
package com.selnotix.kmss.fssc.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseCurrency;
import com.selnotix.kmss.fssc.base.model.FsscBaseExchangeRate;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class FsscBaseExchangeRateForm extends ExtendForm {
	
	/**
	 * Names FsscBaseExchangeRate as the model that the map's converters fill.
	 */
	@Override
	public Class<FsscBaseExchangeRate> getModelClass() {
		return FsscBaseExchangeRate.class;
	}
	
	/**
	 * Static, so one map serves every instance; it stays null until the first
	 * getToModelPropertyMap call.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;

	/**
	 * 重置属性
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every instance field of this class is nulled here so a reused form carries no earlier
		// values; new fields need a line here as well.
		fdRate = null;
		fdRateStr = null;
		fdIsAvailable = null;
		docCreateTime = null;
		docAlterTime = null;
		fdOrder = null;
		fdStartDate = null;
		fdType = null;
		fdSourceCurrencyId = null;
		fdSourceCurrencyName = null;
		fdTargetCurrencyId = null;
		fdTargetCurrencyName = null;
		docCreatorId = null;
		docCreatorName = null;
		docAlterorId = null;
		docAlterorName = null;
		fdCompanyId = null;
		fdCompanyName = null;
		// Hands the same mapping and request to the parent so its reset runs after these fields
		// are cleared.
		super.reset(mapping, request);
	}

	/**
	 * Builds the map only while the static field is null, then returns that same shared object on
	 * every later call.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Copies the parent's entries first so inherited properties keep their rules.
			toModelPropertyMap.putAll(super
					.getToModelPropertyMap());
			// Marks the two timestamps no-convert, so the form's time strings are not carried onto
			// the model through this map.
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			// A FormConvertor_Common with date type, so fdStartDate is converted as a date value
			// rather than passed through as plain text.
			toModelPropertyMap.put("fdStartDate", new FormConvertor_Common(
					"fdStartDate").setDateTimeType("date"));

			// Source and target both resolve to FsscBaseCurrency but fill separate model
			// properties, fdSourceCurrency and fdTargetCurrency.
			toModelPropertyMap.put("fdSourceCurrencyId",
					new FormConvertor_IDToModel("fdSourceCurrency",
							FsscBaseCurrency.class));
			toModelPropertyMap.put("fdTargetCurrencyId",
					new FormConvertor_IDToModel("fdTargetCurrency",
							FsscBaseCurrency.class));
			// The company id fills the model's fdCompany with an FsscBaseCompany.
			toModelPropertyMap.put("fdCompanyId",
					new FormConvertor_IDToModel("fdCompany",
							FsscBaseCompany.class));
		}
		// None of the Name fields, nor fdRate, fdRateStr or fdOrder, has an entry added in this
		// method.
		return toModelPropertyMap;
	}

	/**
	 * fdRate 汇率
	 */
    private String fdRate;
    /**
     * Rate kept as text; it gets no convertor in this class.
     */
    public String getFdRate() {
        return this.fdRate;
    }

    public void setFdRate(String fdRate) {
        this.fdRate = fdRate;
    }
	/**
	 * fdRateStr 汇率字符串
	 */
    private String fdRateStr;
    /**
     * A second rate string beside fdRate, also without a convertor here.
     */
    public String getFdRateStr() {
        return this.fdRateStr;
    }

    public void setFdRateStr(String fdRateStr) {
        this.fdRateStr = fdRateStr;
    }
	/**
	 * fdIsAvailable 是否有效
	 */
    private String fdIsAvailable;
    public String getFdIsAvailable() {
        return this.fdIsAvailable;
    }

    public void setFdIsAvailable(String fdIsAvailable) {
        this.fdIsAvailable = fdIsAvailable;
    }
	/**
	 * docCreateTime 创建时间
	 */
    private String docCreateTime;
    public String getDocCreateTime() {
        return this.docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }
	/**
	 * docAlterTime 修改时间
	 */
    private String docAlterTime;
    public String getDocAlterTime() {
        return this.docAlterTime;
    }

    public void setDocAlterTime(String docAlterTime) {
        this.docAlterTime = docAlterTime;
    }
	/**
	 * fdOrder 排序号
	 */
    private String fdOrder;
    /**
     * Order number held as a string, with no convertor added here.
     */
    public String getFdOrder() {
        return this.fdOrder;
    }

    public void setFdOrder(String fdOrder) {
        this.fdOrder = fdOrder;
    }
	/**
	 * fdStartDate 生效日期
	 */
    private String fdStartDate;
    /**
     * Must suit the date convertor registered for it in getToModelPropertyMap.
     */
    public String getFdStartDate() {
        return this.fdStartDate;
    }

    public void setFdStartDate(String fdStartDate) {
        this.fdStartDate = fdStartDate;
    }
	/**
	 * fdType 类型
	 */
    private String fdType;
    public String getFdType() {
        return this.fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }
	
	/**
	 * fdSourceCurrencyId 原币种
	 */
    private String fdSourceCurrencyId;
    /**
     * Key of the entry that fills fdSourceCurrency; renaming it means changing that key.
     */
    public String getFdSourceCurrencyId() {
        return this.fdSourceCurrencyId;
    }

    public void setFdSourceCurrencyId(String fdSourceCurrencyId) {
        this.fdSourceCurrencyId = fdSourceCurrencyId;
    }
	
		/**
	 * fdSourceCurrencyName 原币种名字
	 */
    private String fdSourceCurrencyName;
    public String getFdSourceCurrencyName() {
        return this.fdSourceCurrencyName;
    }

    public void setFdSourceCurrencyName(String fdSourceCurrencyName) {
        this.fdSourceCurrencyName = fdSourceCurrencyName;
    }
	
	/**
	 * fdTargetCurrencyId 目标币种
	 */
    private String fdTargetCurrencyId;
    /**
     * Key of the entry that fills fdTargetCurrency.
     */
    public String getFdTargetCurrencyId() {
        return this.fdTargetCurrencyId;
    }

    public void setFdTargetCurrencyId(String fdTargetCurrencyId) {
        this.fdTargetCurrencyId = fdTargetCurrencyId;
    }
	
		/**
	 * fdTargetCurrencyName 目标币种名字
	 */
    private String fdTargetCurrencyName;
    /**
     * Paired with fdTargetCurrencyId but not converted in this class.
     */
    public String getFdTargetCurrencyName() {
        return this.fdTargetCurrencyName;
    }

    public void setFdTargetCurrencyName(String fdTargetCurrencyName) {
        this.fdTargetCurrencyName = fdTargetCurrencyName;
    }
	
	/**
	 * docCreatorId 创建人
	 */
    private String docCreatorId;
    public String getDocCreatorId() {
        return this.docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }
	
		/**
	 * docCreatorName 创建人名字
	 */
    private String docCreatorName;
    public String getDocCreatorName() {
        return this.docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }
	
	/**
	 * docAlterorId 最后修改人
	 */
    private String docAlterorId;
    public String getDocAlterorId() {
        return this.docAlterorId;
    }

    public void setDocAlterorId(String docAlterorId) {
        this.docAlterorId = docAlterorId;
    }
	
		/**
	 * docAlterorName 最后修改人名字
	 */
    private String docAlterorName;
    public String getDocAlterorName() {
        return this.docAlterorName;
    }

    public void setDocAlterorName(String docAlterorName) {
        this.docAlterorName = docAlterorName;
    }
	
	/**
	 * fdCompanyId 公司
	 */
    private String fdCompanyId;
    /**
     * Key of the entry that fills the model's fdCompany.
     */
    public String getFdCompanyId() {
        return this.fdCompanyId;
    }

    public void setFdCompanyId(String fdCompanyId) {
        this.fdCompanyId = fdCompanyId;
    }
	
		/**
	 * fdCompanyName 公司名字
	 */
    private String fdCompanyName;
    /**
     * Paired with fdCompanyId, with no convertor of its own in this class.
     */
    public String getFdCompanyName() {
        return this.fdCompanyName;
    }

    public void setFdCompanyName(String fdCompanyName) {
        this.fdCompanyName = fdCompanyName;
    }
	
}
