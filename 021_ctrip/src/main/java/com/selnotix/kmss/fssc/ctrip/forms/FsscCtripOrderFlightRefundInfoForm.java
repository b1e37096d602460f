/*
 * Holds one air-ticket refund record as request-bound strings and defines how they become an
 * FsscCtripOrderFlightRefundInfo model. reset clears every refund field and the link to the owning
 * flight order. getToModelPropertyMap is built once per class and shared by all instances. It
 * gives the three refund timestamps a date conversion and turns docMainId into a docMain reference
 * to an FsscCtripOrderFlightInfo. Amounts and status codes stay text, with no converter of their
 * own here.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderFlightInfo;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderFlightRefundInfo;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

/**
 * 机票退票信息表信息
 */
public class FsscCtripOrderFlightRefundInfoForm extends ExtendForm {

    /**
     * Shared across all instances of this form; the first getToModelPropertyMap call fills it and
     * later calls reuse it.
     */
    private static FormToModelPropertyMap toModelPropertyMap;
    
    /**
     * 退废申请单中的orderId字段，一般情况下与主单号相同，当改签才有特定值
     */
    private String fdRefundOrderId;
    /**
     * 退废申请(票)的tokenNO
     */
    private String fdTokenNo;
    /**
     * 是否经审批，Y-是 N-否
     */
    private String fdAudited;
    /**
     * 客人支付的额外费用。包括客人自愿升舱或改订，以及直接购票的旅行金额、保险费、手续费
     */
    private String fdPayCustomerAmount;
    /**
     * 退款至客人旅行金的余额
     */
    private String fdPayCustomerTravelMoney;
    /**
     * 退款申请时间
     */
    private String fdRefundAplyTime;
    /**
     * 审核时间
     */
    private String fdRefundAuditedTime;
    /**
     * 退款时间
     */
    private String fdRefundTime;
    /**
     * 退款信息描述
     */
    private String fdRefundDesc;
    /**
     * 订单状态，值对应如下：INIT-初始化，AUDITING-等待审核，AUDITED-审核通过，AUDITED_NOT_PASS-审核不通过，REFUNDING-等待退款，CANCELED-取消，REFUNDED-已退款，REFUND_FAIL-退款失败
     */
    private String fdRefundStatus;
    /**
     * 订单状态描述
     */
    private String fdRefundStatusDesc;
    /**
     * 退款原因.包括：退款(废票)、改签(退)
     */
    private String fdRefundResonDesc;
    
    /**
     * Id of the owning flight order; the conversion map turns it into the model's docMain
     * reference.
     */
    private String docMainId;
    /**
     * Has no converter entry. This form's reset clears it together with docMainId and docIndex.
     */
    private String docMainName;
    private String docIndex;
    
    /**
     * file and fdImportType are left out of both reset and the conversion map, so a reused form
     * keeps their earlier values.
     */
    private FormFile file;
    /**
     * 导入类型
     */
    private String fdImportType;
    
    /**
     * Nulls all twelve refund fields and the three doc fields before the parent reset; file and
     * fdImportType are not touched.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdRefundOrderId = null;
        this.fdTokenNo = null;
        this.fdAudited = null;
        // The amount fields are reset like any other string. No numeric conversion is registered
        // for them in this form.
        this.fdPayCustomerAmount = null;
        this.fdPayCustomerTravelMoney = null;
        this.fdRefundAplyTime = null;
        this.fdRefundAuditedTime = null;
        this.fdRefundTime = null;
        this.fdRefundDesc = null;
        this.fdRefundStatus = null;
        this.fdRefundStatusDesc = null;
        this.fdRefundResonDesc = null;
        // Clearing the order link here means a reused form does not carry over the previous
        // request's docMainId or docMainName.
        this.docMainId = null;
        this.docMainName = null;
        this.docIndex = null;
        // The parent reset runs after this class's fields are cleared.
        super.reset(mapping, request);
    }
    
    /**
     * Names the refund model type that this form's values are copied into.
     */
    public Class<FsscCtripOrderFlightRefundInfo> getModelClass() {
        return FsscCtripOrderFlightRefundInfo.class;
    }

