/*
 * Holds one cashier payment detail as text fields for a web form and converts it into the
 * FsscCashierPaymentDetail model. getToModelPropertyMap starts from the parent form's mapping and
 * adds rules for a few fields. It turns the two date strings into typed dates, and the four ID
 * strings into references to pay bank, company, currency and pay way records. reset nulls the
 * fields it lists and then hands over to the parent reset. getFdPaymentMoney reformats the stored
 * amount each time it is read. Through ISysNumberForm the form also carries a numbering sub-form.
 */
package com.selnotix.kmss.fssc.cashier.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCurrency;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayBank;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayWay;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPaymentDetail;
import com.selnotix.kmss.sys.number.forms.SysNumberMainMappForm;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberForm;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.text.DecimalFormat;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements ISysNumberForm by exposing sysNumberMainMappForm through its getter and setter.
 */
public class FsscCashierPaymentDetailForm extends ExtendForm implements ISysNumberForm {

	/**
	 * Static, so one map is shared by every instance of this form. It is filled on the first call
	 * to getToModelPropertyMap and reused after that.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	private String docNumber;

	private String fdModelId;

	private String fdModelName;

	private String fdModelNumber;
	
	private String fdDetailModelId;
	
	private String fdDetailModelName;

	private String fdPayeeName;

	private String fdPayeeAccount;

	private String fdPayeeBankName;

	private String fdPaymentDate;
	
	private String fdPlanPaymentDate;

	/**
	 * Holds the amount text exactly as set. The getter returns a reformatted value, so the field
	 * and getFdPaymentMoney can differ: '12.5' stored reads back as '12.50'.
	 */
	private String fdPaymentMoney;

	private String fdRate;

	private String fdStatus;
	
	private String fdBasePayBankId;
	
	private String fdBasePayBankName;
	
	private String fdCompanyId;
	
	private String fdCompanyName;
	
	private String fdBaseCurrencyId;
	
	private String fdBaseCurrencyName;
	
	private String fdBasePayWayId;
	
	private String fdBasePayWayName;
	
	private String docMainId;

	private String docMainName;

	private String fdIsExport;

	private String fdExportNumber;

	private String fdExportPersonId;

	private String fdExportPersonName;

	private String fdExportDate;

	//同行付款状态
	private String fdShowStatus;

	// 银行账号
	private String fdBankNumber;

	//跳过中间行流水号
	private String fdSkipFlag;

	private String fdPayeeCity;

	private String fdPayeeCityCode;

	//银行返回结果
	private String fdRespMsg;
	
	// 付款方式
	private String fdPaymentType;

	//银行人行联号
	private String fdPayeeBankNo;

	//单据付款人
	private String fdPaymentPersonName;

	private String fdPaymentPersonId;

	//备注
	private String fdRemarks;

	private String fdCStlchn;

	//银行指令流水号
	private String fdSerialNumber;
	
	/**
	 * Accessors for fdRefNumber, whose field is declared just below them.
	 */
	public String getFdRefNumber() {
		return fdRefNumber;
	}

	public void setFdRefNumber(String fdRefNumber) {
		this.fdRefNumber = fdRefNumber;
	}

	//银行接口参考号
	private String fdRefNumber;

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
	 * Created together with the form, so getSysNumberMainMappForm returns an object before any
	 * setter call. reset in this class does not replace it.
	 */
	private SysNumberMainMappForm sysNumberMainMappForm = new SysNumberMainMappForm();

	/**
	 * Each listed field is set to null before the parent reset runs, so a form object reused for a
	 * new request starts those fields empty. fdSameDiffCity is cleared here too, although its
	 * field is declared at the end of the class.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdRefNumber=null;
		this.fdPaymentPersonName=null;
		this.fdPaymentPersonId=null;
		this.fdPayeeBankNo=null;
		this.fdPaymentType=null;
		this.docNumber=null;
		this.fdModelId=null;
		this.fdModelName=null;
		this.fdModelNumber=null;
		this.fdDetailModelId=null;
		this.fdDetailModelName=null;
		this.fdPayeeName=null;
		this.fdPayeeAccount=null;
		this.fdPayeeBankName=null;
		this.fdPaymentDate=null;
		this.fdPlanPaymentDate=null;
		this.fdPaymentMoney=null;
		this.fdRate=null;
		this.fdStatus=null;
		this.fdBasePayBankId=null;
		this.fdBasePayBankName=null;
		this.fdCompanyId=null;
		this.fdCompanyName=null;
		this.fdBaseCurrencyId=null;
		this.fdBaseCurrencyName=null;
		this.fdBasePayWayId=null;
		this.fdBasePayWayName=null;
		this.fdIsExport=null;
		this.fdExportNumber=null;
		this.fdExportPersonId=null;
		this.fdExportPersonName=null;
		this.fdExportDate=null;
	    this.fdShowStatus=null;
		this.fdBankNumber=null;
		this.fdSkipFlag=null;
		this.fdPayeeCity=null;
		this.fdPayeeCityCode=null;
		this.fdRespMsg=null;
		this.fdRemarks=null;
		this.fdCStlchn=null;
		this.fdSameDiffCity=null;
		super.reset(mapping, request);
	}

	/**
	 * Names the model class that this form's values are converted into.
	 */
	public Class<FsscCashierPaymentDetail> getModelClass() {
		return FsscCashierPaymentDetail.class;
	}

