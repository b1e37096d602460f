/*
 * Binds the contract ledger screen to FsscLedgerContract. Plain values arrive as strings,
 * references arrive as id/name pairs, and payment clauses arrive as an indexed list of
 * FsscLedgerContractClauseForm rows. getToModelPropertyMap declares the conversions: two dates,
 * five ids resolved to their entity classes, and the clause list turned into child models linked
 * back through docMain. reset clears the fields between uses, while the uploaded fdFile has
 * neither a property-map entry nor a reset step.
 */
package com.selnotix.kmss.fssc.ledger.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseCurrency;
import com.selnotix.kmss.fssc.base.model.FsscBaseSupplier;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerContract;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

/**
 * 合同台账
 */
public class FsscLedgerContractForm extends ExtendForm {

    /**
     * Static and filled lazily by the first call to getToModelPropertyMap, so one map is shared by
     * every instance.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    /**
     * 合同名称
     */
    private String fdContractName;

    /**
     * 合同编号
     */
    private String fdContractCode;

    /**
     * ERP编码
     */
    private String fdErpNo;

    /**
     * 母子合同号
     */
    private String fdParentContractNo;

    /**
     * 签约日期
     */
    private String fdSignDate;

    /**
     * 生效日期
     */
    private String fdEffectDate;

    /**
     * 合同类型
     */
    private String fdContractType;

    /**
     * 台账类型
     */
    private String fdLedgerType;

    /**
     * 合同金额
     */
    private String fdContractAmount;

    private String fdPerforBond;

    /**
     * 合同标的
     */
    private String fdContractSubject;

    /**
     * 合同计价
     */
    private String fdPrice;

    /**
     * 已付款金额
     */
    private String fdPayedAmount;

    private String fdInitPayedAmount;

    /**
     * 未付款金额
     */
    private String fdUnpayAmount;

    /**
     * 应付款金额
     */
    private String fdPayingAmount;

    /**
     * 初始应付款金额
     */
    private String fdInitPayingAmount;

    /**
     * 事由（主题）
     */
    private String fdReason;

    /**
     * 合同状态
     */
    private String fdContractStatus;

    /**
     * 供应商
     */
    private String fdSupplierId;

    /**
     * Paired with fdSupplierId. Only the id is given a converter below; the name has no explicit
     * mapping.
     */
    private String fdSupplierName;

    /**
     * 采购员
     */
    private String fdAgentId;

    /**
     * Paired with fdAgentId, which is resolved to a SysOrgPerson.
     */
    private String fdAgentName;

    /**
     * 合同接口部门
     */
    private String fdContractDeptId;

    /**
     * Paired with fdContractDeptId, which is resolved to a SysOrgElement.
     */
    private String fdContractDeptName;

    /**
     * 合同执行部门
     */
    private String fdExecuteDeptId;

    /**
     * Paired with fdExecuteDeptId, which is resolved to a SysOrgElement.
     */
    private String fdExecuteDeptName;

    /**
     * 合同币别
     */
    private String fdCurrencyId;

    /**
     * Paired with fdCurrencyId, which is resolved to an FsscBaseCurrency.
     */
    private String fdCurrencyName;

    /**
     * 合同明细
     */
    private AutoArrayList fdDetailList_Form = new AutoArrayList(
            FsscLedgerContractClauseForm.class);

    /**
     * Named as the flag property for FormConvertor_FormListToModelList below. It starts as "0"
     * here, but reset sets it to null.
     */
    private String fdDetailList_Flag = "0";

