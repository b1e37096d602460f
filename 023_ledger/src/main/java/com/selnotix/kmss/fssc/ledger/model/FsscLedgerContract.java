/*
 * Holds one contract ledger record: identifying text, signing and effective dates, a set of Double
 * money figures, links to a supplier, a person, two organisation elements and a currency, and a
 * list of payment-clause records. The fields are plain storage, since no setter validates anything
 * and no figure is computed from another inside this class. getToFormPropertyMap builds a static
 * mapping on its first call and shares it with every instance. That mapping tells the common
 * convertors how each model property becomes a form property: dates get a convertor set to the
 * "date" type, each linked object becomes a name and an id, and the clause list goes through a
 * list convertor. getFormClass names the form that sits on the other side of that mapping.
 */
package com.selnotix.kmss.fssc.ledger.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.base.model.FsscBaseCurrency;
import com.selnotix.kmss.fssc.base.model.FsscBaseSupplier;
import com.selnotix.kmss.fssc.ledger.forms.FsscLedgerContractForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 【合同台账】数据
 * 
 */
public class FsscLedgerContract extends BaseModel implements InterceptFieldEnabled {

    /**
     * 【合同名称】
     */
    private String fdContractName;

    public String getFdContractName() {
        return fdContractName;
    }

    public void setFdContractName(String fdContractName) {
        this.fdContractName = fdContractName;
    }

    /**
     * 【合同号】
     */
    private String fdContractCode;

    public String getFdContractCode() {
        return fdContractCode;
    }

    public void setFdContractCode(String fdContractCode) {
        this.fdContractCode = fdContractCode;
    }
    
    /**
     * 【ERp合同号】
     */
    private String fdErpNo;

    public String getFdErpNo() {
        return fdErpNo;
    }

    public void setFdErpNo(String fdErpNo) {
        this.fdErpNo = fdErpNo;
    }

    /**
     * 【主合同号】
     */
    private String fdParentContractNo;

    public String getFdParentContractNo() {
        return fdParentContractNo;
    }

    public void setFdParentContractNo(String fdParentContractNo) {
        this.fdParentContractNo = fdParentContractNo;
    }
    
    /**
     * 【签署日期】
     */
    private Date fdSignDate;

    public Date getFdSignDate() {
        return fdSignDate;
    }

    public void setFdSignDate(Date fdSignDate) {
        this.fdSignDate = fdSignDate;
    }
    
    /**
     * 【生效日期】
     */
    private Date fdEffectDate;

    public Date getFdEffectDate() {
        return fdEffectDate;
    }

    public void setFdEffectDate(Date fdEffectDate) {
        this.fdEffectDate = fdEffectDate;
    }
    
    /**
     * 【合同类型】
     */
    private String fdContractType;

    public String getFdContractType() {
        return fdContractType;
    }

    public void setFdContractType(String fdContractType) {
        this.fdContractType = fdContractType;
    }
    
    /**
     * 【台账类型】
     */
    private String fdLedgerType;

    public String getFdLedgerType() {
        return fdLedgerType;
    }

    public void setFdLedgerType(String fdLedgerType) {
        this.fdLedgerType = fdLedgerType;
    }
    
    /**
     * 【合同金额】
     */
    private Double fdContractAmount;

    /**
     * Returns the wrapper Double, so an amount that was never set comes back as null rather than
     * 0, and callers doing arithmetic must check for null first; the same holds for every other
     * Double figure in this class.
     */
    public Double getFdContractAmount() {
        return fdContractAmount;
    }

    public void setFdContractAmount(Double fdContractAmount) {
        this.fdContractAmount = fdContractAmount;
    }
    
    /**
     * 【履约保证金】
     */
    private Double fdPerforBond;

    public Double getFdPerforBond() {
        return fdPerforBond;
    }

    public void setFdPerforBond(Double fdPerforBond) {
        this.fdPerforBond = fdPerforBond;
    }
    
    /**
     * 【合同主题】
     */
    private String fdContractSubject;

    public String getFdContractSubject() {
        return fdContractSubject;
    }

    public void setFdContractSubject(String fdContractSubject) {
        this.fdContractSubject = fdContractSubject;
    }
    
    /**
     * 【合同单价】
     */
    private Double fdPrice;

    public Double getFdPrice() {
        return fdPrice;
    }

    public void setFdPrice(Double fdPrice) {
        this.fdPrice = fdPrice;
    }
    
    /**
     * 【已付款金额】
     */
    private Double fdPayedAmount;

    public Double getFdPayedAmount() {
        return fdPayedAmount;
    }

    public void setFdPayedAmount(Double fdPayedAmount) {
        this.fdPayedAmount = fdPayedAmount;
    }
    
    /**
     * 【期初已付款】
     */
    private Double fdInitPayedAmount;

    public Double getFdInitPayedAmount() {
        return fdInitPayedAmount;
    }

    public void setFdInitPayedAmount(Double fdInitPayedAmount) {
        this.fdInitPayedAmount = fdInitPayedAmount;
    }
    
    /**
     * 【未付款金额】
     */
    private Double fdUnpayAmount;

    /**
     * The unpaid amount is stored exactly as given, because nothing here recomputes it from
     * fdContractAmount, fdPayedAmount or fdInitPayedAmount, so whoever sets those figures must
     * keep this one in step.
     */
    public Double getFdUnpayAmount() {
        return fdUnpayAmount;
    }

    public void setFdUnpayAmount(Double fdUnpayAmount) {
        this.fdUnpayAmount = fdUnpayAmount;
    }
    
    /**
     * 【已申请待付款金额】
     */
    private Double fdPayingAmount;

    public Double getFdPayingAmount() {
        return fdPayingAmount;
    }