	public FormToModelPropertyMap getToModelPropertyMap() {
		// Lazy build: the first call from any instance fills the static map, and later calls
		// return that same map. An entry added here therefore applies to every instance of this
		// form.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Parent entries are copied first, so each put below replaces any parent entry that
			// uses the same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The payment date is converted with the 'datetime' type, so it keeps the time of day.
			// The planned date on the next entry uses 'date' only.
			toModelPropertyMap.put("fdPaymentDate",
					new FormConvertor_Common("fdPaymentDate").setDateTimeType("datetime"));
			toModelPropertyMap.put("fdPlanPaymentDate",
					new FormConvertor_Common("fdPlanPaymentDate").setDateTimeType("date"));
			// Each ID string is mapped to the model property without the Id suffix, for example
			// fdBasePayBankId to fdBasePayBank. The value is resolved as an instance of the
			// basedata class given.
			toModelPropertyMap.put("fdBasePayBankId",
					new FormConvertor_IDToModel("fdBasePayBank", EopBasedataPayBank.class));
			toModelPropertyMap.put("fdCompanyId",
					new FormConvertor_IDToModel("fdCompany", EopBasedataCompany.class));
			toModelPropertyMap.put("fdBaseCurrencyId",
					new FormConvertor_IDToModel("fdBaseCurrency", EopBasedataCurrency.class));
			toModelPropertyMap.put("fdBasePayWayId",
					new FormConvertor_IDToModel("fdBasePayWay", EopBasedataPayWay.class));
		}
		return toModelPropertyMap;
	}

	/**
	 * Returns the instance created with the form unless the setter has replaced it.
	 */
	public SysNumberMainMappForm getSysNumberMainMappForm() {
		return sysNumberMainMappForm;
	}

	/**
	 * Replaces the numbering form outright; passing null makes the getter return null.
	 */
	public void setSysNumberMainMappForm(SysNumberMainMappForm frm) {
		this.sysNumberMainMappForm = frm;
	}
	
	public String getFdPaymentPersonName() {
		return fdPaymentPersonName;
	}

	public void setFdPaymentPersonName(String fdPaymentPersonName) {
		this.fdPaymentPersonName = fdPaymentPersonName;
	}

	public String getFdPaymentPersonId() {
		return fdPaymentPersonId;
	}

	public void setFdPaymentPersonId(String fdPaymentPersonId) {
		this.fdPaymentPersonId = fdPaymentPersonId;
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

	public String getFdPaymentDate() {
		return fdPaymentDate;
	}

	public void setFdPaymentDate(String fdPaymentDate) {
		this.fdPaymentDate = fdPaymentDate;
	}

	public String getFdPlanPaymentDate() {
		return fdPlanPaymentDate;
	}

	public void setFdPlanPaymentDate(String fdPlanPaymentDate) {
		this.fdPlanPaymentDate = fdPlanPaymentDate;
	}

	/**
	 * Parses the stored text as a double and formats it on every read. Nothing is cached, and the
	 * field keeps its raw text.
	 */
	public String getFdPaymentMoney() {
		// 金额至少保留两位小数，最多三位
    	if(StringUtil.isNull(this.fdPaymentMoney)){
    		// Values that StringUtil.isNull flags are returned as stored, so Double.valueOf is
    		// never called on them.
    		return this.fdPaymentMoney;
    	}
        // The pattern '0.00#' forces two decimals and allows a third: '100' gives '100.00', '12.5'
        // gives '12.50' and '3.14159' gives '3.142'. The pattern has no grouping, so '1234567'
        // gives '1234567.00'. Text that Double.valueOf cannot parse throws NumberFormatException,
        // and the decimal separator follows the default locale.
        return new DecimalFormat("0.00#").format(Double.valueOf(this.fdPaymentMoney));
	}

	/**
	 * Stores the text unchanged; formatting happens only in the getter.
	 */
	public void setFdPaymentMoney(String fdPaymentMoney) {
		this.fdPaymentMoney = fdPaymentMoney;
	}

	/**
	 * Returns the rate text as stored. Unlike the amount, it is not reformatted on read.
	 */
	public String getFdRate() {
		return fdRate;
	}

	public void setFdRate(String fdRate) {
		this.fdRate = fdRate;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}
	
	/**
	 * The ID held here is what getToModelPropertyMap converts into the fdBasePayBank reference.
	 * fdBasePayBankName is a separate text field that the mapping built in this class does not
	 * touch.
	 */
	public String getFdBasePayBankId() {
		return fdBasePayBankId;
	}

	public void setFdBasePayBankId(String fdBasePayBankId) {
		this.fdBasePayBankId = fdBasePayBankId;
	}
	
	public String getFdBasePayBankName() {
		return fdBasePayBankName;
	}

	public void setFdBasePayBankName(String fdBasePayBankName) {
		this.fdBasePayBankName = fdBasePayBankName;
	}
	
	/**
	 * The same ID-to-reference rule applies here, with fdCompany as the target property.
	 */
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
	
	/**
	 * The same ID-to-reference rule applies here, with fdBaseCurrency as the target property.
	 */
	public String getFdBaseCurrencyId() {
		return fdBaseCurrencyId;
	}

	public void setFdBaseCurrencyId(String fdBaseCurrencyId) {
		this.fdBaseCurrencyId = fdBaseCurrencyId;
	}
	
	public String getFdBaseCurrencyName() {
		return fdBaseCurrencyName;
	}

	public void setFdBaseCurrencyName(String fdBaseCurrencyName) {
		this.fdBaseCurrencyName = fdBaseCurrencyName;
	}
	
	/**
	 * The same ID-to-reference rule applies here, with fdBasePayWay as the target property.
	 */
	public String getFdBasePayWayId() {
		return fdBasePayWayId;
	}

	public void setFdBasePayWayId(String fdBasePayWayId) {
		this.fdBasePayWayId = fdBasePayWayId;
	}
	public String getFdBasePayWayName() {
		return fdBasePayWayName;
	}

	public void setFdBasePayWayName(String fdBasePayWayName) {
		this.fdBasePayWayName = fdBasePayWayName;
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

	public String getFdIsExport() {
		return fdIsExport;
	}

	public void setFdIsExport(String fdIsExport) {
		this.fdIsExport = fdIsExport;
	}

	public String getFdExportNumber() {
		return fdExportNumber;
	}

	public void setFdExportNumber(String fdExportNumber) {
		this.fdExportNumber = fdExportNumber;
	}

	public String getFdExportPersonId() {
		return fdExportPersonId;
	}

	public void setFdExportPersonId(String fdExportPersonId) {
		this.fdExportPersonId = fdExportPersonId;
	}

	public String getFdExportPersonName() {
		return fdExportPersonName;
	}

	public void setFdExportPersonName(String fdExportPersonName) {
		this.fdExportPersonName = fdExportPersonName;
	}

	public String getFdExportDate() {
		return fdExportDate;
	}

	public void setFdExportDate(String fdExportDate) {
		this.fdExportDate = fdExportDate;
	}

	public String getFdShowStatus() {
		return fdShowStatus;
	}

	public void setFdShowStatus(String fdShowStatus) {
		this.fdShowStatus = fdShowStatus;
	}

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
	 * fdSerialNumber has accessors here and is described at its field.
	 */
	public String getFdSerialNumber() {
		return fdSerialNumber;
	}

	public void setFdSerialNumber(String fdSerialNumber) {
		this.fdSerialNumber = fdSerialNumber;
	}

	// 是否同城
	private String fdSameDiffCity;

    /**
     * Accessors for fdSameDiffCity, whose field is declared just above. It is one of the fields
     * cleared in reset.
     */
    public String getFdSameDiffCity() {
        return fdSameDiffCity;
    }

    public void setFdSameDiffCity(String fdSameDiffCity) {
        this.fdSameDiffCity = fdSameDiffCity;
    }
}
