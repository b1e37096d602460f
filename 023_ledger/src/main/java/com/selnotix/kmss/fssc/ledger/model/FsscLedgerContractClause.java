/*
 * Holds one payment clause of a contract ledger record: period and text, a payment date, Double
 * ratio and money figures, and a method. docMain links the clause to its FsscLedgerContract, whose
 * fdDetailList holds the clauses. The static form mapping is built on first use, converts the
 * payment date with the "date" type and shows the owning contract as a name and an id.
 */
package com.selnotix.kmss.fssc.ledger.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ledger.forms.FsscLedgerContractClauseForm;

import java.util.Date;

/**
 * 【合同台账-付款条款】数据
 * 
 */
public class FsscLedgerContractClause extends BaseModel {

    /**
     * 【付款期次】
     */
    private String fdPaymentPeriod;

    public String getFdPaymentPeriod() {
        return fdPaymentPeriod;
    }

    public void setFdPaymentPeriod(String fdPaymentPeriod) {
        this.fdPaymentPeriod = fdPaymentPeriod;
    }
    
    /**
     * 【条款内容】
     */
    private String fdClause;

    public String getFdClause() {
        return fdClause;
    }

    public void setFdClause(String fdClause) {
        this.fdClause = fdClause;
    }
    
    /**
     * 【付款日期】
     */
    private Date fdPaymentDate;

    public Date getFdPaymentDate() {
        return fdPaymentDate;
    }

    public void setFdPaymentDate(Date fdPaymentDate) {
        this.fdPaymentDate = fdPaymentDate;
    }
    
    /**
     * 【付款比例】
     */
    private Double fdPaymentRatio;

    /**
     * Ratio and amount are stored independently, and nothing here derives fdPaymentAmount from
     * fdPaymentRatio and the contract amount, so the caller must set both.
     */
    public Double getFdPaymentRatio() {
        return fdPaymentRatio;
    }

    public void setFdPaymentRatio(Double fdPaymentRatio) {
        this.fdPaymentRatio = fdPaymentRatio;
    }
    
    /**
     * 【付款金额】
     */
    private Double fdPaymentAmount;

    public Double getFdPaymentAmount() {
        return fdPaymentAmount;
    }

    public void setFdPaymentAmount(Double fdPaymentAmount) {
        this.fdPaymentAmount = fdPaymentAmount;
    }
    
    /**
     * 【未付款金额】
     */
    private Double fdLeftMoney;

    public Double getFdLeftMoney() {
        return fdLeftMoney;
    }

    public void setFdLeftMoney(Double fdLeftMoney) {
        this.fdLeftMoney = fdLeftMoney;
    }
    
    /**
     * 【已申请待付金额】
     */
    private Double fdPaymentMoney;

    public Double getFdPaymentMoney() {
        return fdPaymentMoney;
    }

    public void setFdPaymentMoney(Double fdPaymentMoney) {
        this.fdPaymentMoney = fdPaymentMoney;
    }
    
    /**
     * 【期初已付款】
     */
    private Double fdInitPayedMoney;

    public Double getFdInitPayedMoney() {
        return fdInitPayedMoney;
    }

    public void setFdInitPayedMoney(Double fdInitPayedMoney) {
        this.fdInitPayedMoney = fdInitPayedMoney;
    }
    
    /**
     * 【付款方式】
     */
    private String fdPaymentMethod;

    public String getFdPaymentMethod() {
        return fdPaymentMethod;
    }

    public void setFdPaymentMethod(String fdPaymentMethod) {
        this.fdPaymentMethod = fdPaymentMethod;
    }

	/**
     * 【合同】
     */
    private FsscLedgerContract docMain;

    /**
     * Back-reference to the owning contract, which must be the contract whose fdDetailList
     * contains this clause for the two sides to agree.
     */
    public FsscLedgerContract getDocMain() {
        return docMain;
    }

    public void setDocMain(FsscLedgerContract docMain) {
        this.docMain = docMain;
    }
    
    /**
     * Static, so one map serves every clause instance once the first call has built it.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    public Class<FsscLedgerContractClauseForm> getFormClass() {
        return FsscLedgerContractClauseForm.class;
    }

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            
            toFormPropertyMap.put("fdPaymentDate", new ModelConvertor_Common("fdPaymentDate")
                            .setDateTimeType("date"));
            
            // The form's docMainName comes from the owning contract's fdContractName, not from any
            // clause field; a contract named "Lease 7" with fdId "c1" gives docMainName "Lease 7"
            // and docMainId "c1".
            toFormPropertyMap.put("docMain.fdContractName", "docMainName");
            toFormPropertyMap.put("docMain.fdId", "docMainId");
        }
        return toFormPropertyMap;
    }

}
