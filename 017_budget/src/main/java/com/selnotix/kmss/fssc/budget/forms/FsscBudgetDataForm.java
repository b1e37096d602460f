/*
 * Holds the submitted values of one FsscBudgetData record as plain strings: the web layer fills
 * the fields through the setters and reads them back through the getters. reset blanks every field
 * listed in it and then lets ExtendAuthForm clear its own state, so one instance can be reused for
 * another submission. getModelClass names the model type. getToModelPropertyMap supplies a shared,
 * lazily built table that pairs each listed id field with a converter for the matching model
 * property. Of this class's own fields, only those ids get converter entries; the name, code and
 * amount fields do not. The reader-auth members at the end expose a fixed note flag and a settable
 * reader flag.
 */
package com.selnotix.kmss.fssc.budget.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetItemCom;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetScheme;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompanyGroup;
import com.selnotix.kmss.fssc.base.model.FsscBaseCostCenter;
import com.selnotix.kmss.fssc.base.model.FsscBaseCurrency;
import com.selnotix.kmss.fssc.base.model.FsscBaseInnerOrder;
import com.selnotix.kmss.fssc.base.model.FsscBaseProject;
import com.selnotix.kmss.fssc.base.model.FsscBaseWbs;
import com.selnotix.kmss.fssc.budget.model.FsscBudgetData;
import com.selnotix.kmss.fssc.budget.model.FsscBudgetMain;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Every value here, including the amount, percentages, year and creation time, is held as a
 * String, and nothing in this class parses or checks them, so any format rule lives wherever these
 * strings are later converted.
 */
public class FsscBudgetDataForm extends ExtendAuthForm {
    private static final long serialVersionUID = -8165181655524479616L;

    /**
     * 年度
     */
    private String fdYear;

    /**
     * 期间类型
     */
    private String fdPeriodType;

    /**
     * 期间
     */
    private String fdPeriod;

    /**
     * 预算金额
     */
    private String fdMoney;

    /**
     * 预算状态
     */
    private String fdBudgetStatus;

    /**
     * 规则
     */
    private String fdRule;

    /**
     * 管控策略
     */
    private String fdApply;

    /**
     * 弹性百分比
     */
    private String fdElasticPercent;

    /**
     * 公司组代码
     */
    private String fdCompanyGroupCode;

    /**
     * 公司代码
     */
    private String fdCompanyCode;

    /**
     * 成本中心组代码
     */
    private String fdCostCenterGroupCode;

    /**
     * 成本中心代码
     */
    private String fdCostCenterCode;

    /**
     * 预算项目代码
     */
    private String fdBudgetItemCode;

    /**
     * 项目代码
     */
    private String fdProjectCode;

    /**
     * 内部订单代码
     */
    private String fdInnerOrderCode;

    /**
     * Wbs代码
     */
    private String fdWbsCode;

    /**
     * 人员代码
     */
    private String fdPersonCode;

    /**
     * 部门代码
     */
    private String fdDeptCode;

    /**
     * 预算方案代码
     */
    private String fdBudgetSchemeCode;

    /**
     * 公司
     */
    private String fdCompanyId;
    /**
     * Display text paired with fdCompanyId; it is cleared in reset alongside the id but has no
     * entry of its own in getToModelPropertyMap.
     */
    private String fdCompanyName;

    /**
     * 公司组
     */
    private String fdCompanyGroupId;
    private String fdCompanyGroupName;

    /**
     * 成本中心
     */
    private String fdCostCenterId;
    private String fdCostCenterName;

    /**
     * 预算项目
     */
    private String fdBudgetItemId;
    private String fdBudgetItemName;

    /**
     * 项目
     */
    private String fdProjectId;
    private String fdProjectName;

    /**
     * 内部订单
     */
    private String fdInnerOrderId;
    private String fdInnerOrderName;

    /**
     * wbs
     */
    private String fdWbsId;
    private String fdWbsName;

    /**
     * 人员
     */
    private String fdPersonId;
    private String fdPersonName;

    /**
     * 预算方案
     */
    private String fdBudgetSchemeId;
    private String fdBudgetSchemeName;

    /**
     * 成本中心组
     */
    private String fdCostCenterGroupId;
    private String fdCostCenterGroupName;

    /**
     * 币别
     */
    private String fdCurrencyId;
    private String fdCurrencyName;

    /**
     * 是否结转
     */
    private String fdIsKnots;

    /**
     * 结转金额
     */
    private String fdTransferAcount;

