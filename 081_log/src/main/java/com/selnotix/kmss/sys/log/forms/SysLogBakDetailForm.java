/*
 * Carries one backup, clean-up or restore detail row as strings and supplies the rules for copying
 * it into the SysLogBakDetail model. Every value is a string, including the start and end times.
 * The map built once in getToModelPropertyMap marks those two times as date-time conversions. It
 * also maps the creator id onto fdCreator, with SysOrgPerson as the target class. The map sits in
 * a static field, so every instance shares it.
 */
package com.selnotix.kmss.sys.log.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.log.model.SysLogBakDetail;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysLogBakDetailForm extends ExtendForm {

    /**
     * Shared by all instances and filled on the first getToModelPropertyMap call. Because the
     * field is volatile, a map assigned by one thread is visible to other threads once written.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap = null;

    // 备份、清理、恢复
    private String fdType;

    public String getFdType() {
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    // 备份、清理来源
    private String fdSource;

    public String getFdSource() {
        return fdSource;
    }

    public void setFdSource(String fdSource) {
        this.fdSource = fdSource;
    }

    // 开始时间
    private String fdBeginTime;

    public String getFdBeginTime() {
        return fdBeginTime;
    }

    public void setFdBeginTime(String fdBeginTime) {
        this.fdBeginTime = fdBeginTime;
    }

    // 创建人
    private String fdCreatorId;

    public String getFdCreatorId() {
        return fdCreatorId;
    }

    public void setFdCreatorId(String fdCreatorId) {
        this.fdCreatorId = fdCreatorId;
    }

    // 创建人
    private String fdCreatorName;

    /**
     * Unlike fdCreatorId, fdCreatorName gets no entry in the conversion map built below.
     */
    public String getFdCreatorName() {
        return fdCreatorName;
    }

    public void setFdCreatorName(String fdCreatorName) {
        this.fdCreatorName = fdCreatorName;
    }

    // 结束时间
    private String fdEndTime;

    public String getFdEndTime() {
        return fdEndTime;
    }

    public void setFdEndTime(String fdEndTime) {
        this.fdEndTime = fdEndTime;
    }

    // 执行状态
    private String fdStatus;

    public String getFdStatus() {
        return fdStatus;
    }

    public void setFdStatus(String fdStatus) {
        this.fdStatus = fdStatus;
    }

    // 描述
    private String fdDesc;

    public String getFdDesc() {
        return fdDesc;
    }

    public void setFdDesc(String fdDesc) {
        this.fdDesc = fdDesc;
    }

    // 文件名称
    private String fdFileName;

    public String getFdFileName() {
        return fdFileName;
    }

    public void setFdFileName(String fdFileName) {
        this.fdFileName = fdFileName;
    }

    /**
     * Nulls all nine instance fields, then delegates to the parent reset. The shared static map is
     * left intact.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdType = null;
        this.fdSource = null;
        this.fdBeginTime = null;
        this.fdCreatorId = null;
        this.fdCreatorName = null;
        this.fdEndTime = null;
        this.fdStatus = null;
        this.fdDesc = null;
        this.fdFileName = null;
        super.reset(mapping, request);
    }

    @Override
    public Class<SysLogBakDetail> getModelClass() {
        return SysLogBakDetail.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            // The map is built in a local variable and stored in the static field only after every
            // entry is added. A thread reading the volatile field therefore sees either null or
            // the finished map.
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            // Copies the parent's entries first, so the finished map holds the inherited entries
            // plus the three added below.
            map.putAll(super.getToModelPropertyMap());
            map.put("fdBeginTime", new FormConvertor_Common(
                    "fdBeginTime").setDateTimeType("datetime"));
            // The form's creator id string is mapped onto the model property fdCreator, with
            // SysOrgPerson given as that property's class.
            map.put("fdCreatorId",
                    new FormConvertor_IDToModel("fdCreator",
                            SysOrgPerson.class));
            map.put("fdEndTime", new FormConvertor_Common(
                    "fdEndTime").setDateTimeType("datetime"));
            toModelPropertyMap = map;
        }
        return toModelPropertyMap;

    }
}
