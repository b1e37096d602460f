/*
 * Holds the request values for one hotel settlement record as plain strings, each with a getter
 * and setter pair so the web layer can bind request parameters to it by name. reset clears every
 * field and then hands over to the parent form's reset, and getModelClass ties the form to
 * FsscCtripHotelSettleInfo. getToModelPropertyMap builds, once per class, the table that tells the
 * conversion layer how to turn these strings into model values. That table is the parent form's
 * entries plus date converters for the two timestamp fields and the two batch dates.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripHotelSettleInfo;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Every field is a String, including prices, quantities, fees and times. No parsing happens in
 * this class, so it accepts any text, including empty or badly formed numbers, and leaves checking
 * to whatever reads or converts it.
 */
public class FsscCtripHotelSettleInfoForm extends ExtendForm {

    /**
     * Shared by all instances and built lazily in getToModelPropertyMap. It is volatile and is
     * assigned only after all its entries are put, so a thread that sees a non-null value also
     * sees the fully filled map.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;

    private String fdRecordId;

    public String getFdRecordId() {
        return this.fdRecordId;
    }

    public void setFdRecordId(String fdRecordId) {
        this.fdRecordId = fdRecordId;
    }

    private String fdOrderId;

    public String getFdOrderId() {
        return this.fdOrderId;
    }

    public void setFdOrderId(String fdOrderId) {
        this.fdOrderId = fdOrderId;
    }

    private String fdAccountId;

    public String getFdAccountId() {
        return this.fdAccountId;
    }

    public void setFdAccountId(String fdAccountId) {
        this.fdAccountId = fdAccountId;
    }

    private String fdUid;

    public String getFdUid() {
        return this.fdUid;
    }

    public void setFdUid(String fdUid) {
        this.fdUid = fdUid;
    }

    private String fdDetailType;

    public String getFdDetailType() {
        return this.fdDetailType;
    }

    public void setFdDetailType(String fdDetailType) {
        this.fdDetailType = fdDetailType;
    }

    private String fdPayType;

    public String getFdPayType() {
        return this.fdPayType;
    }

    public void setFdPayType(String fdPayType) {
        this.fdPayType = fdPayType;
    }

    private String fdHotelType;

    public String getFdHotelType() {
        return this.fdHotelType;
    }

    public void setFdHotelType(String fdHotelType) {
        this.fdHotelType = fdHotelType;
    }

    /**
     * fdPrice, fdQuantity, fdAmount, fdServiceFee and fdExtraCharge get no converter of their own
     * in getToModelPropertyMap. Their text is handled by whatever the inherited map provides for
     * them, and nothing here checks that fdAmount agrees with fdPrice and fdQuantity.
     */
    private String fdPrice;

    public String getFdPrice() {
        return this.fdPrice;
    }

    public void setFdPrice(String fdPrice) {
        this.fdPrice = fdPrice;
    }

    private String fdQuantity;

    public String getFdQuantity() {
        return this.fdQuantity;
    }

    public void setFdQuantity(String fdQuantity) {
        this.fdQuantity = fdQuantity;
    }

    private String fdAmount;

    public String getFdAmount() {
        return this.fdAmount;
    }

    public void setFdAmount(String fdAmount) {
        this.fdAmount = fdAmount;
    }

    private String fdServiceFee;

    public String getFdServiceFee() {
        return this.fdServiceFee;
    }

    public void setFdServiceFee(String fdServiceFee) {
        this.fdServiceFee = fdServiceFee;
    }

    private String fdExtraCharge;

    public String getFdExtraCharge() {
        return this.fdExtraCharge;
    }

    public void setFdExtraCharge(String fdExtraCharge) {
        this.fdExtraCharge = fdExtraCharge;
    }

    private String fdAccCheckBatchNo;

    public String getFdAccCheckBatchNo() {
        return this.fdAccCheckBatchNo;
    }

    public void setFdAccCheckBatchNo(String fdAccCheckBatchNo) {
        this.fdAccCheckBatchNo = fdAccCheckBatchNo;
    }

    /**
     * One of the two time fields given a date converter with no fixed type, so both a bare date
     * and a date with a time of day can be bound here.
     */
    private String fdCreateTime;

    public String getFdCreateTime() {
        return this.fdCreateTime;
    }