    /**
     * 部门
     */
    private String fdDeptId;
    /**
     * Unlike the other id fields in this class, fdDeptId has no entry in getToModelPropertyMap, so
     * this class registers no converter for the department pair.
     */
    private String fdDeptName;

    /**
     * 所属文档
     */
    private String docMainId;
    private String docMainName;

    /**
     * 创建人
     */
    private String docCreatorId;
    private String docCreatorName;

    /**
     * 创建时间
     */
    private String docCreateTime;

    /**
     * Clears the state of this form before it is filled again, so values from an earlier use of
     * the instance are not kept.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Fields are cleared in declaration order; a field added to this class needs its own line
        // here, or its old value would survive a reset.
        this.fdYear = null;
        this.fdPeriodType = null;
        this.fdPeriod = null;
        this.fdMoney = null;
        this.fdBudgetStatus = null;
        this.fdRule = null;
        this.fdApply = null;
        this.fdElasticPercent = null;
        this.fdCompanyGroupCode = null;
        this.fdCompanyCode = null;
        this.fdCostCenterGroupCode = null;
        this.fdCostCenterCode = null;
        this.fdBudgetItemCode = null;
        this.fdProjectCode = null;
        this.fdInnerOrderCode = null;
        this.fdWbsCode = null;
        this.fdPersonCode = null;
        this.fdDeptCode = null;
        this.fdBudgetSchemeCode = null;
        // From here on, each id field is cleared together with its paired name field.
        this.fdCompanyId = null;
        this.fdCompanyName = null;
        this.fdCompanyGroupId = null;
        this.fdCompanyGroupName = null;
        this.fdCostCenterId = null;
        this.fdCostCenterName = null;
        this.fdBudgetItemId = null;
        this.fdBudgetItemName = null;
        this.fdProjectId = null;
        this.fdProjectName = null;
        this.fdInnerOrderId = null;
        this.fdInnerOrderName = null;
        this.fdWbsId = null;
        this.fdWbsName = null;
        this.fdPersonId = null;
        this.fdPersonName = null;
        this.fdBudgetSchemeId = null;
        this.fdBudgetSchemeName = null;
        this.fdCostCenterGroupId = null;
        this.fdCostCenterGroupName = null;
        this.fdCurrencyId = null;
        this.fdCurrencyName = null;
        // fdIsKnots and fdTransferAcount stand alone, with no name partner and no converter entry.
        this.fdIsKnots = null;
        this.fdTransferAcount = null;
        this.fdDeptId = null;
        this.fdDeptName = null;
        // Clearing docMainId drops the form's link to its parent FsscBudgetMain along with the
        // other references.
        this.docMainId = null;
        this.docMainName = null;
        this.docCreatorId = null;
        this.docCreatorName = null;
        this.docCreateTime = null;
        // Called last, after this class's own fields are null, so the base form clears its
        // inherited state in the same call; without it the inherited fields would keep their
        // values.
        super.reset(mapping, request);
    }

    /**
     * Returns the model class this form corresponds to; the property names used in the converter
     * table below, such as fdCompany and docMain, belong to this FsscBudgetData model.
     */
    public Class<FsscBudgetData> getModelClass() {
        return FsscBudgetData.class;
    }