    /**
     * Clears every instance field except fdFile, then calls super.reset.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdContractName = null;
        this.fdContractCode = null;
        this.fdErpNo = null;
        this.fdParentContractNo = null;
        this.fdSignDate = null;
        this.fdEffectDate = null;
        this.fdContractType = null;
        this.fdLedgerType = null;
        this.fdContractAmount = null;
        this.fdPerforBond = null;
        this.fdContractSubject = null;
        this.fdPrice = null;
        this.fdPayedAmount = null;
        this.fdInitPayedAmount = null;
        this.fdUnpayAmount = null;
        this.fdPayingAmount = null;
        this.fdInitPayingAmount = null;
        this.fdReason = null;
        this.fdContractStatus = null;
        this.fdSupplierId = null;
        this.fdSupplierName = null;
        this.fdAgentId = null;
        this.fdAgentName = null;
        this.fdContractDeptId = null;
        this.fdContractDeptName = null;
        this.fdExecuteDeptId = null;
        this.fdExecuteDeptName = null;
        this.fdCurrencyId = null;
        this.fdCurrencyName = null;
        // A fresh list bound to FsscLedgerContractClauseForm replaces the old one instead of
        // emptying it, so any reference still held to the previous list keeps its rows.
        this.fdDetailList_Form = new AutoArrayList(
                FsscLedgerContractClauseForm.class);
        this.fdDetailList_Flag = null;
        super.reset(mapping, request);
    }

    /**
     * Tells the framework which model class this form converts to and from.
     */
    public Class<FsscLedgerContract> getModelClass() {
        return FsscLedgerContract.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Base mappings are copied in first, so every entry below either adds to them or overrides
        // one of the same key.
        if (FsscLedgerContractForm.toModelPropertyMap == null) {
            FsscLedgerContractForm.toModelPropertyMap = new FormToModelPropertyMap();
            FsscLedgerContractForm.toModelPropertyMap
                    .putAll(super.getToModelPropertyMap());
            // The sign date and effect date are parsed from text into date-only values.
            FsscLedgerContractForm.toModelPropertyMap.put("fdSignDate",
                    new FormConvertor_Common("fdSignDate")
                            .setDateTimeType("date"));
            FsscLedgerContractForm.toModelPropertyMap.put("fdEffectDate",
                    new FormConvertor_Common("fdEffectDate")
                            .setDateTimeType("date"));
            // Each id converter loads the entity of the given class by id and sets it on the named
            // model property. For example, fdSupplierId becomes fdSupplier as an FsscBaseSupplier.
            FsscLedgerContractForm.toModelPropertyMap.put("fdSupplierId",
                    new FormConvertor_IDToModel("fdSupplier", FsscBaseSupplier.class));
            FsscLedgerContractForm.toModelPropertyMap.put("fdAgentId",
                    new FormConvertor_IDToModel("fdAgent", SysOrgPerson.class));
            // Both department ids resolve to SysOrgElement, while fdAgentId resolves to the
            // narrower SysOrgPerson.
            FsscLedgerContractForm.toModelPropertyMap.put("fdContractDeptId",
                    new FormConvertor_IDToModel("fdContractDept",
                            SysOrgElement.class));
            FsscLedgerContractForm.toModelPropertyMap.put("fdExecuteDeptId",
                    new FormConvertor_IDToModel("fdExecuteDept",
                            SysOrgElement.class));
            FsscLedgerContractForm.toModelPropertyMap.put("fdCurrencyId",
                    new FormConvertor_IDToModel("fdCurrency",
                            FsscBaseCurrency.class));
            // Converts the rows of fdDetailList_Form into models on fdDetailList. It names docMain
            // as each child's link to the parent and fdDetailList_Flag as the flag property the
            // converter reads alongside the list.
            FsscLedgerContractForm.toModelPropertyMap.put("fdDetailList_Form",
                    new FormConvertor_FormListToModelList("fdDetailList",
                            "docMain", "fdDetailList_Flag"));
        }
        return FsscLedgerContractForm.toModelPropertyMap;
    }

    public String getFdContractName() {
        return fdContractName;
    }

    public void setFdContractName(String fdContractName) {
        this.fdContractName = fdContractName;
    }

    public String getFdContractCode() {
        return fdContractCode;
    }

    public void setFdContractCode(String fdContractCode) {
        this.fdContractCode = fdContractCode;
    }

    public String getFdErpNo() {
        return fdErpNo;
    }

    public void setFdErpNo(String fdErpNo) {
        this.fdErpNo = fdErpNo;
    }

    public String getFdParentContractNo() {
        return fdParentContractNo;
    }

    public void setFdParentContractNo(String fdParentContractNo) {
        this.fdParentContractNo = fdParentContractNo;
    }

    public String getFdSignDate() {
        return fdSignDate;
    }

    public void setFdSignDate(String fdSignDate) {
        this.fdSignDate = fdSignDate;
    }

    public String getFdEffectDate() {
        return fdEffectDate;
    }

    public void setFdEffectDate(String fdEffectDate) {
        this.fdEffectDate = fdEffectDate;
    }

    public String getFdContractType() {
        return fdContractType;
    }

    public void setFdContractType(String fdContractType) {
        this.fdContractType = fdContractType;
    }

    public String getFdLedgerType() {
        return fdLedgerType;
    }

    public void setFdLedgerType(String fdLedgerType) {
        this.fdLedgerType = fdLedgerType;
    }

    public String getFdContractAmount() {
        return fdContractAmount;
    }

    public void setFdContractAmount(String fdContractAmount) {
        this.fdContractAmount = fdContractAmount;
    }

