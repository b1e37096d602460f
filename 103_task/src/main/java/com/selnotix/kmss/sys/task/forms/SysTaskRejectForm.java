/*
 * Holds the fields of a task reject request, which adds an appointee ID and name to the creator,
 * time, reason and task fields. reset nulls every field before the parent reset.
 * getToModelPropertyMap builds one map, shared by all instances, that tells the parent how to copy
 * these strings onto a SysTaskReject.
 */
package com.selnotix.kmss.sys.task.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.model.SysTaskReject;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysTaskRejectForm extends ExtendForm {
    /**
     * Null until the first getToModelPropertyMap call fills it; it is static, so every form
     * instance reads the same map.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    private String docCreateTime;

    private String fdReason;

    private String fdAppointId;

    private String fdAppointName;

    private String docCreatorId;

    private String docCreatorName;

    private String fdTaskId;

    private String fdTaskName;

    /**
     * Clears all eight fields first so a reused form starts empty, then lets the parent reset its
     * own state.
     */
    @Override
    public void reset(ActionMapping mapping,
            HttpServletRequest request) {
        this.docCreateTime = null;
        this.fdReason = null;
        this.fdAppointId = null;
        this.fdAppointName = null;
        this.docCreatorId = null;
        this.docCreatorName = null;
        this.fdTaskId = null;
        this.fdTaskName = null;
        super.reset(mapping, request);
    }

    @Override
    public Class<SysTaskReject> getModelClass() {
        return SysTaskReject.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built once: when the static map already exists, it is returned without rebuilding.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // Starts from a copy of the parent's mappings, so the three entries below are added on
            // top of whatever the parent defines.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // docCreateTime is marked so it is not converted onto the model.
            toModelPropertyMap.addNoConvertProperty("docCreateTime");
            // fdAppointId becomes the fdAppoint reference as a SysOrgElement and fdTaskId becomes
            // sysTaskMain as a SysTaskMain, each converted by ID; docCreatorId gets no converter
            // here.
            toModelPropertyMap.put("fdAppointId",
                    new FormConvertor_IDToModel("fdAppoint", SysOrgElement.class));
            toModelPropertyMap.put("fdTaskId",
                    new FormConvertor_IDToModel("sysTaskMain", SysTaskMain.class));
        }
        return toModelPropertyMap;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getFdReason() {
        return fdReason;
    }

    public void setFdReason(String fdReason) {
        this.fdReason = fdReason;
    }

    public String getFdAppointId() {
        return fdAppointId;
    }

    public void setFdAppointId(String fdAppointId) {
        this.fdAppointId = fdAppointId;
    }

    public String getFdAppointName() {
        return fdAppointName;
    }

    public void setFdAppointName(String fdAppointName) {
        this.fdAppointName = fdAppointName;
    }

    public String getDocCreatorId() {
        return docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    public String getFdTaskId() {
        return fdTaskId;
    }

    public void setFdTaskId(String fdTaskId) {
        this.fdTaskId = fdTaskId;
    }

    public String getFdTaskName() {
        return fdTaskName;
    }

    public void setFdTaskName(String fdTaskName) {
        this.fdTaskName = fdTaskName;
    }
}