    /**
     * Static, so one table is shared by every FsscBudgetDataForm instance; it stays null until the
     * first call to getToModelPropertyMap fills it.
     */
    private static FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The table is built only on the first call. Each later call returns the same object, so
        // the entries below are set up once per class load, not once per request.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // The inherited entries from ExtendAuthForm are copied in first, and this form's id
            // converters are added after them, so the table holds both sets of mappings.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Each entry pairs a form key with a FormConvertor_IDToModel that names a model
            // property and its class. Here the string in fdCompanyId is paired with the fdCompany
            // property of type FsscBaseCompany, and the same pattern repeats for every id below.
            toModelPropertyMap.put("fdCompanyId", new FormConvertor_IDToModel("fdCompany", FsscBaseCompany.class));
            toModelPropertyMap.put("fdCompanyGroupId", new FormConvertor_IDToModel("fdCompanyGroup", FsscBaseCompanyGroup.class));
            toModelPropertyMap.put("fdCostCenterId",
                    new FormConvertor_IDToModel("fdCostCenter", FsscBaseCostCenter.class));
            // Budget items are paired with the FsscBaseBudgetItemCom class for the fdBudgetItem
            // property.
            toModelPropertyMap.put("fdBudgetItemId", new FormConvertor_IDToModel("fdBudgetItem", FsscBaseBudgetItemCom.class));
            toModelPropertyMap.put("fdProjectId", new FormConvertor_IDToModel("fdProject", FsscBaseProject.class));
            toModelPropertyMap.put("fdInnerOrderId", new FormConvertor_IDToModel("fdInnerOrder", FsscBaseInnerOrder.class));
            toModelPropertyMap.put("fdWbsId", new FormConvertor_IDToModel("fdWbs", FsscBaseWbs.class));
            // fdPersonId and docCreatorId are both paired with SysOrgPerson from the organisation
            // module, while most other ids here point at fssc base models.
            toModelPropertyMap.put("fdPersonId", new FormConvertor_IDToModel("fdPerson", SysOrgPerson.class));
            toModelPropertyMap.put("fdBudgetSchemeId", new FormConvertor_IDToModel("fdBudgetScheme", FsscBaseBudgetScheme.class));
            // The group id is paired with FsscBaseCostCenter, the same class given to
            // fdCostCenterId above; only the target property, fdCostCenterGroup, differs.
            toModelPropertyMap.put("fdCostCenterGroupId", new FormConvertor_IDToModel("fdCostCenterGroup", FsscBaseCostCenter.class));
            toModelPropertyMap.put("fdCurrencyId", new FormConvertor_IDToModel("fdCurrency", FsscBaseCurrency.class));
            // docMainId is paired with the docMain property of type FsscBudgetMain, tying this
            // data row to its parent budget document.
            toModelPropertyMap.put("docMainId", new FormConvertor_IDToModel("docMain", FsscBudgetMain.class));
            toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
        }
        // Returns the shared table itself, so any change a caller makes to it affects every form
        // of this class.
        return toModelPropertyMap;
    }

    public String getFdYear() {
        return fdYear;
    }

    public void setFdYear(String fdYear) {
        this.fdYear = fdYear;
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

    public String getFdMoney() {
        return fdMoney;
    }

    public void setFdMoney(String fdMoney) {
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

    public String getFdCompanyId() {
        return fdCompanyId;
    }

    public void setFdCompanyId(String fdCompanyId) {
        this.fdCompanyId = fdCompanyId;
    }

    public String getFdCompanyName() {
        return fdCompanyName;
    }

    public void setFdCompanyName(String fdCompanyName) {
        this.fdCompanyName = fdCompanyName;
    }

    public String getFdCompanyGroupId() {
        return fdCompanyGroupId;
    }

    public void setFdCompanyGroupId(String fdCompanyGroupId) {
        this.fdCompanyGroupId = fdCompanyGroupId;
    }

    public String getFdCompanyGroupName() {
        return fdCompanyGroupName;
    }

    public void setFdCompanyGroupName(String fdCompanyGroupName) {
        this.fdCompanyGroupName = fdCompanyGroupName;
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

    public String getFdBudgetSchemeId() {
        return fdBudgetSchemeId;
    }

    public void setFdBudgetSchemeId(String fdBudgetSchemeId) {
        this.fdBudgetSchemeId = fdBudgetSchemeId;
    }

    public String getFdBudgetSchemeName() {
        return fdBudgetSchemeName;
    }

    public void setFdBudgetSchemeName(String fdBudgetSchemeName) {
        this.fdBudgetSchemeName = fdBudgetSchemeName;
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

    public String getFdCurrencyId() {
        return fdCurrencyId;
    }

    public void setFdCurrencyId(String fdCurrencyId) {
        this.fdCurrencyId = fdCurrencyId;
    }

    public String getFdCurrencyName() {
        return fdCurrencyName;
    }

    public void setFdCurrencyName(String fdCurrencyName) {
        this.fdCurrencyName = fdCurrencyName;
    }

    public String getFdIsKnots() {
        return fdIsKnots;
    }

    public void setFdIsKnots(String fdIsKnots) {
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

    public String getDocCreatorId() {
        return docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    /**
     * Returns the constant "2" on every call, whatever the form's state. No field or setter backs
     * it, so the value cannot differ between requests.
     */
    public String getAuthReaderNoteFlag() {
        return "2";
    }

    /**
     * This field is not in the list that reset clears, so a value stored here stays on the
     * instance until setAuthReaderFlag is called again.
     */
    private String authReaderFlag = null;

    /**
     * Returns null until setAuthReaderFlag has been called, since the field starts null and
     * nothing else in this class assigns it.
     */
    public String getAuthReaderFlag() {
        return authReaderFlag;
    }

    public void setAuthReaderFlag(String authReaderFlag) {
        this.authReaderFlag = authReaderFlag;
    }
}
