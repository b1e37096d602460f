/*
 * Model for one budget amount record: a year, a period type and period, an amount, and the
 * dimensions it is booked against. Every dimension reference except currency is paired with a
 * separate code string, and nothing in this class keeps a reference and its code in step. The
 * department has no entity reference at all and is held only as id, name and code strings.
 * getToFormPropertyMap flattens each of the thirteen references into an id and a name for
 * FsscBudgetDataForm.
 */
package com.selnotix.kmss.fssc.budget.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetItemCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetScheme;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompanyGroup;
import com.selnotix.kmss.fssc.base.model.FsscBaseCostCenter;
import com.selnotix.kmss.fssc.base.model.FsscBaseCurrency;
import com.selnotix.kmss.fssc.base.model.FsscBaseInnerOrder;
import com.selnotix.kmss.fssc.base.model.FsscBaseProject;
import com.selnotix.kmss.fssc.base.model.FsscBaseWbs;
import com.selnotix.kmss.fssc.budget.forms.FsscBudgetDataForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import java.util.Date;

/**
 * FsscBudgetData
 */
public class FsscBudgetData extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Year kept as a string; this class does no format check on it.
	 */
	private String fdYear;

	private FsscBaseCompany fdCompany;

	/**
	 * Company group has its own type, FsscBaseCompanyGroup, while the cost center group below
	 * reuses FsscBaseCostCenter.
	 */
	private FsscBaseCompanyGroup fdCompanyGroup;

	private FsscBaseCostCenter fdCostCenter;

	private FsscBaseBudgetItemCom fdBudgetItem;

	private FsscBaseProject fdProject;

	private FsscBaseInnerOrder fdInnerOrder;

	private FsscBaseWbs fdWbs;

	private SysOrgPerson fdPerson;

	private FsscBaseBudgetScheme fdBudgetScheme;

	/**
	 * Typed as FsscBaseCostCenter, the same class as fdCostCenter; only the property name
	 * separates group from center.
	 */
	private FsscBaseCostCenter fdCostCenterGroup;

	private FsscBaseCurrency fdCurrency;

	/**
	 * Owning FsscBudgetMain, the same parent that FsscBudgetDetailForm links through docMainId.
	 */
	private FsscBudgetMain docMain;

	private SysOrgPerson docCreator;

	/**
	 * Period type and period are separate strings; this class does not check that a period fits
	 * its type.
	 */
	private String fdPeriodType;

	private String fdPeriod;

	/**
	 * Amount as a Double, null when unset; no sign or range check happens here.
	 */
	private Double fdMoney;

	private String fdBudgetStatus;

	/**
	 * Rule, apply flag and elastic percent are all plain strings, and nothing in this class parses
	 * or validates them.
	 */
	private String fdRule;

	private String fdApply;

	private String fdElasticPercent;

	/**
	 * Code strings start here, one per dimension; setting a reference such as fdCompany leaves
	 * fdCompanyCode unchanged, so each pair is set separately.
	 */
	private String fdCompanyGroupCode;

	private String fdCompanyCode;

	private String fdCostCenterGroupCode;

	private String fdCostCenterCode;

	private String fdBudgetItemCode;

	private String fdProjectCode;

	private String fdInnerOrderCode;

	private String fdWbsCode;

	private String fdPersonCode;

	/**
	 * Department code pairs with the fdDeptId and fdDeptName strings below, not with an entity
	 * reference.
	 */
	private String fdDeptCode;

	private String fdBudgetSchemeCode;

	/**
	 * Boolean wrapper, so it can be null as well as true or false; code that unboxes it has to
	 * allow for null.
	 */
	private Boolean fdIsKnots;

	private String fdTransferAcount;

	/**
	 * Department id and name are plain strings, so getToFormPropertyMap, which maps only entity
	 * references, has no entry for them.
	 */
	private String fdDeptId;

	private String fdDeptName;

	private Date docCreateTime;

	public String getFdYear() {
		return fdYear;
	}

	public void setFdYear(String fdYear) {
		this.fdYear = fdYear;
	}

	public FsscBaseCompany getFdCompany() {
		return fdCompany;
	}

	public void setFdCompany(FsscBaseCompany fdCompany) {
		this.fdCompany = fdCompany;
	}

	public FsscBaseCompanyGroup getFdCompanyGroup() {
		return fdCompanyGroup;
	}

	public void setFdCompanyGroup(FsscBaseCompanyGroup fdCompanyGroup) {
		this.fdCompanyGroup = fdCompanyGroup;
	}

	public FsscBaseCostCenter getFdCostCenter() {
		return fdCostCenter;
	}

	public void setFdCostCenter(FsscBaseCostCenter fdCostCenter) {
		this.fdCostCenter = fdCostCenter;
	}

	public FsscBaseBudgetItemCom getFdBudgetItem() {
		return fdBudgetItem;
	}

	public void setFdBudgetItem(FsscBaseBudgetItemCom fdBudgetItem) {
		this.fdBudgetItem = fdBudgetItem;
	}

	public FsscBaseProject getFdProject() {
		return fdProject;
	}

	public void setFdProject(FsscBaseProject fdProject) {
		this.fdProject = fdProject;
	}

	public FsscBaseInnerOrder getFdInnerOrder() {
		return fdInnerOrder;
	}

	public void setFdInnerOrder(FsscBaseInnerOrder fdInnerOrder) {
		this.fdInnerOrder = fdInnerOrder;
	}

	public FsscBaseWbs getFdWbs() {
		return fdWbs;
	}

	public void setFdWbs(FsscBaseWbs fdWbs) {
		this.fdWbs = fdWbs;
	}

	public SysOrgPerson getFdPerson() {
		return fdPerson;
	}

	public void setFdPerson(SysOrgPerson fdPerson) {
		this.fdPerson = fdPerson;
	}

	public FsscBaseBudgetScheme getFdBudgetScheme() {
		return fdBudgetScheme;
	}

	public void setFdBudgetScheme(FsscBaseBudgetScheme fdBudgetScheme) {
		this.fdBudgetScheme = fdBudgetScheme;
	}

	public FsscBaseCostCenter getFdCostCenterGroup() {
		return fdCostCenterGroup;
	}

	public void setFdCostCenterGroup(FsscBaseCostCenter fdCostCenterGroup) {
		this.fdCostCenterGroup = fdCostCenterGroup;
	}

	public FsscBaseCurrency getFdCurrency() {
		return fdCurrency;
	}

	public void setFdCurrency(FsscBaseCurrency fdCurrency) {
		this.fdCurrency = fdCurrency;
	}

	public FsscBudgetMain getDocMain() {
		return docMain;
	}

	public void setDocMain(FsscBudgetMain docMain) {
		this.docMain = docMain;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public String getFdPeriodType() {
		return fdPeriodType;
	}

	public void setFdPeriodType(String fdPeriodType) {
		this.fdPeriodType = fdPeriodType;
	}

	public String getFdPeriod() {
		return fdPeriod;
	}

	public void setFdPeriod(String fdPeriod) {
		this.fdPeriod = fdPeriod;
	}

	public Double getFdMoney() {
		return fdMoney;
	}

	public void setFdMoney(Double fdMoney) {
		this.fdMoney = fdMoney;
	}

	public String getFdBudgetStatus() {
		return fdBudgetStatus;
	}

	public void setFdBudgetStatus(String fdBudgetStatus) {
		this.fdBudgetStatus = fdBudgetStatus;
	}

	public String getFdRule() {
		return fdRule;
	}

	public void setFdRule(String fdRule) {
		this.fdRule = fdRule;
	}

	public String getFdApply() {
		return fdApply;
	}

	public void setFdApply(String fdApply) {
		this.fdApply = fdApply;
	}

	public String getFdElasticPercent() {
		return fdElasticPercent;
	}

	public void setFdElasticPercent(String fdElasticPercent) {
		this.fdElasticPercent = fdElasticPercent;
	}

	public String getFdCompanyGroupCode() {
		return fdCompanyGroupCode;
	}

	public void setFdCompanyGroupCode(String fdCompanyGroupCode) {
		this.fdCompanyGroupCode = fdCompanyGroupCode;
	}

	public String getFdCompanyCode() {
		return fdCompanyCode;
	}

	public void setFdCompanyCode(String fdCompanyCode) {
		this.fdCompanyCode = fdCompanyCode;
	}

	public String getFdCostCenterGroupCode() {
		return fdCostCenterGroupCode;
	}

	public void setFdCostCenterGroupCode(String fdCostCenterGroupCode) {
		this.fdCostCenterGroupCode = fdCostCenterGroupCode;
	}

	public String getFdCostCenterCode() {
		return fdCostCenterCode;
	}

	public void setFdCostCenterCode(String fdCostCenterCode) {
		this.fdCostCenterCode = fdCostCenterCode;
	}

	public String getFdBudgetItemCode() {
		return fdBudgetItemCode;
	}

	public void setFdBudgetItemCode(String fdBudgetItemCode) {
		this.fdBudgetItemCode = fdBudgetItemCode;
	}

	public String getFdProjectCode() {
		return fdProjectCode;
	}

	public void setFdProjectCode(String fdProjectCode) {
		this.fdProjectCode = fdProjectCode;
	}

	public String getFdInnerOrderCode() {
		return fdInnerOrderCode;
	}

	public void setFdInnerOrderCode(String fdInnerOrderCode) {
		this.fdInnerOrderCode = fdInnerOrderCode;
	}

	public String getFdWbsCode() {
		return fdWbsCode;
	}

	public void setFdWbsCode(String fdWbsCode) {
		this.fdWbsCode = fdWbsCode;
	}

	public String getFdPersonCode() {
		return fdPersonCode;
	}

	public void setFdPersonCode(String fdPersonCode) {
		this.fdPersonCode = fdPersonCode;
	}

	public String getFdDeptCode() {
		return fdDeptCode;
	}

	public void setFdDeptCode(String fdDeptCode) {
		this.fdDeptCode = fdDeptCode;
	}

	public String getFdBudgetSchemeCode() {
		return fdBudgetSchemeCode;
	}

	public void setFdBudgetSchemeCode(String fdBudgetSchemeCode) {
		this.fdBudgetSchemeCode = fdBudgetSchemeCode;
	}

	public Boolean getFdIsKnots() {
		return fdIsKnots;
	}

	public void setFdIsKnots(Boolean fdIsKnots) {
		this.fdIsKnots = fdIsKnots;
	}

	public String getFdTransferAcount() {
		return fdTransferAcount;
	}

	public void setFdTransferAcount(String fdTransferAcount) {
		this.fdTransferAcount = fdTransferAcount;
	}

	public String getFdDeptId() {
		return fdDeptId;
	}

	public void setFdDeptId(String fdDeptId) {
		this.fdDeptId = fdDeptId;
	}

	public String getFdDeptName() {
		return fdDeptName;
	}

	public void setFdDeptName(String fdDeptName) {
		this.fdDeptName = fdDeptName;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	@Override
	public Class<FsscBudgetDataForm> getFormClass() {
		return FsscBudgetDataForm.class;
	}

	/**
	 * Shared by all instances and left null until getToFormPropertyMap first fills it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built only on the first call; later calls return the same map object.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Base-class entries go in before this model's own path-to-name pairs.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Each entry pairs a dotted model path with a form property, so fdCompany.fdId goes to
			// fdCompanyId. The same Id/Name pattern covers all thirteen references, giving
			// twenty-six entries.
			toFormPropertyMap.put("fdCompany.fdId", "fdCompanyId");
			toFormPropertyMap.put("fdCompany.fdName", "fdCompanyName");
			toFormPropertyMap.put("fdCompanyGroup.fdId", "fdCompanyGroupId");
			toFormPropertyMap.put("fdCompanyGroup.fdName", "fdCompanyGroupName");
			toFormPropertyMap.put("fdCostCenter.fdId", "fdCostCenterId");
			toFormPropertyMap.put("fdCostCenter.fdName", "fdCostCenterName");
			toFormPropertyMap.put("fdBudgetItem.fdId", "fdBudgetItemId");
			toFormPropertyMap.put("fdBudgetItem.fdName", "fdBudgetItemName");
			toFormPropertyMap.put("fdProject.fdId", "fdProjectId");
			toFormPropertyMap.put("fdProject.fdName", "fdProjectName");
			toFormPropertyMap.put("fdInnerOrder.fdId", "fdInnerOrderId");
			toFormPropertyMap.put("fdInnerOrder.fdName", "fdInnerOrderName");
			toFormPropertyMap.put("fdWbs.fdId", "fdWbsId");
			toFormPropertyMap.put("fdWbs.fdName", "fdWbsName");
			toFormPropertyMap.put("fdPerson.fdId", "fdPersonId");
			toFormPropertyMap.put("fdPerson.fdName", "fdPersonName");
			toFormPropertyMap.put("fdBudgetScheme.fdId", "fdBudgetSchemeId");
			toFormPropertyMap.put("fdBudgetScheme.fdName", "fdBudgetSchemeName");
			toFormPropertyMap.put("fdCostCenterGroup.fdId", "fdCostCenterGroupId");
			toFormPropertyMap.put("fdCostCenterGroup.fdName", "fdCostCenterGroupName");
			toFormPropertyMap.put("fdCurrency.fdId", "fdCurrencyId");
			toFormPropertyMap.put("fdCurrency.fdName", "fdCurrencyName");
			// The parent document and the creator follow the same Id/Name pattern as the
			// dimensions.
			toFormPropertyMap.put("docMain.fdId", "docMainId");
			toFormPropertyMap.put("docMain.fdName", "docMainName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
		}
		return toFormPropertyMap;
	}
}
