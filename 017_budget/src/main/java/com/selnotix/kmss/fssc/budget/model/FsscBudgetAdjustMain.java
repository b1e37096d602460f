/*
 * Model for a budget adjustment document: its number, status, description and tips, the category
 * it belongs to, the budget scheme, company and currency it applies to, and its list of
 * FsscBudgetAdjustDetail lines. getToFormPropertyMap flattens each single reference into an id and
 * a name. It hands the detail list to a list converter aimed at the form property
 * fdDetailList_Form.
 */
package com.selnotix.kmss.fssc.budget.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetScheme;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseCurrency;
import com.selnotix.kmss.fssc.budget.forms.FsscBudgetAdjustMainForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * FsscBudgetAdjustMain
 */
public class FsscBudgetAdjustMain extends BaseModel {

	private static final long serialVersionUID = 1L;

	private Date docCreateTime;

	private SysOrgPerson docCreator;

	/**
	 * Number and status are plain strings with no format or allowed-value check in this class, and
	 * neither has an entry of its own in the map below.
	 */
	private String docNumber;

	private String docStatus;

	/**
	 * Category of this adjustment, typed as FsscBudgetAdjustCategory; the form sees it as
	 * docTemplateId and docTemplateName.
	 */
	private FsscBudgetAdjustCategory docTemplate;

	private FsscBaseBudgetScheme fdBudgetScheme;

	private FsscBaseCompany fdCompany;

	private FsscBaseCurrency fdCurrency;

	private String fdDesc;

	/**
	 * Starts as an empty ArrayList, so the getter returns a list rather than null unless a setter
	 * passes null.
	 */
	private List<FsscBudgetAdjustDetail> fdDetailList = new ArrayList<FsscBudgetAdjustDetail>();

	private String fdTips;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public String getDocNumber() {
		return docNumber;
	}

	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public FsscBudgetAdjustCategory getDocTemplate() {
		return docTemplate;
	}

	public void setDocTemplate(FsscBudgetAdjustCategory docTemplate) {
		this.docTemplate = docTemplate;
	}

	public FsscBaseBudgetScheme getFdBudgetScheme() {
		return fdBudgetScheme;
	}

	public void setFdBudgetScheme(FsscBaseBudgetScheme fdBudgetScheme) {
		this.fdBudgetScheme = fdBudgetScheme;
	}

	public FsscBaseCompany getFdCompany() {
		return fdCompany;
	}

	public void setFdCompany(FsscBaseCompany fdCompany) {
		this.fdCompany = fdCompany;
	}

	public FsscBaseCurrency getFdCurrency() {
		return fdCurrency;
	}

	public void setFdCurrency(FsscBaseCurrency fdCurrency) {
		this.fdCurrency = fdCurrency;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public List<FsscBudgetAdjustDetail> getFdDetailList() {
		return fdDetailList;
	}

	/**
	 * Stores the given list itself rather than a copy, and does not set docMain on the lines it
	 * holds.
	 */
	public void setFdDetailList(List<FsscBudgetAdjustDetail> fdDetailList) {
		this.fdDetailList = fdDetailList;
	}

	public String getFdTips() {
		return fdTips;
	}

	public void setFdTips(String fdTips) {
		this.fdTips = fdTips;
	}

	@Override
	public Class<FsscBudgetAdjustMainForm> getFormClass() {
		return FsscBudgetAdjustMainForm.class;
	}

	/**
	 * Shared by all instances and built on first use by getToFormPropertyMap.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Base-class entries go in first, then the five references below each add an Id and a
			// Name pair.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docTemplate.fdId", "docTemplateId");
			toFormPropertyMap.put("docTemplate.fdName", "docTemplateName");
			toFormPropertyMap.put("fdBudgetScheme.fdId", "fdBudgetSchemeId");
			toFormPropertyMap.put("fdBudgetScheme.fdName", "fdBudgetSchemeName");
			toFormPropertyMap.put("fdCompany.fdId", "fdCompanyId");
			toFormPropertyMap.put("fdCompany.fdName", "fdCompanyName");
			toFormPropertyMap.put("fdCurrency.fdId", "fdCurrencyId");
			toFormPropertyMap.put("fdCurrency.fdName", "fdCurrencyName");
			// The detail list is not mapped by path like the single references; a list converter
			// that targets the form property fdDetailList_Form handles it instead.
			toFormPropertyMap.put("fdDetailList", new ModelConvertor_ModelListToFormList("fdDetailList_Form"));
		}
		return toFormPropertyMap;
	}
}