    /**
     * Built lazily: the first call copies the parent's entries and then adds four entries of its
     * own. Later calls return the cached map.
     */
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // The application, audit and refund times each get their own "date" entry, so all
            // three convert the same way. A new timestamp field would need its own entry here.
            toModelPropertyMap.put("fdRefundAplyTime",
                    new FormConvertor_Common("fdRefundAplyTime").setDateTimeType("date"));
            toModelPropertyMap.put("fdRefundAuditedTime",
                    new FormConvertor_Common("fdRefundAuditedTime").setDateTimeType("date"));
            toModelPropertyMap.put("fdRefundTime",
                    new FormConvertor_Common("fdRefundTime").setDateTimeType("date"));
            // Resolves docMainId into the model's docMain property as an FsscCtripOrderFlightInfo,
            // tying the refund to its flight order.
            toModelPropertyMap.put("docMainId",
                    new FormConvertor_IDToModel("docMain", FsscCtripOrderFlightInfo.class));
        }
        return toModelPropertyMap;
    }

    public String getFdRefundOrderId() {
        return fdRefundOrderId;
    }

    public void setFdRefundOrderId(String fdRefundOrderId) {
        this.fdRefundOrderId = fdRefundOrderId;
    }

    public String getFdTokenNo() {
        return fdTokenNo;
    }

    public void setFdTokenNo(String fdTokenNo) {
        this.fdTokenNo = fdTokenNo;
    }

    public String getFdAudited() {
        return fdAudited;
    }

    public void setFdAudited(String fdAudited) {
        this.fdAudited = fdAudited;
    }

    public String getFdPayCustomerAmount() {
        return fdPayCustomerAmount;
    }

    public void setFdPayCustomerAmount(String fdPayCustomerAmount) {
        this.fdPayCustomerAmount = fdPayCustomerAmount;
    }

    public String getFdPayCustomerTravelMoney() {
        return fdPayCustomerTravelMoney;
    }

    public void setFdPayCustomerTravelMoney(String fdPayCustomerTravelMoney) {
        this.fdPayCustomerTravelMoney = fdPayCustomerTravelMoney;
    }

    public String getFdRefundAplyTime() {
        return fdRefundAplyTime;
    }

    public void setFdRefundAplyTime(String fdRefundAplyTime) {
        this.fdRefundAplyTime = fdRefundAplyTime;
    }

    public String getFdRefundAuditedTime() {
        return fdRefundAuditedTime;
    }

    public void setFdRefundAuditedTime(String fdRefundAuditedTime) {
        this.fdRefundAuditedTime = fdRefundAuditedTime;
    }

    public String getFdRefundTime() {
        return fdRefundTime;
    }

    public void setFdRefundTime(String fdRefundTime) {
        this.fdRefundTime = fdRefundTime;
    }

    public String getFdRefundDesc() {
        return fdRefundDesc;
    }

    public void setFdRefundDesc(String fdRefundDesc) {
        this.fdRefundDesc = fdRefundDesc;
    }

    /**
     * Returns the status code as sent; nothing here checks it against the listed values.
     */
    public String getFdRefundStatus() {
        return fdRefundStatus;
    }

    public void setFdRefundStatus(String fdRefundStatus) {
        this.fdRefundStatus = fdRefundStatus;
    }

    public String getFdRefundStatusDesc() {
        return fdRefundStatusDesc;
    }

    public void setFdRefundStatusDesc(String fdRefundStatusDesc) {
        this.fdRefundStatusDesc = fdRefundStatusDesc;
    }

    public String getFdRefundResonDesc() {
        return fdRefundResonDesc;
    }

    public void setFdRefundResonDesc(String fdRefundResonDesc) {
        this.fdRefundResonDesc = fdRefundResonDesc;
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

    public String getDocIndex() {
        return docIndex;
    }

    public void setDocIndex(String docIndex) {
        this.docIndex = docIndex;
    }

    public FormFile getFile() {
        return file;
    }

    public void setFile(FormFile file) {
        this.file = file;
    }

    /**
     * Returns the import type text, which has no conversion entry and is not cleared by reset.
     */
    public String getFdImportType() {
        return fdImportType;
    }

    public void setFdImportType(String fdImportType) {
        this.fdImportType = fdImportType;
    }
}