    public String getFdPerforBond() {
        return fdPerforBond;
    }

    public void setFdPerforBond(String fdPerforBond) {
        this.fdPerforBond = fdPerforBond;
    }

    public String getFdContractSubject() {
        return fdContractSubject;
    }

    public void setFdContractSubject(String fdContractSubject) {
        this.fdContractSubject = fdContractSubject;
    }

    public String getFdPrice() {
        return fdPrice;
    }

    public void setFdPrice(String fdPrice) {
        this.fdPrice = fdPrice;
    }

    public String getFdPayedAmount() {
        return fdPayedAmount;
    }

    public void setFdPayedAmount(String fdPayedAmount) {
        this.fdPayedAmount = fdPayedAmount;
    }

    public String getFdInitPayedAmount() {
        return fdInitPayedAmount;
    }

    public void setFdInitPayedAmount(String fdInitPayedAmount) {
        this.fdInitPayedAmount = fdInitPayedAmount;
    }

    public String getFdUnpayAmount() {
        return fdUnpayAmount;
    }

    public void setFdUnpayAmount(String fdUnpayAmount) {
        this.fdUnpayAmount = fdUnpayAmount;
    }

    public String getFdPayingAmount() {
        return fdPayingAmount;
    }

    public void setFdPayingAmount(String fdPayingAmount) {
        this.fdPayingAmount = fdPayingAmount;
    }

    public String getFdInitPayingAmount() {
        return fdInitPayingAmount;
    }

    public void setFdInitPayingAmount(String fdInitPayingAmount) {
        this.fdInitPayingAmount = fdInitPayingAmount;
    }

    public String getFdReason() {
        return fdReason;
    }

    public void setFdReason(String fdReason) {
        this.fdReason = fdReason;
    }

    public String getFdContractStatus() {
        return fdContractStatus;
    }

    public void setFdContractStatus(String fdContractStatus) {
        this.fdContractStatus = fdContractStatus;
    }

    public String getFdSupplierId() {
        return fdSupplierId;
    }

    public void setFdSupplierId(String fdSupplierId) {
        this.fdSupplierId = fdSupplierId;
    }

    public String getFdSupplierName() {
        return fdSupplierName;
    }

    public void setFdSupplierName(String fdSupplierName) {
        this.fdSupplierName = fdSupplierName;
    }

    public String getFdAgentId() {
        return fdAgentId;
    }

    public void setFdAgentId(String fdAgentId) {
        this.fdAgentId = fdAgentId;
    }

    public String getFdAgentName() {
        return fdAgentName;
    }

    public void setFdAgentName(String fdAgentName) {
        this.fdAgentName = fdAgentName;
    }

    public String getFdContractDeptId() {
        return fdContractDeptId;
    }

    public void setFdContractDeptId(String fdContractDeptId) {
        this.fdContractDeptId = fdContractDeptId;
    }

    public String getFdContractDeptName() {
        return fdContractDeptName;
    }

    public void setFdContractDeptName(String fdContractDeptName) {
        this.fdContractDeptName = fdContractDeptName;
    }

    public String getFdExecuteDeptId() {
        return fdExecuteDeptId;
    }

    public void setFdExecuteDeptId(String fdExecuteDeptId) {
        this.fdExecuteDeptId = fdExecuteDeptId;
    }

    public String getFdExecuteDeptName() {
        return fdExecuteDeptName;
    }

    public void setFdExecuteDeptName(String fdExecuteDeptName) {
        this.fdExecuteDeptName = fdExecuteDeptName;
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

    /**
     * Returns the live list object, so rows a caller adds or removes change this form directly.
     */
    public AutoArrayList getFdDetailList_Form() {
        return fdDetailList_Form;
    }

    /**
     * The list passed in replaces the one that the field initializer and reset built for
     * FsscLedgerContractClauseForm rows.
     */
    public void setFdDetailList_Form(AutoArrayList fdDetailList_Form) {
        this.fdDetailList_Form = fdDetailList_Form;
    }

    public String getFdDetailList_Flag() {
        return fdDetailList_Flag;
    }

    public void setFdDetailList_Flag(String fdDetailList_Flag) {
        this.fdDetailList_Flag = fdDetailList_Flag;
    }

    /**
     * The uploaded file travels with the form but has no converter in the property map.
     */
    public FormFile getFdFile() {
        return fdFile;
    }

    public void setFdFile(FormFile fdFile) {
        this.fdFile = fdFile;
    }

    /**
     * reset does not touch this field, so a file stays on the instance until setFdFile is called
     * again.
     */
    private FormFile fdFile;
}
