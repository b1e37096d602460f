/*
 * Holds the values of one FsscFeeMapp record as request strings and converts them to that model.
 * Every field except fdName belongs to a pair: a value field and a matching Id field, or
 * fdTemplateId with fdTemplateName for the template. Each field of a pair is set and read on its
 * own, and nothing links the two. reset nulls every field and then runs the parent reset.
 * getToModelPropertyMap builds a single static conversion map on first use, from the parent's
 * entries plus one rule that turns fdTemplateId into a FsscFeeTemplate on fdTemplate.
 */
package com.selnotix.kmss.fssc.fee.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.fee.model.FsscFeeMapp;
import com.selnotix.kmss.fssc.fee.model.FsscFeeTemplate;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 定额映射表 Form
 */
public class FsscFeeMappForm extends ExtendForm {

	/**
	 * Static and filled lazily, so every instance of this form shares one conversion map.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * fdTravelDays and fdTravelDaysId, like every pair below, are plain strings with independent
	 * setters; setting one never updates the other.
	 */
	private String fdTravelDays;
	private String fdTravelDaysId;

	// 核算组织
	private String fdCompanyId;
	private String fdCompany;
	// 成本中心
	private String fdCostCenterId;
	private String fdCostCenter;
	// 成本分摊组
	private String fdCostGroupId;
	private String fdCostGroup;
	// 费用支出项目
	private String fdExpenseItemId;
	private String fdExpenseItem;
	// 项目
	private String fdProjectId;
	private String fdProject;
	// 内部订单
	private String fdInnerOrderId;
	private String fdInnerOrder;
	// wbs
	private String fdWbsId;
	private String fdWbs;
	// 人员
	private String fdPersonId;
	private String fdPerson;

	/**
	 * fdMoney is held as the submitted string; this class does no numeric parsing or check on it.
	 */
	private String fdMoney;
	private String fdMoneyId;

	/**
	 * fdName is the only field in this class with no Id companion.
	 */
	private String fdName;
	// 部门
	private String fdDeptId;
	private String fdDept;
	// 模板ID
	private String fdTemplateId;
	// 模板名称
	private String fdTemplateName;
	// 城市
	private String fdArea;
	private String fdAreaId;

	private String fdLevel;
	private String fdLevelId;
	// 人数
	private String fdPersonNum;
	private String fdPersonNumId;

	private String fdVehicle;
	private String fdVehicleId;

	private String fdStandard;
	private String fdStandardId;

	// 币种
	private String fdCurrency;
	private String fdCurrencyId;

	private String fdTable;
	private String fdTableId;

	private String fdRule;
	private String fdRuleId;

	// 开始日期
	private String fdStartDate;
	/**
	 * Dates stay as unparsed strings in this form, and getToModelPropertyMap registers no date
	 * convertor for either date pair.
	 */
	private String fdStartDateId;
	// 结束日期
	private String fdEndDate;
	private String fdEndDateId;

