/*
 * Carries the string values of one car settlement record between a web request and the
 * FsscCtripCarSettleInfo model, as a form bean built on ExtendForm. Amounts, fees, codes and times
 * are all held as text, with no parsing or checks in this class. reset nulls all 29 fields and
 * then calls the superclass reset. getModelClass names the model, and getToModelPropertyMap adds
 * converters for four time and date fields on top of the inherited map, building that map once and
 * sharing it across instances.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripCarSettleInfo;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 用车确认账单信息表 Form
 *
 */
public class FsscCtripCarSettleInfoForm extends ExtendForm {

    /**
     * 租车记录ID
     */
    private String fdRecordId;

    /**
     * 批次号
     */
    private String fdBatchNo;

    /**
     * 业务时间
     */
    private String fdCreateTime;

    /**
     * 数据更新时间
     */
    private String fdDataLasttime;

    /**
     * 业务类型
     */
    private String fdProductType;

    /**
     * 单据ID
     */
    private String fdOrderId;

    /**
     * 订单UID
     */
    private String fdUid;

    /**
     * 账单三级科目
     */
    private String fdDetailType;

    /**
     * 结算类型
     */
    private String fdSettleType;

    /**
     * 携程卡卡号
     */
    private String fdCtripCardNo;

    /**
     * 价格
     */
    private String fdAmount;

    /**
     * 费用总计
     */
    private String fdCarAddTaxAmount;

    /**
     * 基础费用明细（展示类） 格式：“费用项名称:金额”
     */
    private String fdCarBasicFeeDetail;

    /**
     * 增值费用 JSON String格式为 ，[{“Category”:“gps”,“Amount”:6.0},{“Category”:“sound” ,“Amount”:7.0},{“Category”:“insurance”,“Amount”:8.0},{“Carry” :“servicePackage”,“Amount”:9.0}]
     */
    private String fdCarValueAddFee;

    /**
     * 增值费用明细
     */
    private String fdCarValueAddFeeDetail;

    /**
     * 补计费用（传null） 格式：“费用项名称：金额”
     */
    private String fdPenaltyFee;

    /**
     * 实付费用(0:代表不需要用户支付)
     */
    private String fdRealAmount;

    /**
     * 服务费
     */
    private String fdServerFee;

    /**
     * 快递费
     */
    private String fdExpressFee;

    /**
     * 业务类型：VB7系统 用车账单明细
     */
    private String fdOrderType;

    /**
     * 子账户结账批次号
     */
    private String fdSubAccCheckBatchNo;

    /**
     * 行程单号
     */
    private String fdTripId;

    /**
     * 结算币种
     */
    private String fdSettleCurrency;

    /**
     * 结算后追加邮寄费（传0）
     */
    private String fdPostServiceFee;

    /**
     * 结算后追加结算金额（传0）
     */
    private String fdRealAmountHasPost;

    /**
     * 0表示未确认，1表示确认，2表示异常,3,已经开票，9;携程后台自行处理，不需用户处理
     */
    private String fdIsChecked;

    /**
     * Unlike its neighbours, this field has no description; it is one plain string that this class
     * neither splits nor checks, and it gets no converter entry in getToModelPropertyMap.
     */
    private String fdInvoiceIds;

    /**
     * 用车时间
     */
    private String fdBatchStartDate;
    /**
     * 用车结束时间
     */
    private String fdBatchEndDate;

    /**
     * Clears all 29 fields declared above, one line per field, so a form reused for a new request
     * carries none of the last record's amounts or IDs; a new field needs a line here too, or it
     * keeps its old value.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdRecordId = null;
        this.fdBatchNo = null;
        this.fdCreateTime = null;
        this.fdDataLasttime = null;
        this.fdProductType = null;
        this.fdOrderId = null;
        this.fdUid = null;
        this.fdDetailType = null;
        this.fdSettleType = null;
        this.fdCtripCardNo = null;
        this.fdAmount = null;
        this.fdCarAddTaxAmount = null;
        this.fdCarBasicFeeDetail = null;
        this.fdCarValueAddFee = null;
        this.fdCarValueAddFeeDetail = null;
        this.fdPenaltyFee = null;
        this.fdRealAmount = null;
        this.fdServerFee = null;
        this.fdExpressFee = null;
        this.fdOrderType = null;
        this.fdSubAccCheckBatchNo = null;
        this.fdTripId = null;
        this.fdSettleCurrency = null;
        this.fdPostServiceFee = null;
        this.fdRealAmountHasPost = null;
        this.fdIsChecked = null;
        this.fdInvoiceIds = null;
        this.fdBatchStartDate = null;
        this.fdBatchEndDate = null;

        super.reset(mapping, request);
    }

    /**
     * Links the form to FsscCtripCarSettleInfo; the generic return type gives callers that class
     * directly, with no cast.
     */
    public Class<FsscCtripCarSettleInfo> getModelClass() {
        return FsscCtripCarSettleInfo.class;
    }

