/*
 * Model for one line of a budget adjustment, pairing a single amount with two full sets of budget
 * dimensions: a borrow side and a lend side. Each side names a cost center group, cost center,
 * budget item, project, inner order, WBS, person and department, with matching types, so the two
 * blocks of fields mirror each other one for one. docMain ties the line to its
 * FsscBudgetAdjustMain. getToFormPropertyMap flattens every reference into an id and a name for
 * FsscBudgetAdjustDetailForm.
 */
package com.selnotix.kmss.fssc.budget.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetItemCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseCostCenter;
import com.selnotix.kmss.fssc.base.model.FsscBaseInnerOrder;
import com.selnotix.kmss.fssc.base.model.FsscBaseProject;
import com.selnotix.kmss.fssc.base.model.FsscBaseWbs;
import com.selnotix.kmss.fssc.budget.forms.FsscBudgetAdjustDetailForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

/**
 * FsscBudgetAdjustDetail
 */
public class FsscBudgetAdjustDetail extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Back-reference to the adjustment document, whose fdDetailList holds these lines; setting
	 * this field does not add the line to that list, and adding to the list does not set this
	 * field.
	 */
	private FsscBudgetAdjustMain docMain;

	/**
	 * Free-text budget description; it has no entry of its own in getToFormPropertyMap.
	 */
	private String fdBudgetInfo;

	/**
	 * The only amount field, so one value serves both the borrow and the lend dimensions; as a
	 * Double it may be null, and nothing here checks its sign or range.
	 */
	private Double fdMoney;

	/**
	 * Borrow-side dimensions start here; group and cost center are both typed FsscBaseCostCenter,
	 * so only the property name separates them.
	 */
	private FsscBaseCostCenter fdBorrowCostCenterGroup;

	private FsscBaseCostCenter fdBorrowCostCenter;

	private FsscBaseBudgetItemCom fdBorrowBudgetItem;

	private FsscBaseProject fdBorrowProject;

	private FsscBaseInnerOrder fdBorrowInnerOrder;

	private FsscBaseWbs fdBorrowWbs;

	/**
	 * Person is a SysOrgPerson, while the department on the next field is a SysOrgElement; the
	 * lend side repeats the same split.
	 */
	private SysOrgPerson fdBorrowPerson;

	private SysOrgElement fdBorrowDept;

	/**
	 * Lend-side dimensions, field for field the same types as the borrow side above; a dimension
	 * added to one side also needs its twin field, accessors and map entries on the other.
	 */
	private FsscBaseCostCenter fdLendCostCenterGroup;

	private FsscBaseCostCenter fdLendCostCenter;

	private FsscBaseBudgetItemCom fdLendBudgetItem;

	private FsscBaseProject fdLendProject;

	private FsscBaseInnerOrder fdLendInnerOrder;

	private FsscBaseWbs fdLendWbs;

	private SysOrgPerson fdLendPerson;

	private SysOrgElement fdLendDept;

	public FsscBudgetAdjustMain getDocMain() {
		return docMain;
	}

	public void setDocMain(FsscBudgetAdjustMain docMain) {
		this.docMain = docMain;
	}

	public String getFdBudgetInfo() {
		return fdBudgetInfo;
	}

	public void setFdBudgetInfo(String fdBudgetInfo) {
		this.fdBudgetInfo = fdBudgetInfo;
	}

	public Double getFdMoney() {
		return fdMoney;
	}

	public void setFdMoney(Double fdMoney) {
		this.fdMoney = fdMoney;
	}

	public FsscBaseCostCenter getFdBorrowCostCenterGroup() {
		return fdBorrowCostCenterGroup;
	}

	public void setFdBorrowCostCenterGroup(FsscBaseCostCenter fdBorrowCostCenterGroup) {
		this.fdBorrowCostCenterGroup = fdBorrowCostCenterGroup;
	}

	public FsscBaseCostCenter getFdBorrowCostCenter() {
		return fdBorrowCostCenter;
	}

	public void setFdBorrowCostCenter(FsscBaseCostCenter fdBorrowCostCenter) {
		this.fdBorrowCostCenter = fdBorrowCostCenter;
	}

	public FsscBaseBudgetItemCom getFdBorrowBudgetItem() {
		return fdBorrowBudgetItem;
	}

	public void setFdBorrowBudgetItem(FsscBaseBudgetItemCom fdBorrowBudgetItem) {
		this.fdBorrowBudgetItem = fdBorrowBudgetItem;
	}

	public FsscBaseProject getFdBorrowProject() {
		return fdBorrowProject;
	}

	public void setFdBorrowProject(FsscBaseProject fdBorrowProject) {
		this.fdBorrowProject = fdBorrowProject;
	}

	public FsscBaseInnerOrder getFdBorrowInnerOrder() {
		return fdBorrowInnerOrder;
	}

	public void setFdBorrowInnerOrder(FsscBaseInnerOrder fdBorrowInnerOrder) {
		this.fdBorrowInnerOrder = fdBorrowInnerOrder;
	}

	public FsscBaseWbs getFdBorrowWbs() {
		return fdBorrowWbs;
	}

	public void setFdBorrowWbs(FsscBaseWbs fdBorrowWbs) {
		this.fdBorrowWbs = fdBorrowWbs;
	}

	public SysOrgPerson getFdBorrowPerson() {
		return fdBorrowPerson;
	}

	public void setFdBorrowPerson(SysOrgPerson fdBorrowPerson) {
		this.fdBorrowPerson = fdBorrowPerson;
	}

	public SysOrgElement getFdBorrowDept() {
		return fdBorrowDept;
	}

	public void setFdBorrowDept(SysOrgElement fdBorrowDept) {
		this.fdBorrowDept = fdBorrowDept;
	}

	public FsscBaseCostCenter getFdLendCostCenterGroup() {
		return fdLendCostCenterGroup;
	}

	public void setFdLendCostCenterGroup(FsscBaseCostCenter fdLendCostCenterGroup) {
		this.fdLendCostCenterGroup = fdLendCostCenterGroup;
	}

	public FsscBaseCostCenter getFdLendCostCenter() {
		return fdLendCostCenter;
	}

	public void setFdLendCostCenter(FsscBaseCostCenter fdLendCostCenter) {
		this.fdLendCostCenter = fdLendCostCenter;
	}

	public FsscBaseBudgetItemCom getFdLendBudgetItem() {
		return fdLendBudgetItem;
	}

	public void setFdLendBudgetItem(FsscBaseBudgetItemCom fdLendBudgetItem) {
		this.fdLendBudgetItem = fdLendBudgetItem;
	}

	public FsscBaseProject getFdLendProject() {
		return fdLendProject;
	}

	public void setFdLendProject(FsscBaseProject fdLendProject) {
		this.fdLendProject = fdLendProject;
	}

	public FsscBaseInnerOrder getFdLendInnerOrder() {
		return fdLendInnerOrder;
	}

	public void setFdLendInnerOrder(FsscBaseInnerOrder fdLendInnerOrder) {
		this.fdLendInnerOrder = fdLendInnerOrder;
	}

	public FsscBaseWbs getFdLendWbs() {
		return fdLendWbs;
	}

	public void setFdLendWbs(FsscBaseWbs fdLendWbs) {
		this.fdLendWbs = fdLendWbs;
	}

	public SysOrgPerson getFdLendPerson() {
		return fdLendPerson;
	}

	public void setFdLendPerson(SysOrgPerson fdLendPerson) {
		this.fdLendPerson = fdLendPerson;
	}

	public SysOrgElement getFdLendDept() {
		return fdLendDept;
	}

	public void setFdLendDept(SysOrgElement fdLendDept) {
		this.fdLendDept = fdLendDept;
	}

	@Override
	public Class<FsscBudgetAdjustDetailForm> getFormClass() {
		return FsscBudgetAdjustDetailForm.class;
	}

	/**
	 * Shared by every instance and left null until getToFormPropertyMap first fills it.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built only on the first call; later calls return the same map object.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Base-class entries go in before this model's own path-to-name pairs.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Each entry pairs a dotted model path with a form property name, so docMain.fdId goes
			// to docMainId and docMain.fdName to docMainName. The same Id/Name pattern covers all
			// seventeen references, giving thirty-four entries.
			toFormPropertyMap.put("docMain.fdId", "docMainId");
			toFormPropertyMap.put("docMain.fdName", "docMainName");
			toFormPropertyMap.put("fdBorrowCostCenterGroup.fdId", "fdBorrowCostCenterGroupId");
			toFormPropertyMap.put("fdBorrowCostCenterGroup.fdName", "fdBorrowCostCenterGroupName");
			toFormPropertyMap.put("fdBorrowCostCenter.fdId", "fdBorrowCostCenterId");
			toFormPropertyMap.put("fdBorrowCostCenter.fdName", "fdBorrowCostCenterName");
			toFormPropertyMap.put("fdBorrowBudgetItem.fdId", "fdBorrowBudgetItemId");
			toFormPropertyMap.put("fdBorrowBudgetItem.fdName", "fdBorrowBudgetItemName");
			toFormPropertyMap.put("fdBorrowProject.fdId", "fdBorrowProjectId");
			toFormPropertyMap.put("fdBorrowProject.fdName", "fdBorrowProjectName");
			toFormPropertyMap.put("fdBorrowInnerOrder.fdId", "fdBorrowInnerOrderId");
			toFormPropertyMap.put("fdBorrowInnerOrder.fdName", "fdBorrowInnerOrderName");
			toFormPropertyMap.put("fdBorrowWbs.fdId", "fdBorrowWbsId");
			toFormPropertyMap.put("fdBorrowWbs.fdName", "fdBorrowWbsName");
			toFormPropertyMap.put("fdBorrowPerson.fdId", "fdBorrowPersonId");
			toFormPropertyMap.put("fdBorrowPerson.fdName", "fdBorrowPersonName");
			toFormPropertyMap.put("fdBorrowDept.fdId", "fdBorrowDeptId");
			toFormPropertyMap.put("fdBorrowDept.fdName", "fdBorrowDeptName");
			// Lend-side entries mirror the borrow block above, with Borrow swapped for Lend in
			// both the path and the form name.
			toFormPropertyMap.put("fdLendCostCenterGroup.fdId", "fdLendCostCenterGroupId");
			toFormPropertyMap.put("fdLendCostCenterGroup.fdName", "fdLendCostCenterGroupName");
			toFormPropertyMap.put("fdLendCostCenter.fdId", "fdLendCostCenterId");
			toFormPropertyMap.put("fdLendCostCenter.fdName", "fdLendCostCenterName");
			toFormPropertyMap.put("fdLendBudgetItem.fdId", "fdLendBudgetItemId");
			toFormPropertyMap.put("fdLendBudgetItem.fdName", "fdLendBudgetItemName");
			toFormPropertyMap.put("fdLendProject.fdId", "fdLendProjectId");
			toFormPropertyMap.put("fdLendProject.fdName", "fdLendProjectName");
			toFormPropertyMap.put("fdLendInnerOrder.fdId", "fdLendInnerOrderId");
			toFormPropertyMap.put("fdLendInnerOrder.fdName", "fdLendInnerOrderName");
			toFormPropertyMap.put("fdLendWbs.fdId", "fdLendWbsId");
			toFormPropertyMap.put("fdLendWbs.fdName", "fdLendWbsName");
			toFormPropertyMap.put("fdLendPerson.fdId", "fdLendPersonId");
			toFormPropertyMap.put("fdLendPerson.fdName", "fdLendPersonName");
			toFormPropertyMap.put("fdLendDept.fdId", "fdLendDeptId");
			toFormPropertyMap.put("fdLendDept.fdName", "fdLendDeptName");
		}
		return toFormPropertyMap;
	}
}
