/*
 * Persistent budget header: company, budget scheme, company group, currency, year, description,
 * enable date, creator and creation time, and the list of FsscBudgetDetail lines under it. It
 * declares FsscBudgetMainForm as its form and a model-to-form map that flattens each reference
 * into Id and Name form fields and hands the detail list to a list converter named
 * fdDetailList_Form. That list name is the prefix FsscBudgetParseXmlUtil.getSchemeList puts on
 * every detail cell input, so submitted cells address items of that list.
 */
package com.selnotix.kmss.fssc.budget.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetScheme;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompanyGroup;
import com.selnotix.kmss.fssc.base.model.FsscBaseCurrency;
import com.selnotix.kmss.fssc.budget.forms.FsscBudgetMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * FsscBudgetMain
 */
public class FsscBudgetMain extends BaseModel {

	private static final long serialVersionUID = 1L;

	private FsscBaseCompany fdCompany;

	private FsscBaseBudgetScheme fdBudgetScheme;

	private FsscBaseCompanyGroup fdCompanyGroup;

	private FsscBaseCurrency fdCurrency;

	/**
	 * Starts as an empty ArrayList so a new header can be iterated or appended to without a null
	 * check; the setter replaces the list instance and can set it to null. Details added here keep
	 * their own docMain reference, which nothing in this class sets.
	 */
	private List<FsscBudgetDetail> fdDetailList = new ArrayList<FsscBudgetDetail>();

	/**
	 * Year is kept as text, not as a number or date.
	 */
	private String fdYear;

	private Date docCreateTime;

	private String fdDesc;

	private Date fdEnableDate;

	private SysOrgPerson docCreator;

	public FsscBaseCompany getFdCompany() {
		return fdCompany;
	}

	public void setFdCompany(FsscBaseCompany fdCompany) {
		this.fdCompany = fdCompany;
	}

	public FsscBaseBudgetScheme getFdBudgetScheme() {
		return fdBudgetScheme;
	}

	public void setFdBudgetScheme(FsscBaseBudgetScheme fdBudgetScheme) {
		this.fdBudgetScheme = fdBudgetScheme;
	}

	public FsscBaseCompanyGroup getFdCompanyGroup() {
		return fdCompanyGroup;
	}

	public void setFdCompanyGroup(FsscBaseCompanyGroup fdCompanyGroup) {
		this.fdCompanyGroup = fdCompanyGroup;
	}

	public FsscBaseCurrency getFdCurrency() {
		return fdCurrency;
	}

	public void setFdCurrency(FsscBaseCurrency fdCurrency) {
		this.fdCurrency = fdCurrency;
	}

	public List<FsscBudgetDetail> getFdDetailList() {
		return fdDetailList;
	}

	public void setFdDetailList(List<FsscBudgetDetail> fdDetailList) {
		this.fdDetailList = fdDetailList;
	}

	public String getFdYear() {
		return fdYear;
	}

	public void setFdYear(String fdYear) {
		this.fdYear = fdYear;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public Date getFdEnableDate() {
		return fdEnableDate;
	}

	public void setFdEnableDate(Date fdEnableDate) {
		this.fdEnableDate = fdEnableDate;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	@Override
	public Class<FsscBudgetMainForm> getFormClass() {
		return FsscBudgetMainForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on the first call and shared through the static field by every header instance.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdCompany.fdId", "fdCompanyId");
			toFormPropertyMap.put("fdCompany.fdName", "fdCompanyName");
			toFormPropertyMap.put("fdBudgetScheme.fdId", "fdBudgetSchemeId");
			toFormPropertyMap.put("fdBudgetScheme.fdName", "fdBudgetSchemeName");
			toFormPropertyMap.put("fdCompanyGroup.fdId", "fdCompanyGroupId");
			toFormPropertyMap.put("fdCompanyGroup.fdName", "fdCompanyGroupName");
			toFormPropertyMap.put("fdCurrency.fdId", "fdCurrencyId");
			toFormPropertyMap.put("fdCurrency.fdName", "fdCurrencyName");
			// Unlike the Id/Name pairs, the detail list goes to a list converter whose target
			// name, fdDetailList_Form, is the same list name used in the input names of the detail
			// table cells.
			toFormPropertyMap.put("fdDetailList", new ModelConvertor_ModelListToFormList("fdDetailList_Form"));
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
		}
		return toFormPropertyMap;
	}
}
