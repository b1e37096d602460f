/*
 * Holds one budget execution record: an amount, a type, a currency, and id and code values for
 * each budget dimension. It links itself to FsscBudgetExecuteForm and builds its model-to-form
 * property map lazily from the superclass map. The map is a static field, so every instance shares
 * one copy. The setters store values as given, with no checks.
 */
package com.selnotix.kmss.fssc.budget.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.budget.forms.FsscBudgetExecuteForm;

/**
 * 预算执行模型
 *
 */
public class FsscBudgetExecute extends BaseModel {

	/**
	 * Fixed serial version, so serialized instances stay readable while the class layout is
	 * unchanged.
	 */
	private static final long serialVersionUID = -5049154432125222517L;

	/**
	 * Names the form class this model pairs with when converting between model and form.
	 */
	public Class<FsscBudgetExecuteForm> getFormClass() {
		return FsscBudgetExecuteForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Builds the map on the first call only; later calls return the same shared instance.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Copies the superclass entries and adds no mappings of its own, so conversion covers
			// only what the inherited map already covers.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}

	/**
	 * Static, so one map serves every instance of this model once built.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public void recalculateFields() {
		// Only delegates: this model keeps no derived fields of its own to recompute.
		super.recalculateFields();
	}

	private String fdModelId;
	private String fdModelName;
	/**
	 * Boxed Double, so it can be null when no amount is set; callers that unbox it must check
	 * first.
	 */
	private Double fdMoney;
	private String fdType;
	/**
	 * fdBudgetId and fdDetailId have no matching code field, unlike the dimension ids that follow.
	 */
	private String fdBudgetId; // 预算ID
	private String fdDetailId; // 明细ID
	private String fdCompanyGroupId;// 公司组ID
	private String fdCompanyId; // 公司ID
	private String fdCostCenterId; // 成本中心ID
	private String fdBudgetItemId; // 费用项目ID
	private String fdProjectId; // 项目ID
	private String fdInnerOrderId; // 内部订单ID
	private String fdWbsId; // WBS ID
	private String fdPersonId;// 个人
	private String fdDeptId; // 部门
	/**
	 * Code fields mirror the id fields above. fdCostCenterGroupId is declared among them, and
	 * fdCostCenterGroupCode has no id listed in the first block.
	 */
	private String fdCompanyGroupCode;// 公司组编码
	private String fdCompanyCode;// 公司编码
	private String fdCostCenterGroupId;// 成本中心组ID
	private String fdCostCenterCode;// 成本中心编码
	private String fdCostCenterGroupCode;// 成本中心组编码
	private String fdBudgetItemCode;// 费用项目编码
	private String fdProjectCode;// 项目编码
	private String fdInnerOrderCode;// 内部订单编码
	private String fdWbsCode;// WBS编码
	private String fdPersonCode;// 个人
	private String fdDeptCode;// 部门
	
	/**
	 * Plain string with no format check in its setter.
	 */
	private String fdCurrency;
	
	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public Double getFdMoney() {
		return fdMoney;
	}

	/**
	 * Stores the value unchanged, with no rounding and no check for negative or null values.
	 */
	public void setFdMoney(Double fdMoney) {
		this.fdMoney = fdMoney;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdBudgetId() {
		return fdBudgetId;
	}

	public void setFdBudgetId(String fdBudgetId) {
		this.fdBudgetId = fdBudgetId;
	}

	public String getFdDetailId() {
		return fdDetailId;
	}

	public void setFdDetailId(String fdDetailId) {
		this.fdDetailId = fdDetailId;
	}

	public String getFdCompanyGroupId() {
		return fdCompanyGroupId;
	}

	public void setFdCompanyGroupId(String fdCompanyGroupId) {
		this.fdCompanyGroupId = fdCompanyGroupId;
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

	public String getFdBudgetItemId() {
		return fdBudgetItemId;
	}

	public void setFdBudgetItemId(String fdBudgetItemId) {
		this.fdBudgetItemId = fdBudgetItemId;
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

	public String getFdPersonId() {
		return fdPersonId;
	}

	public void setFdPersonId(String fdPersonId) {
		this.fdPersonId = fdPersonId;
	}

	public String getFdDeptId() {
		return fdDeptId;
	}

	public void setFdDeptId(String fdDeptId) {
		this.fdDeptId = fdDeptId;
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

	public String getFdCostCenterGroupId() {
		return fdCostCenterGroupId;
	}

	public void setFdCostCenterGroupId(String fdCostCenterGroupId) {
		this.fdCostCenterGroupId = fdCostCenterGroupId;
	}

	public String getFdCostCenterCode() {
		return fdCostCenterCode;
	}

	public void setFdCostCenterCode(String fdCostCenterCode) {
		this.fdCostCenterCode = fdCostCenterCode;
	}

	public String getFdCostCenterGroupCode() {
		return fdCostCenterGroupCode;
	}

	public void setFdCostCenterGroupCode(String fdCostCenterGroupCode) {
		this.fdCostCenterGroupCode = fdCostCenterGroupCode;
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

	public String getFdCurrency() {
		return fdCurrency;
	}

	public void setFdCurrency(String fdCurrency) {
		this.fdCurrency = fdCurrency;
	}
}
