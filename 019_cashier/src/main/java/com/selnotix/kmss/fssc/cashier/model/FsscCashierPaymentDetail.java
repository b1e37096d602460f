/*
 * Holds one cashier payment line: the payee's name, account, bank and city details, the amount,
 * rate, dates, status and export tracking. It also holds references to the paying bank, company,
 * currency, pay way, the payment and export persons, and the parent FsscCashierPayment. Beyond
 * simple accessors, the class ties itself to FsscCashierPaymentDetailForm. It supplies a lazily
 * built static property map that tells the model-to-form conversion how to format its date fields
 * and how to flatten each referenced object into separate name and id form fields. It also carries
 * a numbering mapping object so it can take part in document numbering through ISysNumberModel.
 */
package com.selnotix.kmss.fssc.cashier.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCurrency;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayBank;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayWay;
import com.selnotix.kmss.fssc.cashier.forms.FsscCashierPaymentDetailForm;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberModel;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

@SuppressWarnings("serial")
public class FsscCashierPaymentDetail extends BaseModel implements ISysNumberModel{


    /**
     * References to base data objects; in the form each one appears as a name and id pair, as
     * listed in getToFormPropertyMap.
     */
    private EopBasedataPayBank fdBasePayBank;
    private EopBasedataCompany fdCompany;
    private EopBasedataCurrency fdBaseCurrency;
    private EopBasedataPayWay fdBasePayWay;
    /**
     * The wrapper types Boolean, Integer and Double can hold null for an unset value, so a caller
     * that unboxes one, for example in an if test on getFdIsExport, gets a NullPointerException
     * when nothing was stored.
     */
    private Boolean fdIsExport;
    private Integer fdExportNumber;
    private SysOrgPerson fdExportPerson;
    private Date fdExportDate;
    /**
     * Back reference to the parent payment; the form map exposes its docSubject as docMainName and
     * its fdId as docMainId.
     */
    private FsscCashierPayment docMain;
    private String docNumber;
    private String fdModelId;
    private String fdModelName;
    private String fdModelNumber;
    private String fdPayeeName;
    private String fdPaymentType;
    private String fdPayeeAccount;
    private String fdPayeeBankName;
    private String fdCStlchn;
    private Date fdPaymentDate;

    /**
     * These accessors for fdPlanPaymentDate come before the field is declared below, which Java
     * allows because field order does not affect methods.
     */
    public Date getFdPlanPaymentDate() {
        return fdPlanPaymentDate;
    }

    public void setFdPlanPaymentDate(Date fdPlanPaymentDate) {
        this.fdPlanPaymentDate = fdPlanPaymentDate;
    }

    private Date fdPlanPaymentDate;
    private Double fdPaymentMoney;
    /** 汇率 **/
    private Double fdRate;
    /**
     * fdStatus is a free String; this class defines no allowed values and does no checks on it.
     */
    private String fdStatus;
    private String fdDetailModelId;
    private String fdDetailModelName;
    private String fdBankNumber;
    private String fdSkipFlag;
    private String fdPayeeCity;
    private String fdPayeeCityCode;
    private String fdRespMsg;
    private String fdPayeeBankNo;
    private String fdRemarks;
    private String fdRefNumber;
    private String fdSerialNumber;
    private String fdSameDiffCity;

    public String getFdSameDiffCity() {
        return fdSameDiffCity;
    }

    public void setFdSameDiffCity(String fdSameDiffCity) {
        this.fdSameDiffCity = fdSameDiffCity;
    }

    public String getFdRefNumber() {
        return fdRefNumber;
    }

    public void setFdRefNumber(String fdRefNumber) {
        this.fdRefNumber = fdRefNumber;
    }

    public String getFdRemarks() {
        return fdRemarks;
    }

    public void setFdRemarks(String fdRemarks) {
        this.fdRemarks = fdRemarks;
    }

    public String getFdCStlchn() {
        return fdCStlchn;
    }

    public void setFdCStlchn(String fdCStlchn) {
        this.fdCStlchn = fdCStlchn;
    }

    /**
     * 系统编号代理
     */
    private SysNumberMainMapp sysNumberMainMapp = new SysNumberMainMapp();

