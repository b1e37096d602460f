/*
 * Holds the approval-control record of a train-ticket order as strings for a web form: control
 * type, over-standard flag, reason code id and names, and ticket-info id, plus the id and name of
 * the owning train order. reset clears these values. getModelClass names the
 * FsscCtripOrderTrainControl model. getToModelPropertyMap adds the order-id conversion to the
 * superclass table.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainControl;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderTrainInfo;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

public class FsscCtripOrderTrainControlForm extends ExtendForm {

    /**
     * Conversion table shared by all instances of this form. It is built on the first
     * getToModelPropertyMap call.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    /**
     * 在线订票后台审批状态
     */
    private String fdControlType;

    /**
     * 是否越标准前台
     */
    private String fdOverStandardard;

    /**
     * 在线订票后台拒绝原因ID
     */
    private String fdRcCodeId;

    /**
     * 在线订票后台拒绝原因中文名称
     */
    private String fdRcCodeName;

    /**
     * 在线订票后台拒绝原因英文名称
     */
    private String fdRcCodeNameEn;

    /**
     * 车票信息ID
     */
    private String fdTicketInfoId;

    /**
     * 火车票订单
     */
    private String docMainId;
    /**
     * Order display text that the conversion table does not use and reset does not clear.
     */
    private String docMainName;
    /**
     * Index text that reset clears.
     */
    private String docIndex;

    /**
     * Upload slot that reset keeps.
     */
    private FormFile file;

    public FormFile getFile() {
        return file;
    }

    public void setFile(FormFile file) {
        this.file = file;
    }

    /**
     * Import-type text that reset keeps.
     */
    private String fdImportType;

    /**
     * Nulls the six control fields and docIndex, then calls the superclass reset. The order id and
     * name, the file and the import type stay as set.
     */
    @Override
	public void reset(ActionMapping mapping, javax.servlet.http.HttpServletRequest request) {
        this.fdControlType = null;
        this.fdOverStandardard = null;
        this.fdRcCodeId = null;
        this.fdRcCodeName = null;
        this.fdRcCodeNameEn = null;
        this.fdTicketInfoId = null;
        this.docIndex = null;
        super.reset(mapping, request);
    }

    @Override
	public Class<FsscCtripOrderTrainControl> getModelClass() {
        return FsscCtripOrderTrainControl.class;
    }

    /**
     * On the first call, fills the shared table from the superclass and maps docMainId to the
     * docMain property typed as FsscCtripOrderTrainInfo, not the hotel order type. Later calls
     * return the same map.
     */
    @Override
	public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.put("docMainId",
                    new FormConvertor_IDToModel("docMain", FsscCtripOrderTrainInfo.class));
        }
        return toModelPropertyMap;
    }

    public String getFdControlType() {
        return this.fdControlType;
    }

    public void setFdControlType(String fdControlType) {
        this.fdControlType = fdControlType;
    }

    public String getFdOverStandardard() {
        return this.fdOverStandardard;
    }

    public void setFdOverStandardard(String fdOverStandardard) {
        this.fdOverStandardard = fdOverStandardard;
    }

    public String getFdRcCodeId() {
        return this.fdRcCodeId;
    }

    public void setFdRcCodeId(String fdRcCodeId) {
        this.fdRcCodeId = fdRcCodeId;
    }

    public String getFdRcCodeName() {
        return this.fdRcCodeName;
    }

    public void setFdRcCodeName(String fdRcCodeName) {
        this.fdRcCodeName = fdRcCodeName;
    }

    public String getFdRcCodeNameEn() {
        return this.fdRcCodeNameEn;
    }

    public void setFdRcCodeNameEn(String fdRcCodeNameEn) {
        this.fdRcCodeNameEn = fdRcCodeNameEn;
    }

    /**
     * The ticket-info id is a plain string with no conversion entry, so it is not turned into an
     * object reference by this table.
     */
    public String getFdTicketInfoId() {
        return this.fdTicketInfoId;
    }

    public void setFdTicketInfoId(String fdTicketInfoId) {
        this.fdTicketInfoId = fdTicketInfoId;
    }

    /**
     * Order id, which the table converts to the docMain reference.
     */
    public String getDocMainId() {
        return this.docMainId;
    }

    public void setDocMainId(String docMainId) {
        this.docMainId = docMainId;
    }

    public String getDocMainName() {
        return this.docMainName;
    }

    public void setDocMainName(String docMainName) {
        this.docMainName = docMainName;
    }

    public String getDocIndex() {
        return this.docIndex;
    }

    public void setDocIndex(String docIndex) {
        this.docIndex = docIndex;
    }


    /**
     * Returns the last value set, untouched by reset.
     */
    public String getFdImportType() {
        return fdImportType;
    }

    public void setFdImportType(String fdImportType) {
        this.fdImportType = fdImportType;
    }
}
