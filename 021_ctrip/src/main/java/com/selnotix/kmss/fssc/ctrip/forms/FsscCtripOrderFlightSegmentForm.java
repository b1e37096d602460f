/*
 * Holds one ticket-issue segment row of an air order as request-bound strings and maps it onto the
 * FsscCtripOrderFlightSegment model. reset blanks the segment fields and docIndex before the
 * parent reset runs. The conversion map is lazily built and shared; it gives only fdPrintTime a
 * date conversion, and docMainId becomes a docMain reference to an FsscCtripOrderFlightInfo.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderFlightInfo;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderFlightSegment;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

/**
 * 机票订单程及出票信息
 */
public class FsscCtripOrderFlightSegmentForm extends ExtendForm {

    /**
     * Static, so the first getToModelPropertyMap call fills it and every instance of this form
     * then shares it.
     */
    private static FormToModelPropertyMap toModelPropertyMap;
    
    /**
     * 订单ID
     */
    private String fdOrderId;
    /**
     * PrintStatus 出票状态 P-出票中 S-出票成功 F-出票失败
     */
    private String fdPrintStatus;
    /**
     * Has no converter entry of its own; reset clears it like the other segment fields.
     */
    private String fdExpressNo;
    /**
     * 企业编号
     */
    private String fdCorpId;
    /**
     * 出票接口
     */
    private String fdPrintType;
    /**
     * 人员姓名
     */
    private String fdPassengerName;
    /**
     * 单程的票号
     */
    private String fdTicketNo;
    /**
     * 票号
     */
    private String fdPrintNo;
    /**
     * 打印费
     */
    private String fdSegmentPrintPrice;
    /**
     * 出票时间 如果没有出票返回为空
     */
    private String fdPrintTime;
    
    /**
     * The order link fields are not cleared in reset; only docIndex is.
     */
    private String docMainId;
    private String docMainName;
    private String docIndex;
    
    /**
     * file and fdImportType are neither cleared by reset nor listed in the conversion map.
     */
    private FormFile file;
    /**
     * 导入类型
     */
    private String fdImportType;
    
    /**
     * Nulls the ten segment fields and docIndex, then calls the parent reset. docMainId,
     * docMainName, file and fdImportType keep their values.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdOrderId = null;
        this.fdPrintStatus = null;
        this.fdExpressNo = null;
        this.fdCorpId = null;
        this.fdPrintType = null;
        this.fdPassengerName = null;
        this.fdTicketNo = null;
        this.fdPrintNo = null;
        this.fdSegmentPrintPrice = null;
        this.fdPrintTime = null;
        this.docIndex = null;
        super.reset(mapping, request);
    }
    
    /**
     * Names the segment model type that this form's values are copied into.
     */
    public Class<FsscCtripOrderFlightSegment> getModelClass() {
        return FsscCtripOrderFlightSegment.class;
    }

    /**
     * Built lazily: the first call copies the parent's entries and adds two of its own. Later
     * calls return the cached map.
     */
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Only the print time gets the "date" type; the print price and the other segment
            // fields stay text.
            toModelPropertyMap.put("fdPrintTime",
                    new FormConvertor_Common("fdPrintTime").setDateTimeType("date"));
            // Resolves docMainId into the model's docMain property as an FsscCtripOrderFlightInfo,
            // linking the segment to its flight order.
            toModelPropertyMap.put("docMainId",
                    new FormConvertor_IDToModel("docMain", FsscCtripOrderFlightInfo.class));
        }
        return toModelPropertyMap;
    }

    public String getFdOrderId() {
        return fdOrderId;
    }

    public void setFdOrderId(String fdOrderId) {
        this.fdOrderId = fdOrderId;
    }

    public String getFdPrintStatus() {
        return fdPrintStatus;
    }

    public void setFdPrintStatus(String fdPrintStatus) {
        this.fdPrintStatus = fdPrintStatus;
    }

    public String getFdExpressNo() {
        return fdExpressNo;
    }

    public void setFdExpressNo(String fdExpressNo) {
        this.fdExpressNo = fdExpressNo;
    }

    public String getFdCorpId() {
        return fdCorpId;
    }

    public void setFdCorpId(String fdCorpId) {
        this.fdCorpId = fdCorpId;
    }

    public String getFdPrintType() {
        return fdPrintType;
    }

    public void setFdPrintType(String fdPrintType) {
        this.fdPrintType = fdPrintType;
    }

    public String getFdPassengerName() {
        return fdPassengerName;
    }

    public void setFdPassengerName(String fdPassengerName) {
        this.fdPassengerName = fdPassengerName;
    }

    public String getFdTicketNo() {
        return fdTicketNo;
    }

    public void setFdTicketNo(String fdTicketNo) {
        this.fdTicketNo = fdTicketNo;
    }

    public String getFdPrintNo() {
        return fdPrintNo;
    }

    public void setFdPrintNo(String fdPrintNo) {
        this.fdPrintNo = fdPrintNo;
    }

    public String getFdSegmentPrintPrice() {
        return fdSegmentPrintPrice;
    }

    public void setFdSegmentPrintPrice(String fdSegmentPrintPrice) {
        this.fdSegmentPrintPrice = fdSegmentPrintPrice;
    }

    /**
     * Returns the raw print time text; a date-typed value appears only on the model after
     * conversion.
     */
    public String getFdPrintTime() {
        return fdPrintTime;
    }

    public void setFdPrintTime(String fdPrintTime) {
        this.fdPrintTime = fdPrintTime;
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

    public String getFdImportType() {
        return fdImportType;
    }

    public void setFdImportType(String fdImportType) {
        this.fdImportType = fdImportType;
    }
}
