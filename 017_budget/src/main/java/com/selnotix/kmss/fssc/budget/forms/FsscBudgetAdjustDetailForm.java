/*
 * Holds one budget adjustment detail row as plain strings for a web form: an adjustment amount, a
 * budget info text, and two parallel sets of references, one borrow side and one lend side. Each
 * side has cost center group, cost center, budget item, project, inner order, WBS, person and
 * department. A link to the owning main document is kept as well. Every reference is a pair of an
 * Id string and a display Name string. reset clears all of them, getModelClass names the target
 * model, and getToModelPropertyMap tells the conversion layer how each Id string becomes a model
 * reference.
 */
package com.selnotix.kmss.fssc.budget.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetItemCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseCostCenter;
import com.selnotix.kmss.fssc.base.model.FsscBaseInnerOrder;
import com.selnotix.kmss.fssc.base.model.FsscBaseProject;
import com.selnotix.kmss.fssc.base.model.FsscBaseWbs;
import com.selnotix.kmss.fssc.budget.model.FsscBudgetAdjustDetail;
import com.selnotix.kmss.fssc.budget.model.FsscBudgetAdjustMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form bean on ExtendForm where every value, the amount included, stays a String until the
 * conversion layer maps it onto FsscBudgetAdjustDetail.
 */
public class FsscBudgetAdjustDetailForm extends ExtendForm {
	
	/**
	 * Fixed serial id, so serialized instances stay readable while the field layout is kept
	 * compatible.
	 */
	private static final long serialVersionUID = -6952466990098373404L;
	
	// 调整金额
	private String fdMoney;
	// 预算信息
	private String fdBudgetInfo;
	// 借方成本中心组
	private String fdBorrowCostCenterGroupId;
	/**
	 * Each Name field pairs with the Id above it; getToModelPropertyMap registers no converter for
	 * any Name field, so here it carries display text beside the Id.
	 */
	private String fdBorrowCostCenterGroupName;
	// 借方成本中心
	private String fdBorrowCostCenterId;
	private String fdBorrowCostCenterName;
	// 借方预算项目
	private String fdBorrowBudgetItemId;
	private String fdBorrowBudgetItemName;
	// 借方项目
	private String fdBorrowProjectId;
	private String fdBorrowProjectName;
	// 借方内部订单
	private String fdBorrowInnerOrderId;
	private String fdBorrowInnerOrderName;
	// 借方WBS
	private String fdBorrowWbsId;
	private String fdBorrowWbsName;
	// 借方人员
	private String fdBorrowPersonId;
	/**
	 * Person and department names follow the same Id/Name pairing as the other borrow-side
	 * references.
	 */
	private String fdBorrowPersonName;
	// 借方部门
	private String fdBorrowDeptId;
	private String fdBorrowDeptName;
	// 贷方成本中心组
	private String fdLendCostCenterGroupId;
	/**
	 * Lend-side fields mirror the borrow side one for one, with the same model classes in the
	 * property map.
	 */
	private String fdLendCostCenterGroupName;
	// 贷方成本中心
	private String fdLendCostCenterId;
	private String fdLendCostCenterName;
	// 贷方预算项目
	private String fdLendBudgetItemId;
	private String fdLendBudgetItemName;
	// 贷方项目
	private String fdLendProjectId;
	private String fdLendProjectName;
	// 贷方内部订单
	private String fdLendInnerOrderId;
	private String fdLendInnerOrderName;
	// 贷方WBS
	private String fdLendWbsId;
	private String fdLendWbsName;
	// 贷方人员
	private String fdLendPersonId;
	private String fdLendPersonName;
	// 贷方部门
	private String fdLendDeptId;
	private String fdLendDeptName;
	// 文档主表
	private String docMainId;
	/**
	 * Display name for the main document whose id is in docMainId.
	 */
	private String docMainName;