    /**
     * Static, so a single map is shared by every instance and is built by whichever call to
     * getToFormPropertyMap first finds it null.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    /**
     * Names the form class paired with this model, whose fields receive the values described by
     * getToFormPropertyMap.
     */
    @Override
    public Class<FsscCashierPaymentDetailForm> getFormClass() {
        return FsscCashierPaymentDetailForm.class;
    }

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Built only once; later calls return the cached map, so entries are read from here only
        // the first time the method runs.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Base entries are copied in first, so any entry put below with the same key replaces
            // the inherited one.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // 计划支付日期
            toFormPropertyMap.put("fdPlanPaymentDate",
                    new ModelConvertor_Common("fdPlanPaymentDate")
                            .setDateTimeType("date"));
            //支付日期
            toFormPropertyMap.put("fdPaymentDate",
                    new ModelConvertor_Common("fdPaymentDate")
                            .setDateTimeType("datetime"));
            //支付银行
            toFormPropertyMap.put("fdBasePayBank.fdAccountName", "fdBasePayBankName");
            // Each reference is flattened by a dotted path: for a pay bank whose fdAccountName is
            // A and whose fdId is B, the form gets fdBasePayBankName = A and fdBasePayBankId = B;
            // the plan payment date above uses the date-only type, while the payment date keeps
            // the time.
            toFormPropertyMap.put("fdBasePayBank.fdId", "fdBasePayBankId");
            //公司
            toFormPropertyMap.put("fdCompany.fdName", "fdCompanyName");
            toFormPropertyMap.put("fdCompany.fdId", "fdCompanyId");
            //支付币种
            toFormPropertyMap.put("fdBaseCurrency.fdName", "fdBaseCurrencyName");
            toFormPropertyMap.put("fdBaseCurrency.fdId", "fdBaseCurrencyId");
            //支付方式
            toFormPropertyMap.put("fdBasePayWay.fdName", "fdBasePayWayName");
            toFormPropertyMap.put("fdBasePayWay.fdId", "fdBasePayWayId");
            //主单据
            toFormPropertyMap.put("docMain.docSubject", "docMainName");
            // The parent's docSubject, not a name field, is used as the display text for
            // docMainName.
            toFormPropertyMap.put("docMain.fdId", "docMainId");
            //导出日期
            toFormPropertyMap.put("fdExportDate",
                    new ModelConvertor_Common("fdExportDate")
                            .setDateTimeType("datetime"));
            //导出人
            toFormPropertyMap.put("fdExportPerson.fdName", "fdExportPersonName");
            toFormPropertyMap.put("fdExportPerson.fdId", "fdExportPersonId");
            //支付人
            toFormPropertyMap.put("fdPaymentPerson.fdName", "fdPaymentPersonName");
            // fdPaymentPerson is declared further down the class but is mapped here like the other
            // person reference.
            toFormPropertyMap.put("fdPaymentPerson.fdId", "fdPaymentPersonId");
        }
        return toFormPropertyMap;
    }

    /**
     * Returns the numbering mapping created with the instance, or whatever object was last passed
     * to the setter, which may be null.
     */
    public SysNumberMainMapp getSysNumberMainMappModel() {
        return sysNumberMainMapp;
    }

    @Override
    public void setSysNumberMainMappModel(SysNumberMainMapp sysNumberMainMapp) {
        this.sysNumberMainMapp = sysNumberMainMapp;
    }

    /**
     * Mapped to fdPaymentPersonName and fdPaymentPersonId in the form; kept apart from
     * fdExportPerson, which has its own name and id fields.
     */
    private SysOrgPerson fdPaymentPerson;

    public SysOrgPerson getFdPaymentPerson() {
        return fdPaymentPerson;
    }
    public void setFdPaymentPerson(SysOrgPerson fdPaymentPerson) {
        this.fdPaymentPerson = fdPaymentPerson;
    }
    public String getFdPayeeBankNo() {
        return fdPayeeBankNo;
    }
    public void setFdPayeeBankNo(String fdPayeeBankNo) {
        this.fdPayeeBankNo = fdPayeeBankNo;
    }

    public String getFdPaymentType() {
        return fdPaymentType;
    }
    public void setFdPaymentType(String fdPaymentType) {
        this.fdPaymentType = fdPaymentType;
    }
    public String getDocNumber() {
        return docNumber;
    }
    public void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }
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

    public String getFdModelNumber() {
        return fdModelNumber;
    }

    public void setFdModelNumber(String fdModelNumber) {
        this.fdModelNumber = fdModelNumber;
    }

    public String getFdPayeeName() {
        return fdPayeeName;
    }

    public void setFdPayeeName(String fdPayeeName) {
        this.fdPayeeName = fdPayeeName;
    }

    public String getFdPayeeAccount() {
        return fdPayeeAccount;
    }

    public void setFdPayeeAccount(String fdPayeeAccount) {
        this.fdPayeeAccount = fdPayeeAccount;
    }

    public String getFdPayeeBankName() {
        return fdPayeeBankName;
    }

    public void setFdPayeeBankName(String fdPayeeBankName) {
        this.fdPayeeBankName = fdPayeeBankName;
    }

    /**
     * Date getters and setters hand over the same Date object, so changing a returned Date also
     * changes the value held by this model.
     */
    public Date getFdPaymentDate() {
        return fdPaymentDate;
    }

    public void setFdPaymentDate(Date fdPaymentDate) {
        this.fdPaymentDate = fdPaymentDate;
    }

    /**
     * Returns the stored amount unchanged; this class does no rounding and no conversion with
     * fdRate.
     */
    public Double getFdPaymentMoney() {
        return fdPaymentMoney;
    }

    public void setFdPaymentMoney(Double fdPaymentMoney) {
        this.fdPaymentMoney = fdPaymentMoney;
    }

    public String getFdStatus() {
        return fdStatus;
    }

    public void setFdStatus(String fdStatus) {
        this.fdStatus = fdStatus;
    }

    public EopBasedataPayBank getFdBasePayBank() {
        return fdBasePayBank;
    }

    public void setFdBasePayBank(EopBasedataPayBank fdBasePayBank) {
        this.fdBasePayBank = fdBasePayBank;
    }

    public EopBasedataCompany getFdCompany() {
        return fdCompany;
    }

    public void setFdCompany(EopBasedataCompany fdCompany) {
        this.fdCompany = fdCompany;
    }

    public EopBasedataCurrency getFdBaseCurrency() {
        return fdBaseCurrency;
    }

    public void setFdBaseCurrency(EopBasedataCurrency fdBaseCurrency) {
        this.fdBaseCurrency = fdBaseCurrency;
    }

    public Double getFdRate() {
        return fdRate;
    }

    public void setFdRate(Double fdRate) {
        this.fdRate = fdRate;
    }

    public EopBasedataPayWay getFdBasePayWay() {
        return fdBasePayWay;
    }

    public void setFdBasePayWay(EopBasedataPayWay fdBasePayWay) {
        this.fdBasePayWay = fdBasePayWay;
    }

    /**
     * May return null when export was never set, so compare with Boolean.TRUE instead of unboxing
     * the result directly.
     */
    public Boolean getFdIsExport() {
        return fdIsExport;
    }

    public void setFdIsExport(Boolean fdIsExport) {
        this.fdIsExport = fdIsExport;
    }

    public Integer getFdExportNumber() {
        return fdExportNumber;
    }

    public void setFdExportNumber(Integer fdExportNumber) {
        this.fdExportNumber = fdExportNumber;
    }

    public SysOrgPerson getFdExportPerson() {
        return fdExportPerson;
    }

    public void setFdExportPerson(SysOrgPerson fdExportPerson) {
        this.fdExportPerson = fdExportPerson;
    }

    public Date getFdExportDate() {
        return fdExportDate;
    }

    public void setFdExportDate(Date fdExportDate) {
        this.fdExportDate = fdExportDate;
    }

    /**
     * Setting docMain changes only this reference; the class does nothing to the parent object.
     */
    public FsscCashierPayment getDocMain() {
        return docMain;
    }

    public void setDocMain(FsscCashierPayment docMain) {
        this.docMain = docMain;
    }

    /**
     * fdDetailModelId and fdDetailModelName are plain strings with no form map entry, unlike the
     * object references above.
     */
    public String getFdDetailModelId() {
        return fdDetailModelId;
    }

    public void setFdDetailModelId(String fdDetailModelId) {
        this.fdDetailModelId = fdDetailModelId;
    }

    public String getFdDetailModelName() {
        return fdDetailModelName;
    }

    public void setFdDetailModelName(String fdDetailModelName) {
        this.fdDetailModelName = fdDetailModelName;
    }

    public String getFdBankNumber() {
        return fdBankNumber;
    }

    public void setFdBankNumber(String fdBankNumber) {
        this.fdBankNumber = fdBankNumber;
    }

    public String getFdSkipFlag() {
        return fdSkipFlag;
    }

    public void setFdSkipFlag(String fdSkipFlag) {
        this.fdSkipFlag = fdSkipFlag;
    }

    /**
     * fdPayeeCity and fdPayeeCityCode are set independently, and nothing in this class keeps them
     * consistent with each other.
     */
    public String getFdPayeeCity() {
        return fdPayeeCity;
    }

    public void setFdPayeeCity(String fdPayeeCity) {
        this.fdPayeeCity = fdPayeeCity;
    }

    public String getFdPayeeCityCode() {
        return fdPayeeCityCode;
    }

    public void setFdPayeeCityCode(String fdPayeeCityCode) {
        this.fdPayeeCityCode = fdPayeeCityCode;
    }

    public String getFdRespMsg() {
        return fdRespMsg;
    }

    public void setFdRespMsg(String fdRespMsg) {
        this.fdRespMsg = fdRespMsg;
    }

    /**
     * Last accessor pair; like the other string fields, fdSerialNumber is stored and returned
     * without checks or trimming.
     */
    public String getFdSerialNumber() {
        return fdSerialNumber;
    }

    public void setFdSerialNumber(String fdSerialNumber) {
        this.fdSerialNumber = fdSerialNumber;
    }
}