    /**
     * Declared static, so one map serves every instance of this form; it stays null until the
     * first call to getToModelPropertyMap.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    /**
     * Builds the map on the first call: a new map, then every entry from the superclass map, then
     * the four converters below; every later call returns that same object.
     */
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // This copy runs only once, so the superclass map is read on the first call alone, and
            // later changes to what it returns are not seen here.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // The two time fields set no type, so the text decides; the two batch dates use "date".
            // Every other field here has no converter of its own, including the amounts, fees and
            // fdIsChecked. A new date or time field therefore needs its own line in this block.
            toModelPropertyMap.put("fdCreateTime", new FormConvertor_Common("fdCreateTime"));
            // Each converter is built with the same name as the key it is stored under, so
            // renaming a field means changing both strings together.
            toModelPropertyMap.put("fdDataLasttime", new FormConvertor_Common("fdDataLasttime"));
            // put receives the value that setDateTimeType returns, so this chained form relies on
            // that call handing back the converter itself.
            toModelPropertyMap.put("fdBatchStartDate", new FormConvertor_Common("fdBatchStartDate").setDateTimeType("date"));
            toModelPropertyMap.put("fdBatchEndDate", new FormConvertor_Common("fdBatchEndDate").setDateTimeType("date"));
        }

        // Callers get the shared static map, so an entry one caller adds to it applies to every
        // instance.
        return toModelPropertyMap;
    }

    /**
     * Every accessor pair from here down returns the stored string as is and stores the given one,
     * null included, without trimming, parsing or range checks.
     */
    public String getFdRecordId() {
        return fdRecordId;
    }

    public void setFdRecordId(String fdRecordId) {
        this.fdRecordId = fdRecordId;
    }

    public String getFdBatchNo() {
        return fdBatchNo;
    }

    public void setFdBatchNo(String fdBatchNo) {
        this.fdBatchNo = fdBatchNo;
    }

    /**
     * Returns the raw time text exactly as set; turning it into a time value is left to the
     * converter registered under fdCreateTime.
     */
    public String getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(String fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    public String getFdDataLasttime() {
        return fdDataLasttime;
    }

    public void setFdDataLasttime(String fdDataLasttime) {
        this.fdDataLasttime = fdDataLasttime;
    }

    public String getFdProductType() {
        return fdProductType;
    }

    public void setFdProductType(String fdProductType) {
        this.fdProductType = fdProductType;
    }

    public String getFdOrderId() {
        return fdOrderId;
    }

    public void setFdOrderId(String fdOrderId) {
        this.fdOrderId = fdOrderId;
    }

    public String getFdUid() {
        return fdUid;
    }

    public void setFdUid(String fdUid) {
        this.fdUid = fdUid;
    }

    public String getFdDetailType() {
        return fdDetailType;
    }

    public void setFdDetailType(String fdDetailType) {
        this.fdDetailType = fdDetailType;
    }

    public String getFdSettleType() {
        return fdSettleType;
    }

    public void setFdSettleType(String fdSettleType) {
        this.fdSettleType = fdSettleType;
    }

    public String getFdCtripCardNo() {
        return fdCtripCardNo;
    }

    public void setFdCtripCardNo(String fdCtripCardNo) {
        this.fdCtripCardNo = fdCtripCardNo;
    }

    /**
     * Amounts come back as the exact text set, so "12.50" stays "12.50" with no rounding, and a
     * non-numeric value is not rejected here.
     */
    public String getFdAmount() {
        return fdAmount;
    }

    public void setFdAmount(String fdAmount) {
        this.fdAmount = fdAmount;
    }

    public String getFdCarAddTaxAmount() {
        return fdCarAddTaxAmount;
    }

    public void setFdCarAddTaxAmount(String fdCarAddTaxAmount) {
        this.fdCarAddTaxAmount = fdCarAddTaxAmount;
    }

    public String getFdCarBasicFeeDetail() {
        return fdCarBasicFeeDetail;
    }

    public void setFdCarBasicFeeDetail(String fdCarBasicFeeDetail) {
        this.fdCarBasicFeeDetail = fdCarBasicFeeDetail;
    }

    /**
     * Returns the fee list exactly as set; the form neither parses it nor checks it against the
     * JSON format given on the field.
     */
    public String getFdCarValueAddFee() {
        return fdCarValueAddFee;
    }

    public void setFdCarValueAddFee(String fdCarValueAddFee) {
        this.fdCarValueAddFee = fdCarValueAddFee;
    }

    public String getFdCarValueAddFeeDetail() {
        return fdCarValueAddFeeDetail;
    }

    public void setFdCarValueAddFeeDetail(String fdCarValueAddFeeDetail) {
        this.fdCarValueAddFeeDetail = fdCarValueAddFeeDetail;
    }

    public String getFdPenaltyFee() {
        return fdPenaltyFee;
    }

    public void setFdPenaltyFee(String fdPenaltyFee) {
        this.fdPenaltyFee = fdPenaltyFee;
    }

    public String getFdRealAmount() {
        return fdRealAmount;
    }

    public void setFdRealAmount(String fdRealAmount) {
        this.fdRealAmount = fdRealAmount;
    }

    public String getFdServerFee() {
        return fdServerFee;
    }

    public void setFdServerFee(String fdServerFee) {
        this.fdServerFee = fdServerFee;
    }

    public String getFdExpressFee() {
        return fdExpressFee;
    }

    public void setFdExpressFee(String fdExpressFee) {
        this.fdExpressFee = fdExpressFee;
    }

    public String getFdOrderType() {
        return fdOrderType;
    }

    public void setFdOrderType(String fdOrderType) {
        this.fdOrderType = fdOrderType;
    }

    public String getFdSubAccCheckBatchNo() {
        return fdSubAccCheckBatchNo;
    }

    public void setFdSubAccCheckBatchNo(String fdSubAccCheckBatchNo) {
        this.fdSubAccCheckBatchNo = fdSubAccCheckBatchNo;
    }

    public String getFdTripId() {
        return fdTripId;
    }

    public void setFdTripId(String fdTripId) {
        this.fdTripId = fdTripId;
    }

    public String getFdSettleCurrency() {
        return fdSettleCurrency;
    }

    public void setFdSettleCurrency(String fdSettleCurrency) {
        this.fdSettleCurrency = fdSettleCurrency;
    }

    public String getFdPostServiceFee() {
        return fdPostServiceFee;
    }

    public void setFdPostServiceFee(String fdPostServiceFee) {
        this.fdPostServiceFee = fdPostServiceFee;
    }

    public String getFdRealAmountHasPost() {
        return fdRealAmountHasPost;
    }

    public void setFdRealAmountHasPost(String fdRealAmountHasPost) {
        this.fdRealAmountHasPost = fdRealAmountHasPost;
    }

    /**
     * Returns the status code text as set; the form does not match it against the codes listed on
     * the field, so a value such as "5" is kept unchanged.
     */
    public String getFdIsChecked() {
        return fdIsChecked;
    }

    public void setFdIsChecked(String fdIsChecked) {
        this.fdIsChecked = fdIsChecked;
    }

    public String getFdInvoiceIds() {
        return fdInvoiceIds;
    }

    public void setFdInvoiceIds(String fdInvoiceIds) {
        this.fdInvoiceIds = fdInvoiceIds;
    }

    /**
     * Pairs with fdBatchEndDate; the form does not compare the two, so an end date before the
     * start date is stored as given.
     */
    public String getFdBatchStartDate() {
        return fdBatchStartDate;
    }

    public void setFdBatchStartDate(String fdBatchStartDate) {
        this.fdBatchStartDate = fdBatchStartDate;
    }

    public String getFdBatchEndDate() {
        return fdBatchEndDate;
    }

    public void setFdBatchEndDate(String fdBatchEndDate) {
        this.fdBatchEndDate = fdBatchEndDate;
    }
}