	/**
	 * Sets every field of this form to null, then lets the base class clear its own state. If a
	 * form instance is reused, a field left out of the next request then reads as null rather than
	 * keeping an old value. A new field added to this class needs a matching line here.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdMoney = null;
		fdBudgetInfo = null;
		fdBorrowCostCenterGroupId = null;
		fdBorrowCostCenterGroupName = null;
		fdBorrowCostCenterId = null;
		fdBorrowCostCenterName = null;
		fdBorrowBudgetItemId = null;
		fdBorrowBudgetItemName = null;
		fdBorrowProjectId = null;
		fdBorrowProjectName = null;
		fdBorrowInnerOrderId = null;
		fdBorrowInnerOrderName = null;
		fdBorrowWbsId = null;
		fdBorrowWbsName = null;
		fdBorrowPersonId = null;
		fdBorrowPersonName = null;
		fdBorrowDeptId = null;
		fdBorrowDeptName = null;
		fdLendCostCenterGroupId = null;
		fdLendCostCenterGroupName = null;
		fdLendCostCenterId = null;
		fdLendCostCenterName = null;
		fdLendBudgetItemId = null;
		fdLendBudgetItemName = null;
		fdLendProjectId = null;
		fdLendProjectName = null;
		fdLendInnerOrderId = null;
		fdLendInnerOrderName = null;
		fdLendWbsId = null;
		fdLendWbsName = null;
		fdLendPersonId = null;
		fdLendPersonName = null;
		fdLendDeptId = null;
		fdLendDeptName = null;
		docMainId = null;
		docMainName = null;
		// Runs after the local fields are cleared, so the base-class reset also takes effect on
		// every call.
		super.reset(mapping, request);
	}
	
	/**
	 * Model type that the filled form is converted into; the property map below targets properties
	 * of this class.
	 */
	public Class<FsscBudgetAdjustDetail> getModelClass() {
		return FsscBudgetAdjustDetail.class;
	}

	/**
	 * Shared by all instances of this form and built on first use by getToModelPropertyMap, then
	 * reused for every later call.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;
	/**
	 * Builds the Id-to-model conversion map once and returns the cached instance afterwards.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The null check and the whole build run under the class lock. Without it, two threads
		// could both see null and build the map twice, or one could read a map still being filled.
		// Every call takes this lock, including those after the map exists.
		synchronized (FsscBudgetAdjustDetailForm.class) {
		if(toModelPropertyMap ==null){
			toModelPropertyMap = new FormToModelPropertyMap();
			// Inherited entries are copied in first and the Id entries for this form are added
			// after them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Each entry keys a form Id field to a converter naming the model property and its
			// class. For example, fdBorrowCostCenterId loads an FsscBaseCostCenter and sets it as
			// fdBorrowCostCenter.
			toModelPropertyMap.put("fdBorrowCostCenterGroupId", 
					new FormConvertor_IDToModel("fdBorrowCostCenterGroup", FsscBaseCostCenter.class));
			// The cost center and the cost center group above both resolve to FsscBaseCostCenter,
			// so a group is referenced as a cost center record.
			toModelPropertyMap.put("fdBorrowCostCenterId", 
					new FormConvertor_IDToModel("fdBorrowCostCenter", FsscBaseCostCenter.class));
			toModelPropertyMap.put("fdBorrowBudgetItemId", 
					new FormConvertor_IDToModel("fdBorrowBudgetItem", FsscBaseBudgetItemCom.class));
			toModelPropertyMap.put("fdBorrowProjectId", 
					new FormConvertor_IDToModel("fdBorrowProject", FsscBaseProject.class));
			toModelPropertyMap.put("fdBorrowInnerOrderId", 
					new FormConvertor_IDToModel("fdBorrowInnerOrder", FsscBaseInnerOrder.class));
			toModelPropertyMap.put("fdBorrowWbsId", 
					new FormConvertor_IDToModel("fdBorrowWbs", FsscBaseWbs.class));
			// Person resolves to SysOrgPerson, while the department on the next entry resolves to
			// the broader SysOrgElement type.
			toModelPropertyMap.put("fdBorrowPersonId", 
					new FormConvertor_IDToModel("fdBorrowPerson", SysOrgPerson.class));
			toModelPropertyMap.put("fdBorrowDeptId", 
					new FormConvertor_IDToModel("fdBorrowDept", SysOrgElement.class));
			// Lend-side entries repeat the borrow-side pattern with the same classes under fdLend
			// property names.
			toModelPropertyMap.put("fdLendCostCenterGroupId", 
					new FormConvertor_IDToModel("fdLendCostCenterGroup", FsscBaseCostCenter.class));
			toModelPropertyMap.put("fdLendCostCenterId", 
					new FormConvertor_IDToModel("fdLendCostCenter", FsscBaseCostCenter.class));
			toModelPropertyMap.put("fdLendBudgetItemId", 
					new FormConvertor_IDToModel("fdLendBudgetItem", FsscBaseBudgetItemCom.class));
			toModelPropertyMap.put("fdLendProjectId", 
					new FormConvertor_IDToModel("fdLendProject", FsscBaseProject.class));
			toModelPropertyMap.put("fdLendInnerOrderId", 
					new FormConvertor_IDToModel("fdLendInnerOrder", FsscBaseInnerOrder.class));
			toModelPropertyMap.put("fdLendWbsId", 
					new FormConvertor_IDToModel("fdLendWbs", FsscBaseWbs.class));
			toModelPropertyMap.put("fdLendPersonId", 
					new FormConvertor_IDToModel("fdLendPerson", SysOrgPerson.class));
			toModelPropertyMap.put("fdLendDeptId", 
					new FormConvertor_IDToModel("fdLendDept", SysOrgElement.class));
			// Links this detail row to its parent FsscBudgetAdjustMain through the docMain
			// property.
			toModelPropertyMap.put("docMainId", 
					new FormConvertor_IDToModel("docMain", FsscBudgetAdjustMain.class));
		}
		}
		// Returns the same shared instance to every caller, so a change made to it by one caller
		// would show up for all forms of this type.
		return toModelPropertyMap;
	}
	
	/**
	 * The amount is returned as the raw string that was set; nothing here parses or checks it as a
	 * number.
	 */
	public String getFdMoney() {
		return fdMoney;
	}
	
