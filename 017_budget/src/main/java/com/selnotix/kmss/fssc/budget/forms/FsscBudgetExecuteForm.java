/*
 * Carries one budget execution entry between a web request and the FsscBudgetExecute model, with
 * every value held as a string. The fields name a source record by id and name, an amount, a type,
 * a currency, a budget and a detail. They also hold a set of organisation and cost dimensions,
 * given once as ids and once as codes. reset clears every field before handing on to
 * ExtendForm.reset. The conversion map used to build the model holds only the inherited entries;
 * it is created once and shared by all instances.
 */
package com.selnotix.kmss.fssc.budget.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.budget.model.FsscBudgetExecute;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class FsscBudgetExecuteForm extends ExtendForm {

    /**
     * A fixed serial version ID keeps serialized instances readable as long as the class shape is
     * unchanged.
     */
    private static final long serialVersionUID = -1344899162692897873L;

    /**
     * Model id and name are stored as given; nothing in this class checks that they refer to an
     * existing record.
     */
    private String fdModelId;

    private String fdModelName;

    /**
     * The amount stays text: no number parsing or range check happens in this class, so a blank or
     * malformed value is kept as it is.
     */
    private String fdMoney;

    private String fdType;

    private String fdBudgetId;

    private String fdDetailId;

    /**
     * Each dimension id from here down to fdDeptId has a matching code field further on. The class
     * never ties an id to its code, so a caller may fill either, both or neither, and the two may
     * disagree.
     */
    private String fdCompanyGroupId;

    private String fdCompanyId;

    private String fdCostCenterId;

    private String fdBudgetItemId;

    private String fdProjectId;

    private String fdInnerOrderId;

    private String fdWbsId;

    private String fdPersonId;

    private String fdDeptId;

    /**
     * Code counterparts of the dimension ids above; the cost center group id and code appear only
     * in this block.
     */
    private String fdCompanyGroupCode;

    private String fdCompanyCode;

    private String fdCostCenterGroupId;

    private String fdCostCenterCode;

    private String fdCostCenterGroupCode;

    private String fdBudgetItemCode;

    private String fdProjectCode;

    private String fdInnerOrderCode;

    private String fdWbsCode;

    private String fdPersonCode;

    private String fdDeptCode;

    /**
     * Currency is a single plain string here, unlike the main budget form, which carries currency
     * as an id and name pair.
     */
    private String fdCurrency;

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Every field is set back to null so a reused form instance carries no values from an
        // earlier request. This list must be kept in step with the declarations whenever a field
        // is added.
        fdModelId = null;
        fdModelName = null;
        fdMoney = null;
        fdType = null;
        fdBudgetId = null;
        fdDetailId = null;
        fdCompanyGroupId = null;
        fdCompanyId = null;
        fdCostCenterId = null;
        fdBudgetItemId = null;
        fdProjectId = null;
        fdInnerOrderId = null;
        fdWbsId = null;
        fdPersonId = null;
        fdDeptId = null;
        fdCompanyGroupCode = null;
        fdCompanyCode = null;
        fdCostCenterGroupId = null;
        fdCostCenterCode = null;
        fdCostCenterGroupCode = null;
        fdBudgetItemCode = null;
        fdProjectCode = null;
        fdInnerOrderCode = null;
        fdWbsCode = null;
        fdPersonCode = null;
        fdDeptCode = null;
        fdCurrency = null;
        // The superclass reset runs last, after this class's own fields are cleared.
        super.reset(mapping, request);
    }

    /**
     * Names the model class this form is converted to and from.
     */
    public Class<FsscBudgetExecute> getModelClass() {
        return FsscBudgetExecute.class;
    }

    /**
     * Static, so one map is built for the whole class and shared by every instance that asks for
     * it.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The map is built lazily on the first call, and later calls return the same object. Any
        // change made to it after the first build is therefore seen by all callers.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // Only the inherited entries are copied. No field of this form gets a convertor of its
            // own here, unlike the main budget form, which adds date and id-to-model entries.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());

        }
        return toModelPropertyMap;
    }

    /**
     * The accessors from here to the end are plain get and set pairs with no validation. They are
     * named to match the fields so that bean-style population by property name can reach them.
     */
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

    public String getFdMoney() {
        return fdMoney;
    }

    public void setFdMoney(String fdMoney) {
        this.fdMoney = fdMoney;
    }

    public String getFdType() {
        return this.fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    public String getFdBudgetId() {
        return this.fdBudgetId;
    }

    public void setFdBudgetId(String fdBudgetId) {
        this.fdBudgetId = fdBudgetId;
    }

    public String getFdDetailId() {
        return this.fdDetailId;
    }

    public void setFdDetailId(String fdDetailId) {
        this.fdDetailId = fdDetailId;
    }

    public String getFdCompanyGroupId() {
        return this.fdCompanyGroupId;
    }

    public void setFdCompanyGroupId(String fdCompanyGroupId) {
        this.fdCompanyGroupId = fdCompanyGroupId;
    }

    public String getFdCompanyId() {
        return this.fdCompanyId;
    }

    public void setFdCompanyId(String fdCompanyId) {
        this.fdCompanyId = fdCompanyId;
    }

    public String getFdCostCenterId() {
        return this.fdCostCenterId;
    }

    public void setFdCostCenterId(String fdCostCenterId) {
        this.fdCostCenterId = fdCostCenterId;
    }

    public String getFdBudgetItemId() {
        return this.fdBudgetItemId;
    }

    public void setFdBudgetItemId(String fdBudgetItemId) {
        this.fdBudgetItemId = fdBudgetItemId;
    }

    public String getFdProjectId() {
        return this.fdProjectId;
    }

    public void setFdProjectId(String fdProjectId) {
        this.fdProjectId = fdProjectId;
    }

    public String getFdInnerOrderId() {
        return this.fdInnerOrderId;
    }

    public void setFdInnerOrderId(String fdInnerOrderId) {
        this.fdInnerOrderId = fdInnerOrderId;
    }

    public String getFdWbsId() {
        return this.fdWbsId;
    }

    public void setFdWbsId(String fdWbsId) {
        this.fdWbsId = fdWbsId;
    }

    public String getFdPersonId() {
        return this.fdPersonId;
    }

    public void setFdPersonId(String fdPersonId) {
        this.fdPersonId = fdPersonId;
    }

    public String getFdDeptId() {
        return this.fdDeptId;
    }

    public void setFdDeptId(String fdDeptId) {
        this.fdDeptId = fdDeptId;
    }

    public String getFdCompanyGroupCode() {
        return this.fdCompanyGroupCode;
    }

    public void setFdCompanyGroupCode(String fdCompanyGroupCode) {
        this.fdCompanyGroupCode = fdCompanyGroupCode;
    }

    public String getFdCompanyCode() {
        return this.fdCompanyCode;
    }

    public void setFdCompanyCode(String fdCompanyCode) {
        this.fdCompanyCode = fdCompanyCode;
    }

    public String getFdCostCenterGroupId() {
        return this.fdCostCenterGroupId;
    }

    public void setFdCostCenterGroupId(String fdCostCenterGroupId) {
        this.fdCostCenterGroupId = fdCostCenterGroupId;
    }

    public String getFdCostCenterCode() {
        return this.fdCostCenterCode;
    }

    public void setFdCostCenterCode(String fdCostCenterCode) {
        this.fdCostCenterCode = fdCostCenterCode;
    }

    public String getFdCostCenterGroupCode() {
        return this.fdCostCenterGroupCode;
    }

    public void setFdCostCenterGroupCode(String fdCostCenterGroupCode) {
        this.fdCostCenterGroupCode = fdCostCenterGroupCode;
    }

    public String getFdBudgetItemCode() {
        return this.fdBudgetItemCode;
    }

    public void setFdBudgetItemCode(String fdBudgetItemCode) {
        this.fdBudgetItemCode = fdBudgetItemCode;
    }

    public String getFdProjectCode() {
        return this.fdProjectCode;
    }

    public void setFdProjectCode(String fdProjectCode) {
        this.fdProjectCode = fdProjectCode;
    }

    public String getFdInnerOrderCode() {
        return this.fdInnerOrderCode;
    }

    public void setFdInnerOrderCode(String fdInnerOrderCode) {
        this.fdInnerOrderCode = fdInnerOrderCode;
    }

    public String getFdWbsCode() {
        return this.fdWbsCode;
    }

    public void setFdWbsCode(String fdWbsCode) {
        this.fdWbsCode = fdWbsCode;
    }

    public String getFdPersonCode() {
        return this.fdPersonCode;
    }

    public void setFdPersonCode(String fdPersonCode) {
        this.fdPersonCode = fdPersonCode;
    }

    public String getFdDeptCode() {
        return this.fdDeptCode;
    }

    public void setFdDeptCode(String fdDeptCode) {
        this.fdDeptCode = fdDeptCode;
    }

    /**
     * The last pair covers the currency string, which reset also clears.
     */
    public String getFdCurrency() {
        return fdCurrency;
    }

    public void setFdCurrency(String fdCurrency) {
        this.fdCurrency = fdCurrency;
    }

}