    public void setFdCreateTime(String fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    private String fdDatachangeLasttime;

    public String getFdDatachangeLasttime() {
        return this.fdDatachangeLasttime;
    }

    public void setFdDatachangeLasttime(String fdDatachangeLasttime) {
        this.fdDatachangeLasttime = fdDatachangeLasttime;
    }

    private String fdOrderType;

    public String getFdOrderType() {
        return this.fdOrderType;
    }

    public void setFdOrderType(String fdOrderType) {
        this.fdOrderType = fdOrderType;
    }

    private String fdSubAccCheckBatchNo;

    public String getFdSubAccCheckBatchNo() {
        return this.fdSubAccCheckBatchNo;
    }

    public void setFdSubAccCheckBatchNo(String fdSubAccCheckBatchNo) {
        this.fdSubAccCheckBatchNo = fdSubAccCheckBatchNo;
    }

    private String fdTripId;

    public String getFdTripId() {
        return this.fdTripId;
    }

    public void setFdTripId(String fdTripId) {
        this.fdTripId = fdTripId;
    }

    private String fdSettlementCurrency;

    public String getFdSettlementCurrency() {
        return this.fdSettlementCurrency;
    }

    public void setFdSettlementCurrency(String fdSettlementCurrency) {
        this.fdSettlementCurrency = fdSettlementCurrency;
    }

    private String fdIsChecked;

    public String getFdIsChecked() {
        return this.fdIsChecked;
    }

    public void setFdIsChecked(String fdIsChecked) {
        this.fdIsChecked = fdIsChecked;
    }

    /**
     * Kept as a single string. This form neither splits it into separate values nor gives it a
     * converter of its own.
     */
    private String invoiceids;

    public String getInvoiceids() {
        return this.invoiceids;
    }

    public void setInvoiceids(String invoiceids) {
        this.invoiceids = invoiceids;
    }

    /**
     * fdBatchStartDate and fdBatchEndDate are the only fields given the "date" setting in
     * getToModelPropertyMap, unlike the two untyped time fields above them.
     */
    private String fdBatchStartDate;

    public String getFdBatchStartDate() {
        return this.fdBatchStartDate;
    }

    public void setFdBatchStartDate(String fdBatchStartDate) {
        this.fdBatchStartDate = fdBatchStartDate;
    }

    private String fdBatchEndDate;

    public String getFdBatchEndDate() {
        return this.fdBatchEndDate;
    }

    public void setFdBatchEndDate(String fdBatchEndDate) {
        this.fdBatchEndDate = fdBatchEndDate;
    }

    @Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {

        // Sets all 23 fields to null before the parent reset runs, so values from an earlier
        // binding do not survive a reset. A field added to this class needs its own line here, or
        // it keeps its old value.
        this.fdRecordId = null;
        this.fdOrderId = null;
        this.fdAccountId = null;
        this.fdUid = null;
        this.fdDetailType = null;
        this.fdPayType = null;
        this.fdHotelType = null;
        this.fdPrice = null;
        this.fdQuantity = null;
        this.fdAmount = null;
        this.fdServiceFee = null;
        this.fdExtraCharge = null;
        this.fdAccCheckBatchNo = null;
        this.fdCreateTime = null;
        this.fdDatachangeLasttime = null;
        this.fdOrderType = null;
        this.fdSubAccCheckBatchNo = null;
        this.fdTripId = null;
        this.fdSettlementCurrency = null;
        this.fdIsChecked = null;
        this.invoiceids = null;
        this.fdBatchStartDate = null;
        this.fdBatchEndDate = null;
        super.reset(mapping, request);
    }

	/**
	 * Names the model class this form maps to, FsscCtripHotelSettleInfo, which the conversion
	 * layer pairs with the property map below.
	 */
	public Class<FsscCtripHotelSettleInfo> getModelClass() {
        return FsscCtripHotelSettleInfo.class;
    }

    @Override
	public FormToModelPropertyMap getToModelPropertyMap() {
        // The first caller builds the map. If two threads arrive together, both may build one and
        // the later assignment wins, but both maps hold the same entries, so either gives the same
        // mapping.
        if (toModelPropertyMap == null) {
            // The map is filled in a local variable and stored in the static field only at the
            // end, so no caller gets a half-built map from that field.
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            // The parent's entries are copied in first, and this class then adds its four date
            // entries on top of that inherited mapping.
            map.putAll(super.getToModelPropertyMap());
            // 将日期型属性字段按日期类型转换
            map.put("fdCreateTime", new FormConvertor_Common(
                    "fdCreateTime"));
            map.put("fdDatachangeLasttime",
                    new FormConvertor_Common("fdDatachangeLasttime"));
            // The two time fields above set no type, so the text decides: a date alone, or a date
            // with its time of day. The batch start and end dates use the "date" setting, so their
            // text must be in a form that converter accepts.
            map.put("fdBatchStartDate",
                    new FormConvertor_Common("fdBatchStartDate")
                            .setDateTimeType("date"));
            map.put("fdBatchEndDate",
                    new FormConvertor_Common("fdBatchEndDate")
                            .setDateTimeType("date"));
            // Assigning the finished map as the last step is what lets the volatile read above see
            // either null or a complete map, never a partial one.
            toModelPropertyMap = map;
        }
        // Each later call skips the build and returns the same shared map.
        return toModelPropertyMap;
    }
}
