/*
 * Holds one settlement record for a train order: identifiers, the passenger name, itemised fees as
 * Double values, a settled amount with and without postage, batch data and a checked flag. It
 * joins BaseModel the same way the train mapping class does, by naming its form class and building
 * a cached static property map. Here, though, the map adds date convertors for the four Date
 * fields instead of nested-path entries. recalculateFields only defers to the parent, so every
 * amount, totals included, is stored as given and never summed from the fee fields here.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripTrainSettleInfoForm;

import java.util.Date;

/**
 * 携程火车票订单结算信息
 */
public class FsscCtripTrainSettleInfo extends BaseModel {

    /**
     * Cached map shared by every instance; null until the first getToFormPropertyMap call fills
     * it.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public Class<FsscCtripTrainSettleInfoForm> getFormClass() {
        return FsscCtripTrainSettleInfoForm.class;
    }

    /**
     * Copies BaseModel's entries first, then puts a convertor for each Date field; because the
     * later put wins, these four keys end up with the date convertor even if the parent mapped
     * them another way.
     */
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (FsscCtripTrainSettleInfo.toFormPropertyMap == null) {
            FsscCtripTrainSettleInfo.toFormPropertyMap = new ModelToFormPropertyMap();
            FsscCtripTrainSettleInfo.toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // Each convertor is built for the same property name it is stored under and set to the
            // date type, so ModelConvertor_Common handles these values as dates on the way to the
            // form.
            FsscCtripTrainSettleInfo.toFormPropertyMap.put("fdCreateTime",new ModelConvertor_Common("fdCreateTime").setDateTimeType("date"));
            FsscCtripTrainSettleInfo.toFormPropertyMap.put("fdLastTime",new ModelConvertor_Common("fdLastTime").setDateTimeType("date"));
            FsscCtripTrainSettleInfo.toFormPropertyMap.put("fdBatchStartDate",new ModelConvertor_Common("fdBatchStartDate").setDateTimeType("date"));
            FsscCtripTrainSettleInfo.toFormPropertyMap.put("fdBatchEndDate",new ModelConvertor_Common("fdBatchEndDate").setDateTimeType("date"));
        }
        return FsscCtripTrainSettleInfo.toFormPropertyMap;
    }

    /**
     * Adds no work of its own: it runs only the parent's recalculation, so fdRealAmount and
     * fdRealAmountHasPost are not derived from the fee fields at this level.
     */
    @Override
    public void recalculateFields() {
        super.recalculateFields();
    }

    /**
     * 结算记录号
     */
    private String fdRecordId;
    /**
     * Record id and order id are plain Strings; this class enforces no uniqueness, so several
     * records can carry the same order id.
     */
    public String getFdRecordId() { return this.fdRecordId; }
    public void setFdRecordId(String fdRecordId) { this.fdRecordId = fdRecordId; }

    /**
     * 订单号
     */
    private String fdOrderId;
    public String getFdOrderId() { return this.fdOrderId; }
    public void setFdOrderId(String fdOrderId) { this.fdOrderId = fdOrderId; }

    /**
     * 账户号
     */
    private String fdAccountId;
    public String getFdAccountId() { return this.fdAccountId; }
    public void setFdAccountId(String fdAccountId) { this.fdAccountId = fdAccountId; }

    /**
     * 企业ID
     */
    private String fdCorpId;
    public String getFdCorpId() { return this.fdCorpId; }
    public void setFdCorpId(String fdCorpId) { this.fdCorpId = fdCorpId; }

    /**
     * 用户ID
     */
    private String fdUid;
    public String getFdUid() { return this.fdUid; }
    public void setFdUid(String fdUid) { this.fdUid = fdUid; }

    /**
     * 明细类型
     */
    private String fdDetailType;
    public String getFdDetailType() { return this.fdDetailType; }
    public void setFdDetailType(String fdDetailType) { this.fdDetailType = fdDetailType; }

    /**
     * 乘车人姓名
     */
    private String fdPassengerName;
    public String getFdPassengerName() { return this.fdPassengerName; }
    public void setFdPassengerName(String fdPassengerName) { this.fdPassengerName = fdPassengerName; }

    /**
     * 票面价
     */
    private Double fdPrice;
    /**
     * The money fields are boxed Double values that can be null, so code that adds them must
     * handle null before unboxing; Double also rounds in binary, so 0.1 plus 0.2 gives
     * 0.30000000000000004, not exactly 0.3.
     */
    public Double getFdPrice() { return this.fdPrice; }
    public void setFdPrice(Double fdPrice) { this.fdPrice = fdPrice; }

    /**
     * 保险费
     */
    private Double fdInsuranceFee;
    public Double getFdInsuranceFee() { return this.fdInsuranceFee; }
    public void setFdInsuranceFee(Double fdInsuranceFee) { this.fdInsuranceFee = fdInsuranceFee; }

    /**
     * 服务费
     */
    private Double fdServiceFee;
    public Double getFdServiceFee() { return this.fdServiceFee; }
    public void setFdServiceFee(Double fdServiceFee) { this.fdServiceFee = fdServiceFee; }

    /**
     * 退票费
     */
    private Double fdRefund;
    public Double getFdRefund() { return this.fdRefund; }
    public void setFdRefund(Double fdRefund) { this.fdRefund = fdRefund; }

    /**
     * 纸质票手续费
     */
    private Double fdPaperTicketFee;
    public Double getFdPaperTicketFee() { return this.fdPaperTicketFee; }
    public void setFdPaperTicketFee(Double fdPaperTicketFee) { this.fdPaperTicketFee = fdPaperTicketFee; }

    /**
     * 配送费
     */
    private Double fdDeliverFee;
    public Double getFdDeliverFee() { return this.fdDeliverFee; }
    public void setFdDeliverFee(Double fdDeliverFee) { this.fdDeliverFee = fdDeliverFee; }

    /**
     * 改签服务费
     */
    private Double fdRebookServiceFee;
    public Double getFdRebookServiceFee() { return this.fdRebookServiceFee; }
    public void setFdRebookServiceFee(Double fdRebookServiceFee) { this.fdRebookServiceFee = fdRebookServiceFee; }

    /**
     * 结算金额
     */
    private Double fdRealAmount;
    /**
     * Stored as given: a price of 100.0 and a service fee of 5.0 do not make this 105.0 unless the
     * caller sets it so.
     */
    public Double getFdRealAmount() { return this.fdRealAmount; }
    public void setFdRealAmount(Double fdRealAmount) { this.fdRealAmount = fdRealAmount; }

    /**
     * 结算批次号
     */
    private String fdBatchNo;
    /**
     * fdBatchNo and fdSubAccCheckBatchNo are two distinct batch numbers; neither is derived from
     * the other here.
     */
    public String getFdBatchNo() { return this.fdBatchNo; }
    public void setFdBatchNo(String fdBatchNo) { this.fdBatchNo = fdBatchNo; }

    /**
     * 结算类型
     */
    private String fdSettleType;
    public String getFdSettleType() { return this.fdSettleType; }
    public void setFdSettleType(String fdSettleType) { this.fdSettleType = fdSettleType; }

    /**
     * 创建时间
     */
    private Date fdCreateTime;
    public Date getFdCreateTime() { return this.fdCreateTime; }
    public void setFdCreateTime(Date fdCreateTime) { this.fdCreateTime = fdCreateTime; }

    /**
     * 最后时间
     */
    private Date fdLastTime;
    public Date getFdLastTime() { return this.fdLastTime; }
    public void setFdLastTime(Date fdLastTime) { this.fdLastTime = fdLastTime; }

    /**
     * 订单类型
     */
    private Integer fdOrderType;
    /**
     * The order type is a nullable Integer code; this class gives no meaning to its values.
     */
    public Integer getFdOrderType() { return this.fdOrderType; }
    public void setFdOrderType(Integer fdOrderType) { this.fdOrderType = fdOrderType; }

    /**
     * 子账户对账批次号
     */
    private String fdSubAccCheckBatchNo;
    public String getFdSubAccCheckBatchNo() { return this.fdSubAccCheckBatchNo; }
    public void setFdSubAccCheckBatchNo(String fdSubAccCheckBatchNo) { this.fdSubAccCheckBatchNo = fdSubAccCheckBatchNo; }

    /**
     * 行程号
     */
    private String fdTripId;
    public String getFdTripId() { return this.fdTripId; }
    public void setFdTripId(String fdTripId) { this.fdTripId = fdTripId; }

    /**
     * 结算币种
     */
    private String fdSettleCurrency;
    public String getFdSettleCurrency() { return this.fdSettleCurrency; }
    public void setFdSettleCurrency(String fdSettleCurrency) { this.fdSettleCurrency = fdSettleCurrency; }

    /**
     * 抢票服务费
     */
    private Double fdGrabServiceFee;
    public Double getFdGrabServiceFee() { return this.fdGrabServiceFee; }
    public void setFdGrabServiceFee(Double fdGrabServiceFee) { this.fdGrabServiceFee = fdGrabServiceFee; }

    /**
     * 邮寄服务费
     */
    private Double fdPostServiceFee;
    public Double getFdPostServiceFee() { return this.fdPostServiceFee; }
    public void setFdPostServiceFee(Double fdPostServiceFee) { this.fdPostServiceFee = fdPostServiceFee; }

    /**
     * 含邮寄费的结算金额
     */
    private Double fdRealAmountHasPost;
    /**
     * Kept apart from fdRealAmount and fdPostServiceFee; no code here checks that it equals their
     * sum.
     */
    public Double getFdRealAmountHasPost() { return this.fdRealAmountHasPost; }
    public void setFdRealAmountHasPost(Double fdRealAmountHasPost) { this.fdRealAmountHasPost = fdRealAmountHasPost; }

    /**
     * 是否已核对
     */
    private Boolean fdIsChecked;
    /**
     * A Boolean object, so it has three states: null when never set, and true or false once set.
     */
    public Boolean getFdIsChecked() { return this.fdIsChecked; }
    public void setFdIsChecked(Boolean fdIsChecked) { this.fdIsChecked = fdIsChecked; }

    /**
     * 明细子类型
     */
    private String fdSubDetailType;
    public String getFdSubDetailType() { return this.fdSubDetailType; }
    public void setFdSubDetailType(String fdSubDetailType) { this.fdSubDetailType = fdSubDetailType; }

    /**
     * 结算相关发票ID
     */
    private String fdInvoiceIds;
    /**
     * The invoice ids are held in one String; the class neither splits nor validates them.
     */
    public String getFdInvoiceIds() { return this.fdInvoiceIds; }
    public void setFdInvoiceIds(String fdInvoiceIds) { this.fdInvoiceIds = fdInvoiceIds; }

    /**
     * 批次开始时间
     */
    private Date fdBatchStartDate;
    /**
     * The batch start and end dates are two of the four Date fields that get a date convertor in
     * the property map; nothing here checks that the start does not fall after the end.
     */
    public Date getFdBatchStartDate() { return this.fdBatchStartDate; }
    public void setFdBatchStartDate(Date fdBatchStartDate) { this.fdBatchStartDate = fdBatchStartDate; }

    /**
     * 批次结束时间
     */
    private Date fdBatchEndDate;
    public Date getFdBatchEndDate() { return this.fdBatchEndDate; }
    public void setFdBatchEndDate(Date fdBatchEndDate) { this.fdBatchEndDate = fdBatchEndDate; }

}
