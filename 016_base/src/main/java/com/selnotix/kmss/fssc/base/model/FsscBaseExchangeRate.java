/*
 * Holds one exchange rate entry for a company. Each entry has a source and a target currency, a
 * numeric rate with a separate text form, a type, a start date, a sort order, an availability
 * flag, and creator and editor audit fields. It names FsscBaseExchangeRateForm as its form class.
 * Once per class, it builds a property map that flattens linked records into id and name form
 * fields.
 */
package com.selnotix.kmss.fssc.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.forms.FsscBaseExchangeRateForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.Date;

/**
 * 汇率
 */
public class FsscBaseExchangeRate extends BaseModel {

	private static final long serialVersionUID = 1L;

	private FsscBaseCompany fdCompany;

	private FsscBaseCurrency fdSourceCurrency;

	private FsscBaseCurrency fdTargetCurrency;

	/**
	 * This field is stored independently of fdRateStr: setting one never updates the other, so
	 * code that changes the rate has to set both to keep them consistent.
	 */
	private Double fdRate;

	// 汇率文本（页面显示用）
	private String fdRateStr;

	private String fdType;

	/**
	 * This is a java.util.Date, which is mutable, and the getter returns the same object the
	 * setter received, so a caller that changes it changes this entry.
	 */
	private Date fdStartDate;

	private Integer fdOrder;

	private Boolean fdIsAvailable;

	private SysOrgPerson docCreator;

	private Date docCreateTime;

	private SysOrgPerson docAlteror;

	private Date docAlterTime;

	public FsscBaseCompany getFdCompany() {
		return fdCompany;
	}

	public void setFdCompany(FsscBaseCompany fdCompany) {
		this.fdCompany = fdCompany;
	}

	public FsscBaseCurrency getFdSourceCurrency() {
		return fdSourceCurrency;
	}

	public void setFdSourceCurrency(FsscBaseCurrency fdSourceCurrency) {
		this.fdSourceCurrency = fdSourceCurrency;
	}

	public FsscBaseCurrency getFdTargetCurrency() {
		return fdTargetCurrency;
	}

	public void setFdTargetCurrency(FsscBaseCurrency fdTargetCurrency) {
		this.fdTargetCurrency = fdTargetCurrency;
	}

	public Double getFdRate() {
		return fdRate;
	}

	public void setFdRate(Double fdRate) {
		this.fdRate = fdRate;
	}

	public String getFdRateStr() {
		return fdRateStr;
	}

	public void setFdRateStr(String fdRateStr) {
		this.fdRateStr = fdRateStr;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public Date getFdStartDate() {
		return fdStartDate;
	}

	public void setFdStartDate(Date fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	@Override
	public Class<FsscBaseExchangeRateForm> getFormClass() {
		return FsscBaseExchangeRateForm.class;
	}

	/**
	 * This field is static, so one map serves every instance, and it is built only on the first
	 * getToFormPropertyMap call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Superclass entries go in first. Then each linked record gets two entries, one for its id
		// and one for its name. For example, fdSourceCurrency.fdId maps to fdSourceCurrencyId and
		// fdSourceCurrency.fdName maps to fdSourceCurrencyName. This covers the company, both
		// currencies, the creator and the last editor.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCompany.fdId", "fdCompanyId");
			toFormPropertyMap.put("fdCompany.fdName", "fdCompanyName");
			toFormPropertyMap.put("fdSourceCurrency.fdId", "fdSourceCurrencyId");
			toFormPropertyMap.put("fdSourceCurrency.fdName", "fdSourceCurrencyName");
			toFormPropertyMap.put("fdTargetCurrency.fdId", "fdTargetCurrencyId");
			toFormPropertyMap.put("fdTargetCurrency.fdName", "fdTargetCurrencyName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docAlteror.fdId", "docAlterorId");
			toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
		}
		return toFormPropertyMap;
	}
}