    public void setFdPayingAmount(Double fdPayingAmount) {
        this.fdPayingAmount = fdPayingAmount;
    }
    
    /**
     * 【期初已申请待付款】
     */
    private Double fdInitPayingAmount;

    public Double getFdInitPayingAmount() {
        return fdInitPayingAmount;
    }

    public void setFdInitPayingAmount(Double fdInitPayingAmount) {
        this.fdInitPayingAmount = fdInitPayingAmount;
    }
    
    /**
     * 【整改理由】
     */
    private String fdReason;

    public String getFdReason() {
        return fdReason;
    }

    public void setFdReason(String fdReason) {
        this.fdReason = fdReason;
    }
    
    /**
     * 【合同状态】
     */
    private String fdContractStatus;

    public String getFdContractStatus() {
        return fdContractStatus;
    }

    public void setFdContractStatus(String fdContractStatus) {
        this.fdContractStatus = fdContractStatus;
    }

    /**
     * 【对方当事人】
     */
    private FsscBaseSupplier fdSupplier;

    /**
     * Holds the linked supplier object itself, while the form sees only its fdName and fdId
     * through the mapping below.
     */
    public FsscBaseSupplier getFdSupplier() {
        return fdSupplier;
    }

    public void setFdSupplier(FsscBaseSupplier fdSupplier) {
        this.fdSupplier = fdSupplier;
    }

    /**
     * 【经办人】
     */
    private SysOrgPerson fdAgent;

    public SysOrgPerson getFdAgent() {
        return fdAgent;
    }

    public void setFdAgent(SysOrgPerson fdAgent) {
        this.fdAgent = fdAgent;
    }

    /**
     * 【合同归属部门】
     */
    private SysOrgElement fdContractDept;

    public SysOrgElement getFdContractDept() {
        return fdContractDept;
    }

    public void setFdContractDept(SysOrgElement fdContractDept) {
        this.fdContractDept = fdContractDept;
    }

    /**
     * 【合同执行部门】
     */
    private SysOrgElement fdExecuteDept;
    
    public SysOrgElement getFdExecuteDept() {
        return fdExecuteDept;
    }

    public void setFdExecuteDept(SysOrgElement fdExecuteDept) {
        this.fdExecuteDept = fdExecuteDept;
    }
    
    /**
     * 【币种】
     */
    private FsscBaseCurrency fdCurrency;

    public FsscBaseCurrency getFdCurrency() {
        return fdCurrency;
    }

    public void setFdCurrency(FsscBaseCurrency fdCurrency) {
        this.fdCurrency = fdCurrency;
    }

    /**
     * Payment-clause records of this contract, each pointing back here through its own docMain;
     * nothing in this class sets that back-reference, so code adding a clause must set both sides,
     * and the list stays null until one is assigned.
     */
    private List<FsscLedgerContractClause> fdDetailList;

    public List<FsscLedgerContractClause> getFdDetailList() {
        return fdDetailList;
    }

    public void setFdDetailList(List<FsscLedgerContractClause> fdDetailList) {
        this.fdDetailList = fdDetailList;
    }

    /**
     * Built lazily by getToFormPropertyMap and, being static, shared by all contract instances;
     * its content depends only on the class, never on any field value.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    /**
     * Names the form class paired with this model, the target side of the property mapping below.
     */
    public Class<FsscLedgerContractForm> getFormClass() {
        return FsscLedgerContractForm.class;
    }

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // The null check makes the first call build the map and every later call reuse the same
        // object.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Base-class mappings are copied in first, and this class's own entries are added
            // after them.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // Both date fields get a ModelConvertor_Common set to the "date" date-time type in
            // place of a plain form property name.
            toFormPropertyMap.put("fdSignDate", new ModelConvertor_Common("fdSignDate")
                            .setDateTimeType("date"));
            toFormPropertyMap.put("fdEffectDate", new ModelConvertor_Common("fdEffectDate")
                            .setDateTimeType("date"));
            // Each linked object is flattened into two form values, for example a supplier with
            // fdName "Supplier A" and fdId "s1" yields fdSupplierName "Supplier A" and
            // fdSupplierId "s1"; the agent, both departments and the currency follow the same
            // pattern.
            toFormPropertyMap.put("fdSupplier.fdName", "fdSupplierName");
            toFormPropertyMap.put("fdSupplier.fdId", "fdSupplierId");
            toFormPropertyMap.put("fdAgent.fdName", "fdAgentName");
            toFormPropertyMap.put("fdAgent.fdId", "fdAgentId");
            toFormPropertyMap.put("fdContractDept.fdName", "fdContractDeptName");
            toFormPropertyMap.put("fdContractDept.fdId", "fdContractDeptId");
            toFormPropertyMap.put("fdExecuteDept.fdName", "fdExecuteDeptName");
            toFormPropertyMap.put("fdExecuteDept.fdId", "fdExecuteDeptId");
            toFormPropertyMap.put("fdCurrency.fdName", "fdCurrencyName");
            toFormPropertyMap.put("fdCurrency.fdId", "fdCurrencyId");
            
            // The clause list goes to a list convertor that fills the form property
            // fdDetailList_Form rather than to a simple name mapping, because it holds models, not
            // single values.
            toFormPropertyMap.put("fdDetailList", new ModelConvertor_ModelListToFormList("fdDetailList_Form"));
        }
        return toFormPropertyMap;
    }

    /**
     * Always returns false, whatever the record holds.
     */
    public Boolean getAuthReaderFlag() {
        return false;
    }

    /**
     * Adds nothing beyond the base class, so no field here is recalculated, the unpaid amount
     * included.
     */
    @Override
    public void recalculateFields() {
        super.recalculateFields();
    }
}
