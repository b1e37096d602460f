/*
 * Holds one control or over-standard notice attached to a train order, and gives the framework its
 * form class and model-to-form mapping. The mapping is built once into a static field. It first
 * copies the superclass entries, then flattens the parent FsscCtripOrderTrainInfo reference:
 * docMainName gets the parent's fdOrderId and docMainId gets its fdId.
 */
package com.selnotix.kmss.fssc.ctrip.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.ctrip.forms.FsscCtripOrderTrainControlForm;

/**
 * 携程火车票订单控制信息 数据对象
 * 
 */
@SuppressWarnings("serial")
public class FsscCtripOrderTrainControl
        extends BaseModel {

    /**
     * 提示类型
     */
    private String fdControlType;

    /**
     * 是否超标
     */
    private String fdOverStandardard;

    /**
     * 超标类型编号
     */
    private String fdRcCodeId;

    /**
     * 超标类型名称
     */
    private String fdRcCodeName;

    /**
     * 超标类型名称(英文)
     */
    private String fdRcCodeNameEn;

    /**
     * 车票信息编号
     */
    private String fdTicketInfoId;

    /**
     * 携程订单火车票信息
     */
    private FsscCtripOrderTrainInfo docMain;

    /**
     * 排序
     */
    private Integer docIndex;

    @Override
    public Class<FsscCtripOrderTrainControlForm> getFormClass() {
        return FsscCtripOrderTrainControlForm.class;
    }

    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Only the first call builds the map; later calls on any instance return the same shared
        // object.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("docMain.fdOrderId", "docMainName");
            toFormPropertyMap.put("docMain.fdId", "docMainId");
        }
        return toFormPropertyMap;
    }

    public String getFdControlType() {
        return fdControlType;
    }

    public void setFdControlType(String fdControlType) {
        this.fdControlType = fdControlType;
    }

    /**
     * The over-standard flag is a String, not a Boolean, so the type does not limit its values to
     * true or false.
     */
    public String getFdOverStandardard() {
        return fdOverStandardard;
    }

    public void setFdOverStandardard(String fdOverStandardard) {
        this.fdOverStandardard = fdOverStandardard;
    }

    public String getFdRcCodeId() {
        return fdRcCodeId;
    }

    public void setFdRcCodeId(String fdRcCodeId) {
        this.fdRcCodeId = fdRcCodeId;
    }

    public String getFdRcCodeName() {
        return fdRcCodeName;
    }

    public void setFdRcCodeName(String fdRcCodeName) {
        this.fdRcCodeName = fdRcCodeName;
    }

    public String getFdRcCodeNameEn() {
        return fdRcCodeNameEn;
    }

    public void setFdRcCodeNameEn(String fdRcCodeNameEn) {
        this.fdRcCodeNameEn = fdRcCodeNameEn;
    }

    /**
     * fdTicketInfoId is plain text with no mapping entry, so the control refers to a ticket only
     * by this value, not by an object reference as it does with docMain.
     */
    public String getFdTicketInfoId() {
        return fdTicketInfoId;
    }

    public void setFdTicketInfoId(String fdTicketInfoId) {
        this.fdTicketInfoId = fdTicketInfoId;
    }

    public FsscCtripOrderTrainInfo getDocMain() {
        return docMain;
    }

    /**
     * Stored by reference only; the parent's fdControlList is not touched, so the two sides are
     * set separately.
     */
    public void setDocMain(FsscCtripOrderTrainInfo docMain) {
        this.docMain = docMain;
    }

    public Integer getDocIndex() {
        return docIndex;
    }

    public void setDocIndex(Integer docIndex) {
        this.docIndex = docIndex;
    }
}