	public void setFdMoney(String fdMoney) {
		this.fdMoney = fdMoney;
	}
	
	public String getFdBudgetInfo() {
		return fdBudgetInfo;
	}
	
	/**
	 * Stored as given, with no trimming or validation.
	 */
	public void setFdBudgetInfo(String fdBudgetInfo) {
		this.fdBudgetInfo = fdBudgetInfo;
	}
	
	/**
	 * Borrow-side accessors store and return the Id and Name strings unchanged; the Id value is
	 * the one the converter for the matching key reads.
	 */
	public String getFdBorrowCostCenterGroupId() {
		return fdBorrowCostCenterGroupId;
	}

	public void setFdBorrowCostCenterGroupId(String fdBorrowCostCenterGroupId) {
		this.fdBorrowCostCenterGroupId = fdBorrowCostCenterGroupId;
	}

	public String getFdBorrowCostCenterGroupName() {
		return fdBorrowCostCenterGroupName;
	}

	public void setFdBorrowCostCenterGroupName(
			String fdBorrowCostCenterGroupName) {
		this.fdBorrowCostCenterGroupName = fdBorrowCostCenterGroupName;
	}

	public String getFdBorrowCostCenterId() {
		return fdBorrowCostCenterId;
	}



	public void setFdBorrowCostCenterId(String fdBorrowCostCenterId) {
		this.fdBorrowCostCenterId = fdBorrowCostCenterId;
	}



	public String getFdBorrowCostCenterName() {
		return fdBorrowCostCenterName;
	}



	public void setFdBorrowCostCenterName(String fdBorrowCostCenterName) {
		this.fdBorrowCostCenterName = fdBorrowCostCenterName;
	}



	public String getFdBorrowBudgetItemId() {
		return fdBorrowBudgetItemId;
	}



	public void setFdBorrowBudgetItemId(String fdBorrowBudgetItemId) {
		this.fdBorrowBudgetItemId = fdBorrowBudgetItemId;
	}



	public String getFdBorrowBudgetItemName() {
		return fdBorrowBudgetItemName;
	}



	public void setFdBorrowBudgetItemName(String fdBorrowBudgetItemName) {
		this.fdBorrowBudgetItemName = fdBorrowBudgetItemName;
	}



	public String getFdBorrowProjectId() {
		return fdBorrowProjectId;
	}



	public void setFdBorrowProjectId(String fdBorrowProjectId) {
		this.fdBorrowProjectId = fdBorrowProjectId;
	}



	public String getFdBorrowProjectName() {
		return fdBorrowProjectName;
	}



	public void setFdBorrowProjectName(String fdBorrowProjectName) {
		this.fdBorrowProjectName = fdBorrowProjectName;
	}



	public String getFdBorrowInnerOrderId() {
		return fdBorrowInnerOrderId;
	}



	public void setFdBorrowInnerOrderId(String fdBorrowInnerOrderId) {
		this.fdBorrowInnerOrderId = fdBorrowInnerOrderId;
	}



	public String getFdBorrowInnerOrderName() {
		return fdBorrowInnerOrderName;
	}



	public void setFdBorrowInnerOrderName(String fdBorrowInnerOrderName) {
		this.fdBorrowInnerOrderName = fdBorrowInnerOrderName;
	}



	public String getFdBorrowWbsId() {
		return fdBorrowWbsId;
	}



	public void setFdBorrowWbsId(String fdBorrowWbsId) {
		this.fdBorrowWbsId = fdBorrowWbsId;
	}



	public String getFdBorrowWbsName() {
		return fdBorrowWbsName;
	}



	public void setFdBorrowWbsName(String fdBorrowWbsName) {
		this.fdBorrowWbsName = fdBorrowWbsName;
	}



	public String getFdBorrowPersonId() {
		return fdBorrowPersonId;
	}



	public void setFdBorrowPersonId(String fdBorrowPersonId) {
		this.fdBorrowPersonId = fdBorrowPersonId;
	}



