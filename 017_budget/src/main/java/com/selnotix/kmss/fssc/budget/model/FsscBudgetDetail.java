/*
 * Persistent budget detail line: a back-reference to its FsscBudgetMain, one reference per
 * dimension (cost center group, cost center, budget item, project, inner order, WBS, person,
 * department) and an amount. Besides plain accessors, it names FsscBudgetDetailForm as its form
 * and supplies the model-to-form map that flattens every reference into an Id field and a Name
 * field on that form. Those Id/Name field names follow the pattern FsscBudgetParseXmlUtil reads
 * back from a detail form when it renders a row's cells.
 */
package com.selnotix.kmss.fssc.budget.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetItemCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseCostCenter;
import com.selnotix.kmss.fssc.base.model.FsscBaseInnerOrder;
import com.selnotix.kmss.fssc.base.model.FsscBaseProject;
import com.selnotix.kmss.fssc.base.model.FsscBaseWbs;
import com.selnotix.kmss.fssc.budget.forms.FsscBudgetDetailForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

/**
 * 预算编制明细：按预算方案的维度及金额
 */
public class FsscBudgetDetail extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Owning header. FsscBudgetMain.setFdDetailList does not set this field, so a detail placed in
	 * a header's list needs docMain set on it as well.
	 */
	private FsscBudgetMain docMain;

	private FsscBaseCostCenter fdCostCenterGroup;

	private FsscBaseCostCenter fdCostCenter;

	private FsscBaseBudgetItemCom fdBudgetItem;

	private FsscBaseProject fdProject;

	private FsscBaseInnerOrder fdInnerOrder;

	private FsscBaseWbs fdWbs;

	private SysOrgPerson fdPerson;

	private SysOrgElement fdDept;

	/**
	 * Boxed Double, so a detail may carry no amount at all (null).
	 */
	private Double fdMoney;

	public FsscBudgetMain getDocMain() {
		return docMain;
	}

	public void setDocMain(FsscBudgetMain docMain) {
		this.docMain = docMain;
	}

	public FsscBaseCostCenter getFdCostCenterGroup() {
		return fdCostCenterGroup;
	}

	public void setFdCostCenterGroup(FsscBaseCostCenter fdCostCenterGroup) {
		this.fdCostCenterGroup = fdCostCenterGroup;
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

	public SysOrgElement getFdDept() {
		return fdDept;
	}

	public void setFdDept(SysOrgElement fdDept) {
		this.fdDept = fdDept;
	}

	public Double getFdMoney() {
		return fdMoney;
	}

	public void setFdMoney(Double fdMoney) {
		this.fdMoney = fdMoney;
	}

	@Override
	public Class<FsscBudgetDetailForm> getFormClass() {
		return FsscBudgetDetailForm.class;
	}

	/**
	 * Static, so every detail instance shares the one map built by getToFormPropertyMap.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on the first call only; later calls return the cached map without rebuilding.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Parent entries are copied first so base fields keep their mapping alongside the
			// reference paths added below.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Each key is a property path on this model and each value a form field name, e.g.
			// docMain.fdId goes to docMainId and docMain.fdName to docMainName; the same pattern
			// repeats for every reference.
			toFormPropertyMap.put("docMain.fdId", "docMainId");
			toFormPropertyMap.put("docMain.fdName", "docMainName");
			toFormPropertyMap.put("fdCostCenterGroup.fdId", "fdCostCenterGroupId");
			toFormPropertyMap.put("fdCostCenterGroup.fdName", "fdCostCenterGroupName");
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
			toFormPropertyMap.put("fdDept.fdId", "fdDeptId");
			toFormPropertyMap.put("fdDept.fdName", "fdDeptName");
		}
		return toFormPropertyMap;
	}
}