	/**
	 * Sets all 45 fields of this class to null, then calls the parent reset last. None of the
	 * assignments depends on another, so their order does not matter. A field added later must
	 * also be cleared here, or its value survives when the form object is reused.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdTravelDays = null;
		this.fdTravelDaysId = null;
		this.fdLevelId = null;
		this.fdLevel = null;
		this.fdArea = null;
		this.fdAreaId = null;
		this.fdPersonNum = null;
		this.fdPersonNumId = null;
		this.fdVehicle = null;
		this.fdVehicleId = null;
		this.fdStandard = null;
		this.fdStandardId = null;
		this.fdStartDate = null;
		this.fdStartDateId = null;
		this.fdEndDate = null;
		this.fdEndDateId = null;
		this.fdCurrency = null;
		this.fdCurrencyId = null;
		this.fdTable = null;
		this.fdTableId = null;
		this.fdRule = null;
		this.fdRuleId = null;
		this.fdCompanyId = null;
		this.fdCostCenterId = null;
		this.fdCostGroupId = null;
		this.fdCompany = null;
		this.fdCostCenter = null;
		this.fdCostGroup = null;
		this.fdExpenseItem = null;
		this.fdProject = null;
		this.fdInnerOrder = null;
		this.fdWbs = null;
		this.fdPerson = null;
		this.fdMoney = null;
		this.fdName = null;
		this.fdDept = null;
		this.fdExpenseItemId = null;
		this.fdProjectId = null;
		this.fdInnerOrderId = null;
		this.fdWbsId = null;
		this.fdDeptId = null;
		this.fdPersonId = null;
		this.fdMoneyId = null;
		this.fdTemplateId = null;
		this.fdTemplateName = null;
		super.reset(mapping, request);
	}

	/**
	 * Ties the form to FsscFeeMapp as its model class.
	 */
	public Class<FsscFeeMapp> getModelClass() {
		return FsscFeeMapp.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built only while null; later calls skip this block and return the same object.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent rules are copied in first, and the template rule is then added on top of
			// them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			// fdTemplateId is the only property this method gives its own convertor. Its value
			// goes through FormConvertor_IDToModel into a FsscFeeTemplate on the model property
			// fdTemplate. The other Id fields, fdTemplateName and the plain value fields get no
			// entry in this method.
			toModelPropertyMap.put("fdTemplateId",
					new FormConvertor_IDToModel("fdTemplate",
							FsscFeeTemplate.class));

		}
		// Returns the shared map itself, so any change a caller makes reaches every instance.
		return toModelPropertyMap;
	}

	public String getFdTravelDays() {
		return fdTravelDays;
	}

	public void setFdTravelDays(String fdTravelDays) {
		this.fdTravelDays = fdTravelDays;
	}

	public String getFdTravelDaysId() {
		return fdTravelDaysId;
	}

	public void setFdTravelDaysId(String fdTravelDaysId) {
		this.fdTravelDaysId = fdTravelDaysId;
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

	public String getFdCostGroup() {
		return fdCostGroup;
	}

	public void setFdCostGroup(String fdCostGroup) {
		this.fdCostGroup = fdCostGroup;
	}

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

	public String getFdCostGroupId() {
		return fdCostGroupId;
	}

	public void setFdCostGroupId(String fdCostGroupId) {
		this.fdCostGroupId = fdCostGroupId;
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

	public String getFdWbs() {
		return fdWbs;
	}

	public void setFdWbs(String fdWbs) {
		this.fdWbs = fdWbs;
	}

	public String getFdPerson() {
		return fdPerson;
	}

	public void setFdPerson(String fdPerson) {
		this.fdPerson = fdPerson;
	}

	/**
	 * Returns the amount exactly as it was set; it is null after reset until a setter runs again.
	 */
	public String getFdMoney() {
		return fdMoney;
	}

	public void setFdMoney(String fdMoney) {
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

	public String getFdExpenseItemId() {
		return fdExpenseItemId;
	}

	public void setFdExpenseItemId(String fdExpenseItemId) {
		this.fdExpenseItemId = fdExpenseItemId;
	}

	public String getFdProjectId() {
		return fdProjectId;
	}

	public void setFdProjectId(String fdProjectId) {
		this.fdProjectId = fdProjectId;
	}

	public String getFdInnerOrderId() {
		return fdInnerOrderId;
	}

	public void setFdInnerOrderId(String fdInnerOrderId) {
		this.fdInnerOrderId = fdInnerOrderId;
	}

	public String getFdWbsId() {
		return fdWbsId;
	}

	public void setFdWbsId(String fdWbsId) {
		this.fdWbsId = fdWbsId;
	}

	public String getFdDeptId() {
		return fdDeptId;
	}

	public void setFdDeptId(String fdDeptId) {
		this.fdDeptId = fdDeptId;
	}

	public String getFdPersonId() {
		return fdPersonId;
	}

	public void setFdPersonId(String fdPersonId) {
		this.fdPersonId = fdPersonId;
	}

	public String getFdMoneyId() {
		return fdMoneyId;
	}

	public void setFdMoneyId(String fdMoneyId) {
		this.fdMoneyId = fdMoneyId;
	}

	/**
	 * This is the value the template convertor above reads; fdTemplateName has no convertor in
	 * this class.
	 */
	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	public String getFdTemplateName() {
		return fdTemplateName;
	}

	public void setFdTemplateName(String fdTemplateName) {
		this.fdTemplateName = fdTemplateName;
	}

	public String getFdTable() {
		return fdTable;
	}

	public void setFdTable(String fdTable) {
		this.fdTable = fdTable;
	}

	public String getFdTableId() {
		return fdTableId;
	}

	public void setFdTableId(String fdTableId) {
		this.fdTableId = fdTableId;
	}

	public String getFdRule() {
		return fdRule;
	}

	public void setFdRule(String fdRule) {
		this.fdRule = fdRule;
	}

	public String getFdRuleId() {
		return fdRuleId;
	}

	public void setFdRuleId(String fdRuleId) {
		this.fdRuleId = fdRuleId;
	}

	public String getFdCurrency() {
		return fdCurrency;
	}

	public void setFdCurrency(String fdCurrency) {
		this.fdCurrency = fdCurrency;
	}

	public String getFdCurrencyId() {
		return fdCurrencyId;
	}

	public void setFdCurrencyId(String fdCurrencyId) {
		this.fdCurrencyId = fdCurrencyId;
	}

	/**
	 * Returns the start date string exactly as it was set, with no formatting applied.
	 */
	public String getFdStartDate() {
		return fdStartDate;
	}

	public void setFdStartDate(String fdStartDate) {
		this.fdStartDate = fdStartDate;
	}

	public String getFdStartDateId() {
		return fdStartDateId;
	}

	public void setFdStartDateId(String fdStartDateId) {
		this.fdStartDateId = fdStartDateId;
	}

	public String getFdEndDate() {
		return fdEndDate;
	}

	public void setFdEndDate(String fdEndDate) {
		this.fdEndDate = fdEndDate;
	}

	public String getFdEndDateId() {
		return fdEndDateId;
	}

	public void setFdEndDateId(String fdEndDateId) {
		this.fdEndDateId = fdEndDateId;
	}

	public String getFdArea() {
		return fdArea;
	}

	public void setFdArea(String fdArea) {
		this.fdArea = fdArea;
	}

	public String getFdAreaId() {
		return fdAreaId;
	}

	public void setFdAreaId(String fdAreaId) {
		this.fdAreaId = fdAreaId;
	}

	public String getFdLevel() {
		return fdLevel;
	}

	public void setFdLevel(String fdLevel) {
		this.fdLevel = fdLevel;
	}

	public String getFdLevelId() {
		return fdLevelId;
	}

	public void setFdLevelId(String fdLevelId) {
		this.fdLevelId = fdLevelId;
	}

	public String getFdPersonNum() {
		return fdPersonNum;
	}

	public void setFdPersonNum(String fdPersonNum) {
		this.fdPersonNum = fdPersonNum;
	}

	public String getFdPersonNumId() {
		return fdPersonNumId;
	}

	public void setFdPersonNumId(String fdPersonNumId) {
		this.fdPersonNumId = fdPersonNumId;
	}

	public String getFdVehicle() {
		return fdVehicle;
	}

	public void setFdVehicle(String fdVehicle) {
		this.fdVehicle = fdVehicle;
	}

	public String getFdVehicleId() {
		return fdVehicleId;
	}

	public void setFdVehicleId(String fdVehicleId) {
		this.fdVehicleId = fdVehicleId;
	}

	public String getFdStandard() {
		return fdStandard;
	}

	public void setFdStandard(String fdStandard) {
		this.fdStandard = fdStandard;
	}

	public String getFdStandardId() {
		return fdStandardId;
	}

	/**
	 * Like every setter in this class, it stores the value as given, without trimming, validation
	 * or conversion.
	 */
	public void setFdStandardId(String fdStandardId) {
		this.fdStandardId = fdStandardId;
	}

}
