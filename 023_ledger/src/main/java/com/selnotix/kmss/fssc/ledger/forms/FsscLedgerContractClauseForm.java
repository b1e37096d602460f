/*
 * Carries one contract payment-clause row between the web layer and FsscLedgerContractClause.
 * Every value is held as a string, and reset clears them all between uses. getToModelPropertyMap
 * tells the converter which fields need special handling. The payment date is parsed as a date,
 * and docMainId is resolved to the owning FsscLedgerContract under the model property docMain,
 * which links the clause back to its contract.
 */
package com.selnotix.kmss.fssc.ledger.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerContract;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerContractClause;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 合同付款条款
 */
public class FsscLedgerContractClauseForm extends ExtendForm {

    /**
     * Built on the first call to getToModelPropertyMap and static, so one map serves every
     * instance of this form; a change to it affects all requests.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    private String fdPaymentPeriod;

    private String fdClause;

    private String fdPaymentDate;

    private String fdPaymentRatio;

    private String fdPaymentAmount;

    private String fdLeftMoney;

    private String fdPaymentMoney;

    private String fdInitPayedMoney;

    private String fdPaymentMethod;

    /**
     * 主文档
     */
    private String docMainId;

    /**
     * The display companion to docMainId; the property map adds no converter for it.
     */
    private String docMainName;

    /**
     * Nulls every field before calling super.reset, so values from an earlier use of this instance
     * do not carry into the next binding.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdPaymentPeriod = null;
        this.fdClause = null;
        this.fdPaymentDate = null;
        this.fdPaymentRatio = null;
        this.fdPaymentAmount = null;
        this.fdLeftMoney = null;
        this.fdPaymentMoney = null;
        this.fdInitPayedMoney = null;
        this.fdPaymentMethod = null;
        this.docMainId = null;
        this.docMainName = null;
        super.reset(mapping, request);
    }

    /**
     * Tells the framework which model class this form converts to and from.
     */
    public Class<FsscLedgerContractClause> getModelClass() {
        return FsscLedgerContractClause.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The inherited mappings are copied first, so the two entries below add to the base
        // entries or override them instead of discarding them.
        if (FsscLedgerContractClauseForm.toModelPropertyMap == null) {
            FsscLedgerContractClauseForm.toModelPropertyMap = new FormToModelPropertyMap();
            FsscLedgerContractClauseForm.toModelPropertyMap
                    .putAll(super.getToModelPropertyMap());
            // The form holds fdPaymentDate as text; this converter parses it into a date-only
            // value on the model.
            FsscLedgerContractClauseForm.toModelPropertyMap.put("fdPaymentDate",
                    new FormConvertor_Common("fdPaymentDate")
                            .setDateTimeType("date"));
            // Loads the FsscLedgerContract with this id and assigns it to the clause's docMain
            // property.
            toModelPropertyMap.put("docMainId", new FormConvertor_IDToModel(
                    "docMain", FsscLedgerContract.class));
        }
        return FsscLedgerContractClauseForm.toModelPropertyMap;
    }

    public String getFdPaymentPeriod() {
        return fdPaymentPeriod;
    }

    public void setFdPaymentPeriod(String fdPaymentPeriod) {
        this.fdPaymentPeriod = fdPaymentPeriod;
    }

    public String getFdClause() {
        return fdClause;
    }

    public void setFdClause(String fdClause) {
        this.fdClause = fdClause;
    }

    public String getFdPaymentDate() {
        return fdPaymentDate;
    }

    public void setFdPaymentDate(String fdPaymentDate) {
        this.fdPaymentDate = fdPaymentDate;
    }

    public String getFdPaymentRatio() {
        return fdPaymentRatio;
    }

    public void setFdPaymentRatio(String fdPaymentRatio) {
        this.fdPaymentRatio = fdPaymentRatio;
    }

    public String getFdPaymentAmount() {
        return fdPaymentAmount;
    }

    public void setFdPaymentAmount(String fdPaymentAmount) {
        this.fdPaymentAmount = fdPaymentAmount;
    }

    public String getFdLeftMoney() {
        return fdLeftMoney;
    }

    public void setFdLeftMoney(String fdLeftMoney) {
        this.fdLeftMoney = fdLeftMoney;
    }

    public String getFdPaymentMoney() {
        return fdPaymentMoney;
    }

    public void setFdPaymentMoney(String fdPaymentMoney) {
        this.fdPaymentMoney = fdPaymentMoney;
    }

    public String getFdInitPayedMoney() {
        return fdInitPayedMoney;
    }

    public void setFdInitPayedMoney(String fdInitPayedMoney) {
        this.fdInitPayedMoney = fdInitPayedMoney;
    }

    public String getFdPaymentMethod() {
        return fdPaymentMethod;
    }

    public void setFdPaymentMethod(String fdPaymentMethod) {
        this.fdPaymentMethod = fdPaymentMethod;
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

}
