/*
 * Holds one budget detail row as plain strings for editing and maps it back to the
 * FsscBudgetDetail model. Each linked record appears as an id and a display name, and the amount
 * is kept as text. reset clears every field before the superclass reset runs.
 * getToModelPropertyMap builds, once per class, a table that pairs each id field with a model
 * property and the entity class it refers to. The name fields have no entry in that table, so only
 * the ids are mapped back.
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
import com.selnotix.kmss.fssc.budget.model.FsscBudgetDetail;
import com.selnotix.kmss.fssc.budget.model.FsscBudgetMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;
import javax.servlet.http.HttpServletRequest;

/**
 * Form of FsscBudgetDetail
 */
public class FsscBudgetDetailForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Id of the owning FsscBudgetMain; it is mapped back through the docMain entry in
	 * getToModelPropertyMap.
	 */
	private String docMainId;

	private String docMainName;

	/**
	 * Cost center group id; it maps to the same FsscBaseCostCenter class as fdCostCenterId, so the
	 * two differ only by the model property they fill.
	 */
	private String fdCostCenterGroupId;

	private String fdCostCenterGroupName;

	private String fdCostCenterId;

	private String fdCostCenterName;

	private String fdBudgetItemId;

	private String fdBudgetItemName;

	private String fdProjectId;

	private String fdProjectName;

	private String fdInnerOrderId;

	private String fdInnerOrderName;

	private String fdWbsId;

	private String fdWbsName;

	/**
	 * Person id resolves to SysOrgPerson, while the department id below resolves to the broader
	 * SysOrgElement.
	 */
	private String fdPersonId;

	private String fdPersonName;

	private String fdDeptId;

	private String fdDeptName;

	/**
	 * Amount kept as the submitted text; nothing in this class parses or range-checks it, and it
	 * has no entry in the to-model table below.
	 */
	private String fdMoney;

	public String getDocMainId() {
		return docMainId;
	}

	public void setDocMainId(String docMainId) {
		this.docMainId = docMainId;
	}

	public String getDocMainName() {
		return docMainName;
	}

	public void setDocMainName(String docMainName) {
		this.docMainName = docMainName;
	}

	public String getFdCostCenterGroupId() {
		return fdCostCenterGroupId;
	}

	public void setFdCostCenterGroupId(String fdCostCenterGroupId) {
		this.fdCostCenterGroupId = fdCostCenterGroupId;
	}

	public String getFdCostCenterGroupName() {
		return fdCostCenterGroupName;
	}

	public void setFdCostCenterGroupName(String fdCostCenterGroupName) {
		this.fdCostCenterGroupName = fdCostCenterGroupName;
	}

	public String getFdCostCenterId() {
		return fdCostCenterId;
	}

	public void setFdCostCenterId(String fdCostCenterId) {
		this.fdCostCenterId = fdCostCenterId;
	}

	public String getFdCostCenterName() {
		return fdCostCenterName;
	}

	public void setFdCostCenterName(String fdCostCenterName) {
		this.fdCostCenterName = fdCostCenterName;
	}

	public String getFdBudgetItemId() {
		return fdBudgetItemId;
	}

	public void setFdBudgetItemId(String fdBudgetItemId) {
		this.fdBudgetItemId = fdBudgetItemId;
	}

	public String getFdBudgetItemName() {
		return fdBudgetItemName;
	}

	public void setFdBudgetItemName(String fdBudgetItemName) {
		this.fdBudgetItemName = fdBudgetItemName;
	}

	public String getFdProjectId() {
		return fdProjectId;
	}

	public void setFdProjectId(String fdProjectId) {
		this.fdProjectId = fdProjectId;
	}

	public String getFdProjectName() {
		return fdProjectName;
	}

	public void setFdProjectName(String fdProjectName) {
		this.fdProjectName = fdProjectName;
	}

	public String getFdInnerOrderId() {
		return fdInnerOrderId;
	}

	public void setFdInnerOrderId(String fdInnerOrderId) {
		this.fdInnerOrderId = fdInnerOrderId;
	}

	public String getFdInnerOrderName() {
		return fdInnerOrderName;
	}

	public void setFdInnerOrderName(String fdInnerOrderName) {
		this.fdInnerOrderName = fdInnerOrderName;
	}

	public String getFdWbsId() {
		return fdWbsId;
	}

	public void setFdWbsId(String fdWbsId) {
		this.fdWbsId = fdWbsId;
	}

	public String getFdWbsName() {
		return fdWbsName;
	}

	public void setFdWbsName(String fdWbsName) {
		this.fdWbsName = fdWbsName;
	}

	public String getFdPersonId() {
		return fdPersonId;
	}

	public void setFdPersonId(String fdPersonId) {
		this.fdPersonId = fdPersonId;
	}

	public String getFdPersonName() {
		return fdPersonName;
	}

	public void setFdPersonName(String fdPersonName) {
		this.fdPersonName = fdPersonName;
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

	public String getFdMoney() {
		return fdMoney;
	}

	public void setFdMoney(String fdMoney) {
		this.fdMoney = fdMoney;
	}

	/**
	 * Sets all nineteen fields (ids, names and the amount) to null before delegating, so a field
	 * the next fill-in leaves untouched reads as null instead of an earlier value. A field added
	 * to this class needs a matching line here.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docMainId = null;
		docMainName = null;
		fdCostCenterGroupId = null;
		fdCostCenterGroupName = null;
		fdCostCenterId = null;
		fdCostCenterName = null;
		fdBudgetItemId = null;
		fdBudgetItemName = null;
		fdProjectId = null;
		fdProjectName = null;
		fdInnerOrderId = null;
		fdInnerOrderName = null;
		fdWbsId = null;
		fdWbsName = null;
		fdPersonId = null;
		fdPersonName = null;
		fdDeptId = null;
		fdDeptName = null;
		fdMoney = null;
		super.reset(mapping, request);
	}

	/**
	 * Names the model class this form is paired with.
	 */
	@Override
	public Class<FsscBudgetDetail> getModelClass() {
		return FsscBudgetDetail.class;
	}

	/**
	 * Shared by every instance of the form and left null until the first call to
	 * getToModelPropertyMap fills it.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built only on the first call; later calls return the same map object, so every instance
		// works from one table.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Base-class entries go in first, then this form's own id entries are added on top.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Each entry keys on a form id field and names the model property and entity class it
			// refers to; for example, fdProjectId is paired with property fdProject of class
			// FsscBaseProject.
			toModelPropertyMap.put("docMainId", new FormConvertor_IDToModel("docMain", FsscBudgetMain.class));
			// Group and plain cost center both resolve to FsscBaseCostCenter; only the property
			// names fdCostCenterGroup and fdCostCenter tell them apart.
			toModelPropertyMap.put("fdCostCenterGroupId", new FormConvertor_IDToModel("fdCostCenterGroup", FsscBaseCostCenter.class));
			toModelPropertyMap.put("fdCostCenterId", new FormConvertor_IDToModel("fdCostCenter", FsscBaseCostCenter.class));
			toModelPropertyMap.put("fdBudgetItemId", new FormConvertor_IDToModel("fdBudgetItem", FsscBaseBudgetItemCom.class));
			toModelPropertyMap.put("fdProjectId", new FormConvertor_IDToModel("fdProject", FsscBaseProject.class));
			toModelPropertyMap.put("fdInnerOrderId", new FormConvertor_IDToModel("fdInnerOrder", FsscBaseInnerOrder.class));
			toModelPropertyMap.put("fdWbsId", new FormConvertor_IDToModel("fdWbs", FsscBaseWbs.class));
			toModelPropertyMap.put("fdPersonId", new FormConvertor_IDToModel("fdPerson", SysOrgPerson.class));
			// Department ids resolve to SysOrgElement rather than to a person class, unlike
			// fdPersonId on the line above.
			toModelPropertyMap.put("fdDeptId", new FormConvertor_IDToModel("fdDept", SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}
