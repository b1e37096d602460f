/*
 * Carries the string fields of a task overrule request between the web layer and the
 * SysTaskOverrule model. Request values land in the private fields through the setters. reset
 * clears them all before the parent's own reset. getModelClass and getToModelPropertyMap tell the
 * parent which model to build and how the two ID fields become model references.
 */
package com.selnotix.kmss.sys.task.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.model.SysTaskOverrule;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 任务驳回 Form
 */
public class SysTaskOverruleForm extends ExtendForm {

    /**
     * 提出人ID
     */
    private String docCreatorId = null;

    /**
     * 提出人姓名
     */
    private String docCreatorName = null;

    /**
     * 提出时间
     */
    private String docCreateTime = null;

    /**
     * 任务ID
     */
    private String fdTaskId = null;

    /**
     * 任务名称
     */
    private String fdTaskName = null;

    /**
     * 原因描述
     */
    private String fdReason = null;

    /**
     * 当前任务状态
     */
    private String fdProgress = null;

    /**
     * 待办处理的类型
     */
    private String fdNotifyType = null;

    public String getDocCreatorId() {
        return this.docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    public String getDocCreateTime() {
        return this.docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getFdTaskId() {
        return this.fdTaskId;
    }

    public void setFdTaskId(String fdTaskId) {
        this.fdTaskId = fdTaskId;
    }

    public String getFdTaskName() {
        return this.fdTaskName;
    }

    public void setFdTaskName(String fdTaskName) {
        this.fdTaskName = fdTaskName;
    }

    public String getFdReason() {
        return this.fdReason;
    }

    public void setFdReason(String fdReason) {
        this.fdReason = fdReason;
    }

    public String getDocCreatorName() {
        return this.docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    public String getFdProgress() {
        return this.fdProgress;
    }

    public void setFdProgress(String fdProgress) {
        this.fdProgress = fdProgress;
    }

    public String getFdNotifyType() {
        return this.fdNotifyType;
    }

    public void setFdNotifyType(String fdNotifyType) {
        this.fdNotifyType = fdNotifyType;
    }

    /**
     * Sets all eight fields back to null so values from an earlier use of the same form instance
     * do not carry into the next one, and only then runs the parent reset.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.docCreatorId = null;
        this.docCreatorName = null;
        this.docCreateTime = null;
        this.fdTaskId = null;
        this.fdTaskName = null;
        this.fdReason = null;
        this.fdProgress = null;
        this.fdNotifyType = null;
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return SysTaskOverrule.class;
    }

    /**
     * Shared by every instance of this form and built lazily on the first call to
     * getToModelPropertyMap; it stays null until then.
     */
    private static FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built once: later calls find the static map non-null and return it as is. Unlike the
        // reject form, this map is not seeded from the parent's map, so it holds just the two ID
        // converters below.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // fdTaskId is converted by ID into the sysTaskMain property as a SysTaskMain, and
            // docCreatorId into docCreator as a SysOrgElement; the other fields get no entry here.
            toModelPropertyMap.put("fdTaskId", new FormConvertor_IDToModel(
                    "sysTaskMain", SysTaskMain.class));
            toModelPropertyMap.put("docCreatorId",
                    new FormConvertor_IDToModel("docCreator",
                            SysOrgElement.class));
        }
        return toModelPropertyMap;
    }
}
