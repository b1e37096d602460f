/*
 * Holds a whole train-ticket order as a persistent model. It carries order, fee, invoice, audit
 * and shipping fields, plus seven child lists: passengers, tickets, payments, insurance,
 * reimbursement vouchers, invoice images and control notices. getToFormPropertyMap tells the
 * framework how to convert it to FsscCtripOrderTrainInfoForm. The creation time goes through a
 * date converter, and each child list goes through a list-to-form-list converter whose target is
 * the list name with "_Form" appended. FsscCtripOrderTrainControl entries point back to this order
 * through their docMain field. The mapping is built once into a static field and shared by all
 * orders.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderTrainInfoForm;

import java.util.Date;
import java.util.List;

/**
 * 携程订单火车票信息 数据对象
 * 
 */
@SuppressWarnings("serial")
public class FsscCtripOrderTrainInfo
        extends BaseModel {

    /**
     * 携程订单号
     */
    private String fdOrderId;

    /**
     * 差旅申请单号
     */
    private String fdTripId;

    /**
     * 员工工号
     */
    private String fdEmployeeId;

    /**
     * 订单金额
     */
    private Double fdOrderAmount;

    /**
     * 交易金额
     */
    private Double fdDealAmount;

    /**
     * 车票数量
     */
    private Integer fdTotalQuantity;

    /**
     * 备注
     */
    private String fdRemark;

    /**
     * 是否开发票
     */
    private Boolean fdNeedInvoice;

    /**
     * 发票是否包含保险
     */
    private Boolean fdIsIncludeInsuranceInvoice;

    /**
     * 订单状态
     */
    private String fdOrderStatus;

    /**
     * 订单状态名称
     */
    private String fdOrderStatusName;

    /**
     * 订单类型
     */
    private String fdOrderType;

    /**
     * 订单类型描述
     */
    private String fdOrderTypeDesc;

    /**
     * 服务费
     */
    private Double fdServiceFee;

    /**
     * 联系人邮箱
     */
    private String fdContactEmail;

    /**
     * 联系人名称
     */
    private String fdContactName;

    /**
     * 联系人电话
     */
    private String fdContactTel;

    /**
     * 订单提交人UID
     */
    private String fdUid;

    /**
     * 订单提交人名称
     */
    private String fdUserName;

    /**
     * 退票状态
     */
    private String fdRefundTicketStatus;

    /**
     * 支付类型
     */
    private String fdPaymentType;

    /**
     * 数据同步创建时间
     */
    private Date fdDataChangeCreateTime;

    /**
     * 邮寄费
     */
    private Double fdDeliverFee;

    /**
     * 纸质票手续费
     */
    private Double fdPaperTicketFee;

    /**
     * 账户名称
     */
    private String fdAccountName;

    /**
     * 确认类型
     */
    private String fdConfirmType;

    /**
     * 确认人
     */
    private String fdConfirmPerson;

    /**
     * 确认人(抄送)
     */
    private String fdConfirmPersonCc;

    /**
     * 审核结果
     */
    private String fdAuditResult;

    /**
     * 审核结果描述
     */
    private String fdAuditResultDesc;

    /**
     * 改签服务费
     */
    private Double fdChangeServiceFee;

    /**
     * 改签状态
     */
    private String fdChangeTicketStatus;

    /**
     * 改签状态名称
     */
    private String fdChangeTicketStatusName;

    /**
     * 订单渠道来源
     */
    private String fdServerFrom;

    /**
     * 是否需要大发票
     */
    private Boolean fdNeedBigInvoice;

    /**
     * 国家编码
     */
    private String fdCountryCode;

    /**
     * 平台订单号
     */
    private String fdPlatformOrderId;

    /**
     * The shipping receiver and address fields have no entry in getToFormPropertyMap and no format
     * or length checks in this class.
     */
    private String fdShipAddress;

    private String fdShipAddressDetail;

    private String fdShipZipCode;

    private String fdShipReceiverMobile;

    private String fdShipReceiverName;

    private String fdShipReceiverTel;

    /**
     * fdAreaId, fdProvince, fdCity, fdArea and fdAddress are independent strings; nothing here
     * keeps them consistent with each other or with fdShipAddress.
     */
    private String fdAreaId;

    private String fdProvince;

    private String fdCity;

    private String fdArea;

    private String fdAddress;

    /**
     * 快递公司
     */
    private String fdShipmentCompany;

    /**
     * 快递单号
     */
    private String fdShipmentNo;

    /**
     * 邮寄发送结果
     */
    private String fdDeliverStatus;

    /**
     * 邮寄失败原因
     */
    private String fdDeliverFailMessage;

    /**
     * 出行人
     */
    private List<FsscCtripOrderTrainPassenger> fdPassengerInfo;

    /**
     * 车票信息
     */
    private List<FsscCtripOrderTrainTicket> fdTicketInfo;

    /**
     * 付款信息
     */
    private List<FsscCtripOrderTrainPayment> fdPaymentInfo;

    /**
     * 保险信息
     */
    private List<FsscCtripOrderTrainInsurance> fdInsuranceInfo;

    /**
     * 报销凭证信息
     */
    private List<FsscCtripOrderTrainTinvoice> fdOrderTicketInvoice;

    /**
     * 发票图片
     */
    private List<FsscCtripOrderTrainInvoiceImage> fdInvoiceImageList;

    /**
     * 控制信息
     */
    private List<FsscCtripOrderTrainControl> fdControlList;

    /**
     * Names the form type paired with this order model. The target names registered in
     * getToFormPropertyMap are plain strings, so renaming a form property means updating them by
     * hand, since the compiler will not catch the mismatch.
     */
    @Override
    public Class<FsscCtripOrderTrainInfoForm> getFormClass() {
        return FsscCtripOrderTrainInfoForm.class;
    }

    /**
     * Static and null at first, so one mapping serves every order once the first call has filled
     * it.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // The null check limits the build to the first call; every later call returns the same
        // object.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Inherited mappings are copied in before this class registers its own entries.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // The creation time is the only Date field and the only non-list property given a
            // converter here. The converter targets a form property of the same name, with its
            // date-time type set to "date".
            toFormPropertyMap.put("fdDataChangeCreateTime",
                    new ModelConvertor_Common("fdDataChangeCreateTime")
                            .setDateTimeType("date"));
            // Each child list gets its own ModelConvertor_ModelListToFormList aimed at the list
            // name plus "_Form"; for example, fdPassengerInfo goes to fdPassengerInfo_Form and
            // fdTicketInfo goes to fdTicketInfo_Form.
            toFormPropertyMap.put("fdPassengerInfo",
                    new ModelConvertor_ModelListToFormList(
                            "fdPassengerInfo_Form"));
            toFormPropertyMap.put("fdTicketInfo",
                    new ModelConvertor_ModelListToFormList("fdTicketInfo_Form"));
            toFormPropertyMap.put("fdPaymentInfo",
                    new ModelConvertor_ModelListToFormList(
                            "fdPaymentInfo_Form"));
            toFormPropertyMap.put("fdInsuranceInfo",
                    new ModelConvertor_ModelListToFormList(
                            "fdInsuranceInfo_Form"));
            toFormPropertyMap.put("fdOrderTicketInvoice",
                    new ModelConvertor_ModelListToFormList(
                            "fdOrderTicketInvoice_Form"));
            toFormPropertyMap.put("fdInvoiceImageList",
                    new ModelConvertor_ModelListToFormList(
                            "fdInvoiceImageList_Form"));
            // fdControlList holds FsscCtripOrderTrainControl entries, whose own mapping exposes
            // this order's fdOrderId as docMainName and its fdId as docMainId.
            toFormPropertyMap.put("fdControlList",
                    new ModelConvertor_ModelListToFormList(
                            "fdControlList_Form"));
        }
        // Returns the shared map itself, so anything a caller adds to it changes the mapping for
        // every order.
        return toFormPropertyMap;
    }

    /**
     * Only delegates to BaseModel, so this order adds no derived fields during recalculation.
     * Amounts such as fdOrderAmount and fdDealAmount are stored as given, not computed from the
     * ticket or payment lists.
     */
    @Override
    public void recalculateFields() {
        super.recalculateFields();
    }

    public String getFdOrderId() {
        return fdOrderId;
    }

    public void setFdOrderId(String fdOrderId) {
        this.fdOrderId = fdOrderId;
    }

    public String getFdTripId() {
        return fdTripId;
    }

    public void setFdTripId(String fdTripId) {
        this.fdTripId = fdTripId;
    }

    public String getFdEmployeeId() {
        return fdEmployeeId;
    }

    public void setFdEmployeeId(String fdEmployeeId) {
        this.fdEmployeeId = fdEmployeeId;
    }

    /**
     * Money amounts are boxed Doubles: null means unset, and unboxing a null in arithmetic throws
     * NullPointerException.
     */
    public Double getFdOrderAmount() {
        return fdOrderAmount;
    }

    public void setFdOrderAmount(Double fdOrderAmount) {
        this.fdOrderAmount = fdOrderAmount;
    }

    public Double getFdDealAmount() {
        return fdDealAmount;
    }

    public void setFdDealAmount(Double fdDealAmount) {
        this.fdDealAmount = fdDealAmount;
    }

    /**
     * fdTotalQuantity is stored as supplied and is not checked against the size of fdTicketInfo or
     * fdPassengerInfo.
     */
    public Integer getFdTotalQuantity() {
        return fdTotalQuantity;
    }

    public void setFdTotalQuantity(Integer fdTotalQuantity) {
        this.fdTotalQuantity = fdTotalQuantity;
    }

    public String getFdRemark() {
        return fdRemark;
    }

    public void setFdRemark(String fdRemark) {
        this.fdRemark = fdRemark;
    }

    /**
     * The invoice flags are boxed Booleans with three states: true, false and null. Using a null
     * one directly as an if condition throws NullPointerException.
     */
    public Boolean getFdNeedInvoice() {
        return fdNeedInvoice;
    }

    public void setFdNeedInvoice(Boolean fdNeedInvoice) {
        this.fdNeedInvoice = fdNeedInvoice;
    }

    public Boolean getFdIsIncludeInsuranceInvoice() {
        return fdIsIncludeInsuranceInvoice;
    }

    public void setFdIsIncludeInsuranceInvoice(
            Boolean fdIsIncludeInsuranceInvoice) {
        this.fdIsIncludeInsuranceInvoice = fdIsIncludeInsuranceInvoice;
    }

    /**
     * A status code and its display name are separate fields, so setting one leaves the other
     * unchanged. The same holds for order type and its description, and for change status and its
     * name.
     */
    public String getFdOrderStatus() {
        return fdOrderStatus;
    }

    public void setFdOrderStatus(String fdOrderStatus) {
        this.fdOrderStatus = fdOrderStatus;
    }

    public String getFdOrderStatusName() {
        return fdOrderStatusName;
    }

    public void setFdOrderStatusName(String fdOrderStatusName) {
        this.fdOrderStatusName = fdOrderStatusName;
    }

    public String getFdOrderType() {
        return fdOrderType;
    }

    public void setFdOrderType(String fdOrderType) {
        this.fdOrderType = fdOrderType;
    }

    public String getFdOrderTypeDesc() {
        return fdOrderTypeDesc;
    }

    public void setFdOrderTypeDesc(String fdOrderTypeDesc) {
        this.fdOrderTypeDesc = fdOrderTypeDesc;
    }

    public Double getFdServiceFee() {
        return fdServiceFee;
    }

    public void setFdServiceFee(Double fdServiceFee) {
        this.fdServiceFee = fdServiceFee;
    }

    public String getFdContactEmail() {
        return fdContactEmail;
    }

    public void setFdContactEmail(String fdContactEmail) {
        this.fdContactEmail = fdContactEmail;
    }

    public String getFdContactName() {
        return fdContactName;
    }

    public void setFdContactName(String fdContactName) {
        this.fdContactName = fdContactName;
    }

    public String getFdContactTel() {
        return fdContactTel;
    }

    public void setFdContactTel(String fdContactTel) {
        this.fdContactTel = fdContactTel;
    }

    public String getFdUid() {
        return fdUid;
    }

    public void setFdUid(String fdUid) {
        this.fdUid = fdUid;
    }

    public String getFdUserName() {
        return fdUserName;
    }

    public void setFdUserName(String fdUserName) {
        this.fdUserName = fdUserName;
    }

    public String getFdRefundTicketStatus() {
        return fdRefundTicketStatus;
    }

    public void setFdRefundTicketStatus(String fdRefundTicketStatus) {
        this.fdRefundTicketStatus = fdRefundTicketStatus;
    }

    public String getFdPaymentType() {
        return fdPaymentType;
    }

    public void setFdPaymentType(String fdPaymentType) {
        this.fdPaymentType = fdPaymentType;
    }

    /**
     * The Date is stored and returned by reference, so a caller that mutates it also changes this
     * order's creation time.
     */
    public Date getFdDataChangeCreateTime() {
        return fdDataChangeCreateTime;
    }

    public void setFdDataChangeCreateTime(Date fdDataChangeCreateTime) {
        this.fdDataChangeCreateTime = fdDataChangeCreateTime;
    }

    /**
     * Delivery and paper-ticket fees are kept apart from fdServiceFee and fdChangeServiceFee, and
     * none of them is added into fdOrderAmount here.
     */
    public Double getFdDeliverFee() {
        return fdDeliverFee;
    }

    public void setFdDeliverFee(Double fdDeliverFee) {
        this.fdDeliverFee = fdDeliverFee;
    }

    public Double getFdPaperTicketFee() {
        return fdPaperTicketFee;
    }

    public void setFdPaperTicketFee(Double fdPaperTicketFee) {
        this.fdPaperTicketFee = fdPaperTicketFee;
    }

    public String getFdAccountName() {
        return fdAccountName;
    }

    public void setFdAccountName(String fdAccountName) {
        this.fdAccountName = fdAccountName;
    }

    public String getFdConfirmType() {
        return fdConfirmType;
    }

    public void setFdConfirmType(String fdConfirmType) {
        this.fdConfirmType = fdConfirmType;
    }

    public String getFdConfirmPerson() {
        return fdConfirmPerson;
    }

    public void setFdConfirmPerson(String fdConfirmPerson) {
        this.fdConfirmPerson = fdConfirmPerson;
    }

    public String getFdConfirmPersonCc() {
        return fdConfirmPersonCc;
    }

    public void setFdConfirmPersonCc(String fdConfirmPersonCc) {
        this.fdConfirmPersonCc = fdConfirmPersonCc;
    }

    public String getFdAuditResult() {
        return fdAuditResult;
    }

    public void setFdAuditResult(String fdAuditResult) {
        this.fdAuditResult = fdAuditResult;
    }

    public String getFdAuditResultDesc() {
        return fdAuditResultDesc;
    }

    public void setFdAuditResultDesc(String fdAuditResultDesc) {
        this.fdAuditResultDesc = fdAuditResultDesc;
    }

    public Double getFdChangeServiceFee() {
        return fdChangeServiceFee;
    }

    public void setFdChangeServiceFee(Double fdChangeServiceFee) {
        this.fdChangeServiceFee = fdChangeServiceFee;
    }

    public String getFdChangeTicketStatus() {
        return fdChangeTicketStatus;
    }

    public void setFdChangeTicketStatus(String fdChangeTicketStatus) {
        this.fdChangeTicketStatus = fdChangeTicketStatus;
    }

    public String getFdChangeTicketStatusName() {
        return fdChangeTicketStatusName;
    }

    public void setFdChangeTicketStatusName(String fdChangeTicketStatusName) {
        this.fdChangeTicketStatusName = fdChangeTicketStatusName;
    }

    public String getFdServerFrom() {
        return fdServerFrom;
    }

    public void setFdServerFrom(String fdServerFrom) {
        this.fdServerFrom = fdServerFrom;
    }

    /**
     * fdNeedBigInvoice is independent of fdNeedInvoice; nothing here stops one from being true
     * while the other is false or null.
     */
    public Boolean getFdNeedBigInvoice() {
        return fdNeedBigInvoice;
    }

    public void setFdNeedBigInvoice(Boolean fdNeedBigInvoice) {
        this.fdNeedBigInvoice = fdNeedBigInvoice;
    }

    public String getFdCountryCode() {
        return fdCountryCode;
    }

    public void setFdCountryCode(String fdCountryCode) {
        this.fdCountryCode = fdCountryCode;
    }

    /**
     * fdPlatformOrderId and fdOrderId are separate strings with no link enforced between them.
     */
    public String getFdPlatformOrderId() {
        return fdPlatformOrderId;
    }

    public void setFdPlatformOrderId(String fdPlatformOrderId) {
        this.fdPlatformOrderId = fdPlatformOrderId;
    }

    public String getFdShipAddress() {
        return fdShipAddress;
    }

    public void setFdShipAddress(String fdShipAddress) {
        this.fdShipAddress = fdShipAddress;
    }

    public String getFdShipAddressDetail() {
        return fdShipAddressDetail;
    }

    public void setFdShipAddressDetail(String fdShipAddressDetail) {
        this.fdShipAddressDetail = fdShipAddressDetail;
    }

    public String getFdShipZipCode() {
        return fdShipZipCode;
    }

    public void setFdShipZipCode(String fdShipZipCode) {
        this.fdShipZipCode = fdShipZipCode;
    }

    public String getFdShipReceiverMobile() {
        return fdShipReceiverMobile;
    }

    public void setFdShipReceiverMobile(String fdShipReceiverMobile) {
        this.fdShipReceiverMobile = fdShipReceiverMobile;
    }

    public String getFdShipReceiverName() {
        return fdShipReceiverName;
    }

    public void setFdShipReceiverName(String fdShipReceiverName) {
        this.fdShipReceiverName = fdShipReceiverName;
    }

    public String getFdShipReceiverTel() {
        return fdShipReceiverTel;
    }

    public void setFdShipReceiverTel(String fdShipReceiverTel) {
        this.fdShipReceiverTel = fdShipReceiverTel;
    }

    public String getFdAreaId() {
        return fdAreaId;
    }

    public void setFdAreaId(String fdAreaId) {
        this.fdAreaId = fdAreaId;
    }

    public String getFdProvince() {
        return fdProvince;
    }

    public void setFdProvince(String fdProvince) {
        this.fdProvince = fdProvince;
    }

    public String getFdCity() {
        return fdCity;
    }

    public void setFdCity(String fdCity) {
        this.fdCity = fdCity;
    }

    public String getFdArea() {
        return fdArea;
    }

    public void setFdArea(String fdArea) {
        this.fdArea = fdArea;
    }

    public String getFdAddress() {
        return fdAddress;
    }

    public void setFdAddress(String fdAddress) {
        this.fdAddress = fdAddress;
    }

    public String getFdShipmentCompany() {
        return fdShipmentCompany;
    }

    public void setFdShipmentCompany(String fdShipmentCompany) {
        this.fdShipmentCompany = fdShipmentCompany;
    }

    public String getFdShipmentNo() {
        return fdShipmentNo;
    }

    public void setFdShipmentNo(String fdShipmentNo) {
        this.fdShipmentNo = fdShipmentNo;
    }

    /**
     * Delivery status and failure message are independent; changing the status does not clear the
     * message.
     */
    public String getFdDeliverStatus() {
        return fdDeliverStatus;
    }

    public void setFdDeliverStatus(String fdDeliverStatus) {
        this.fdDeliverStatus = fdDeliverStatus;
    }

    public String getFdDeliverFailMessage() {
        return fdDeliverFailMessage;
    }

    public void setFdDeliverFailMessage(String fdDeliverFailMessage) {
        this.fdDeliverFailMessage = fdDeliverFailMessage;
    }

    /**
     * The list getters return the stored list itself, so adding or removing through the result
     * changes this order's children directly. They return null if the list was never set.
     */
    public List<FsscCtripOrderTrainPassenger> getFdPassengerInfo() {
        return fdPassengerInfo;
    }

    /**
     * The list setters store the caller's reference without copying and replace the previous list
     * wholesale.
     */
    public void setFdPassengerInfo(
            List<FsscCtripOrderTrainPassenger> fdPassengerInfo) {
        this.fdPassengerInfo = fdPassengerInfo;
    }

    public List<FsscCtripOrderTrainTicket> getFdTicketInfo() {
        return fdTicketInfo;
    }

    public void setFdTicketInfo(List<FsscCtripOrderTrainTicket> fdTicketInfo) {
        this.fdTicketInfo = fdTicketInfo;
    }

    public List<FsscCtripOrderTrainPayment> getFdPaymentInfo() {
        return fdPaymentInfo;
    }

    public void setFdPaymentInfo(
            List<FsscCtripOrderTrainPayment> fdPaymentInfo) {
        this.fdPaymentInfo = fdPaymentInfo;
    }

    public List<FsscCtripOrderTrainInsurance> getFdInsuranceInfo() {
        return fdInsuranceInfo;
    }

    public void setFdInsuranceInfo(
            List<FsscCtripOrderTrainInsurance> fdInsuranceInfo) {
        this.fdInsuranceInfo = fdInsuranceInfo;
    }

    public List<FsscCtripOrderTrainTinvoice> getFdOrderTicketInvoice() {
        return fdOrderTicketInvoice;
    }

    public void setFdOrderTicketInvoice(
            List<FsscCtripOrderTrainTinvoice> fdOrderTicketInvoice) {
        this.fdOrderTicketInvoice = fdOrderTicketInvoice;
    }

    public List<FsscCtripOrderTrainInvoiceImage> getFdInvoiceImageList() {
        return fdInvoiceImageList;
    }

    public void setFdInvoiceImageList(
            List<FsscCtripOrderTrainInvoiceImage> fdInvoiceImageList) {
        this.fdInvoiceImageList = fdInvoiceImageList;
    }

    public List<FsscCtripOrderTrainControl> getFdControlList() {
        return fdControlList;
    }

    /**
     * Setting the controls here leaves each control's docMain as it was; the back-reference
     * changes only through FsscCtripOrderTrainControl.setDocMain.
     */
    public void setFdControlList(
            List<FsscCtripOrderTrainControl> fdControlList) {
        this.fdControlList = fdControlList;
    }
}