	/**
	 * Setter and getter for the person name are only in swapped order; they behave like the other
	 * pairs.
	 */
	public void setFdBorrowPersonName(String fdBorrowPersonName) {
		this.fdBorrowPersonName = fdBorrowPersonName;
	}



	public String getFdBorrowPersonName() {
		return fdBorrowPersonName;
	}



	public String getFdBorrowDeptId() {
		return fdBorrowDeptId;
	}



	public void setFdBorrowDeptId(String fdBorrowDeptId) {
		this.fdBorrowDeptId = fdBorrowDeptId;
	}



	public String getFdBorrowDeptName() {
		return fdBorrowDeptName;
	}



	public void setFdBorrowDeptName(String fdBorrowDeptName) {
		this.fdBorrowDeptName = fdBorrowDeptName;
	}



	/**
	 * Lend-side accessors follow the same pattern as the borrow side and feed the fdLend entries
	 * of the property map.
	 */
	public String getFdLendCostCenterGroupId() {
		return fdLendCostCenterGroupId;
	}



	public void setFdLendCostCenterGroupId(String fdLendCostCenterGroupId) {
		this.fdLendCostCenterGroupId = fdLendCostCenterGroupId;
	}



	public String getFdLendCostCenterGroupName() {
		return fdLendCostCenterGroupName;
	}



	public void setFdLendCostCenterGroupName(String fdLendCostCenterGroupName) {
		this.fdLendCostCenterGroupName = fdLendCostCenterGroupName;
	}



	public String getFdLendCostCenterId() {
		return fdLendCostCenterId;
	}



	public void setFdLendCostCenterId(String fdLendCostCenterId) {
		this.fdLendCostCenterId = fdLendCostCenterId;
	}



	public String getFdLendCostCenterName() {
		return fdLendCostCenterName;
	}



	public void setFdLendCostCenterName(String fdLendCostCenterName) {
		this.fdLendCostCenterName = fdLendCostCenterName;
	}



	public String getFdLendBudgetItemId() {
		return fdLendBudgetItemId;
	}



	public void setFdLendBudgetItemId(String fdLendBudgetItemId) {
		this.fdLendBudgetItemId = fdLendBudgetItemId;
	}



	public String getFdLendBudgetItemName() {
		return fdLendBudgetItemName;
	}



	public void setFdLendBudgetItemName(String fdLendBudgetItemName) {
		this.fdLendBudgetItemName = fdLendBudgetItemName;
	}



	public String getFdLendProjectId() {
		return fdLendProjectId;
	}



	public void setFdLendProjectId(String fdLendProjectId) {
		this.fdLendProjectId = fdLendProjectId;
	}



	public String getFdLendProjectName() {
		return fdLendProjectName;
	}



	public void setFdLendProjectName(String fdLendProjectName) {
		this.fdLendProjectName = fdLendProjectName;
	}



	public String getFdLendInnerOrderId() {
		return fdLendInnerOrderId;
	}



	public void setFdLendInnerOrderId(String fdLendInnerOrderId) {
		this.fdLendInnerOrderId = fdLendInnerOrderId;
	}



	public String getFdLendInnerOrderName() {
		return fdLendInnerOrderName;
	}



	public void setFdLendInnerOrderName(String fdLendInnerOrderName) {
		this.fdLendInnerOrderName = fdLendInnerOrderName;
	}



	public String getFdLendWbsId() {
		return fdLendWbsId;
	}



	public void setFdLendWbsId(String fdLendWbsId) {
		this.fdLendWbsId = fdLendWbsId;
	}



	public String getFdLendWbsName() {
		return fdLendWbsName;
	}



	public void setFdLendWbsName(String fdLendWbsName) {
		this.fdLendWbsName = fdLendWbsName;
	}



	public String getFdLendPersonId() {
		return fdLendPersonId;
	}



	public void setFdLendPersonId(String fdLendPersonId) {
		this.fdLendPersonId = fdLendPersonId;
	}



	public String getFdLendPersonName() {
		return fdLendPersonName;
	}



	public void setFdLendPersonName(String fdLendPersonName) {
		this.fdLendPersonName = fdLendPersonName;
	}



	public String getFdLendDeptId() {
		return fdLendDeptId;
	}



	public void setFdLendDeptId(String fdLendDeptId) {
		this.fdLendDeptId = fdLendDeptId;
	}



	public String getFdLendDeptName() {
		return fdLendDeptName;
	}



	public void setFdLendDeptName(String fdLendDeptName) {
		this.fdLendDeptName = fdLendDeptName;
	}



	/**
	 * Id of the parent main document, converted to docMain by the last entry of the property map.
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



	/**
	 * Display name only; no converter is registered for it.
	 */
	public void setDocMainName(String docMainName) {
		this.docMainName = docMainName;
	}
	
}
