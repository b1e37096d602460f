/*
 * Stores one mapping row of a fee template. For company, cost center, cost group, currency,
 * department, expense item, inner order, person, project, rule and WBS, it keeps an id string and
 * a second string side by side. It also keeps an amount, a start and end date, and several other
 * attribute strings. Every field is a plain value with a getter and setter, and nothing here
 * checks that an id agrees with its paired string or that the dates are in order. Only the
 * template is an object reference, and form conversion flattens it into id and name fields through
 * a shared map.
 */
package com.selnotix.kmss.fssc.fee.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.fee.forms.FsscFeeMappForm;
import java.util.Date;

/**
 * FsscFeeMapp
 */
public class FsscFeeMapp extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Ids are bare strings rather than entity references, so setting one loads nothing and checks
	 * nothing.
	 */
	private String fdCompanyId;

	private String fdCostCenterId;

	private String fdCurrencyId;

	private String fdDeptId;

	private String fdExpenseItemId;

	private String fdInnerOrderId;

	private String fdMoneyId;

	private String fdPersonId;

	private String fdProjectId;

	private String fdRuleId;

	/**
	 * The one entity reference in this class. The form map turns it into fdTemplateId and
	 * fdTemplateName.
	 */
	private FsscFeeTemplate fdTemplate;

	private String fdWbs;

	private String fdWbsId;

	/**
	 * Travel days is a String, not a number, so callers must parse it before doing arithmetic. A
	 * non-numeric value is stored unchanged.
	 */
	private String fdTravelDays;

	/**
	 * fdCompany pairs with fdCompanyId, but the setters of a pair are independent, so code that
	 * changes one must set the other itself.
	 */
	private String fdCompany;

	private String fdCostCenter;

	private String fdCostGroupId;

	private String fdCostGroup;

	private String fdExpenseItem;

	private String fdProject;

	private String fdInnerOrder;

	private String fdPerson;

	/**
	 * fdMoney is a nullable Double, while fdMoneyId is a separate string. Unboxing a null fdMoney
	 * throws NullPointerException.
	 */
	private Double fdMoney;

	private String fdName;

	private String fdDept;

	private String fdArea;

	private String fdLevel;

	/**
	 * Held as a String like travel days, so any count it carries is not validated here.
	 */
	private String fdPersonNum;

	private String fdVehicle;

	private String fdStandard;

	private String fdCurrency;

	private String fdTable;

	private String fdRule;

	/**
	 * Start and end are independent Date fields; setting one does not adjust or check the other.
	 */
	private Date fdStartDate;

	private Date fdEndDate;

	public String getFdCompanyId() {
		return fdCompanyId;
	}

	public void setFdCompanyId(String fdCompanyId) {
		this.fdCompanyId = fdCompanyId;
	}

	public String getFdCostCenterId() {
		return fdCostCenterId;
	}

	public void setFdCostCenterId(String fdCostCenterId) {
		this.fdCostCenterId = fdCostCenterId;
	}

	public String getFdCurrencyId() {
		return fdCurrencyId;
	}

	public void setFdCurrencyId(String fdCurrencyId) {
		this.fdCurrencyId = fdCurrencyId;
	}

	public String getFdDeptId() {
		return fdDeptId;
	}

	public void setFdDeptId(String fdDeptId) {
		this.fdDeptId = fdDeptId;
	}

	public String getFdExpenseItemId() {
		return fdExpenseItemId;
	}

	public void setFdExpenseItemId(String fdExpenseItemId) {
		this.fdExpenseItemId = fdExpenseItemId;
	}

	public String getFdInnerOrderId() {
		return fdInnerOrderId;
	}

	public void setFdInnerOrderId(String fdInnerOrderId) {
		this.fdInnerOrderId = fdInnerOrderId;
	}

	public String getFdMoneyId() {
		return fdMoneyId;
	}

	public void setFdMoneyId(String fdMoneyId) {
		this.fdMoneyId = fdMoneyId;
	}

	public String getFdPersonId() {
		return fdPersonId;
	}

	public void setFdPersonId(String fdPersonId) {
		this.fdPersonId = fdPersonId;
	}

	public String getFdProjectId() {
		return fdProjectId;
	}

	public void setFdProjectId(String fdProjectId) {
		this.fdProjectId = fdProjectId;
	}

	public String getFdRuleId() {
		return fdRuleId;
	}

	public void setFdRuleId(String fdRuleId) {
		this.fdRuleId = fdRuleId;
	}

	public FsscFeeTemplate getFdTemplate() {
		return fdTemplate;
	}

	public void setFdTemplate(FsscFeeTemplate fdTemplate) {
		this.fdTemplate = fdTemplate;
	}

	public String getFdWbs() {
		return fdWbs;
	}

	public void setFdWbs(String fdWbs) {
		this.fdWbs = fdWbs;
	}

	public String getFdWbsId() {
		return fdWbsId;
	}

	public void setFdWbsId(String fdWbsId) {
		this.fdWbsId = fdWbsId;
	}

	public String getFdTravelDays() {
		return fdTravelDays;
	}

	public void setFdTravelDays(String fdTravelDays) {
		this.fdTravelDays = fdTravelDays;
	}

	public String getFdCompany() {
		return fdCompany;
	}

	public void setFdCompany(String fdCompany) {
		this.fdCompany = fdCompany;
	}

	public String getFdCostCenter() {
		return fdCostCenter;
	}

	public void setFdCostCenter(String fdCostCenter) {
		this.fdCostCenter = fdCostCenter;
	}

	public String getFdCostGroupId() {
		return fdCostGroupId;
	}

	public void setFdCostGroupId(String fdCostGroupId) {
		this.fdCostGroupId = fdCostGroupId;
	}

	public String getFdCostGroup() {
		return fdCostGroup;
	}

	public void setFdCostGroup(String fdCostGroup) {
		this.fdCostGroup = fdCostGroup;
	}

	public String getFdExpenseItem() {
		return fdExpenseItem;
	}

	public void setFdExpenseItem(String fdExpenseItem) {
		this.fdExpenseItem = fdExpenseItem;
	}

	public String getFdProject() {
		return fdProject;
	}

	public void setFdProject(String fdProject) {
		this.fdProject = fdProject;
	}

	public String getFdInnerOrder() {
		return fdInnerOrder;
	}

	public void setFdInnerOrder(String fdInnerOrder) {
		this.fdInnerOrder = fdInnerOrder;
	}

	public String getFdPerson() {
		return fdPerson;
	}

	public void setFdPerson(String fdPerson) {
		this.fdPerson = fdPerson;
	}

	public Double getFdMoney() {
		return fdMoney;
	}

	public void setFdMoney(Double fdMoney) {
		this.fdMoney = fdMoney;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdDept() {
		return fdDept;
	}

	public void setFdDept(String fdDept) {
		this.fdDept = fdDept;
	}

	public String getFdArea() {
		return fdArea;
	}

	public void setFdArea(String fdArea) {
		this.fdArea = fdArea;
	}

	public String getFdLevel() {
		return fdLevel;
	}

	public void setFdLevel(String fdLevel) {
		this.fdLevel = fdLevel;
	}

	public String getFdPersonNum() {
		return fdPersonNum;
	}

	public void setFdPersonNum(String fdPersonNum) {
		this.fdPersonNum = fdPersonNum;
	}

	public String getFdVehicle() {
		return fdVehicle;
	}

	public void setFdVehicle(String fdVehicle) {
		this.fdVehicle = fdVehicle;
	}

	public String getFdStandard() {
		return fdStandard;
	}

	public void setFdStandard(String fdStandard) {
		this.fdStandard = fdStandard;
	}

	public String getFdCurrency() {
		return fdCurrency;
	}

	public void setFdCurrency(String fdCurrency) {
		this.fdCurrency = fdCurrency;
	}

	public String getFdTable() {
		return fdTable;
	}

	public void setFdTable(String fdTable) {
		this.fdTable = fdTable;
	}

	public String getFdRule() {
		return fdRule;
	}

	public void setFdRule(String fdRule) {
		this.fdRule = fdRule;
	}

	public Date getFdStartDate() {
		return fdStartDate;
	}

	public void setFdStartDate(Date fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	public Date getFdEndDate() {
		return fdEndDate;
	}

	public void setFdEndDate(Date fdEndDate) {
		this.fdEndDate = fdEndDate;
	}

	@Override
	public Class<FsscFeeMappForm> getFormClass() {
		return FsscFeeMappForm.class;
	}

	/**
	 * Static, so all instances share one map, built on the first getToFormPropertyMap call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Null only before the first call; after that, the same map is returned.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Parent entries are copied first, and only the two template paths are added on top.
			// For example, fdTemplate.fdName maps to the form's fdTemplateName.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdTemplate.fdId", "fdTemplateId");
			toFormPropertyMap.put("fdTemplate.fdName", "fdTemplateName");
		}
		return toFormPropertyMap;
	}
}
