/*
 * Form-side view of a recycle log record with every value flattened to a String or int. The
 * operator and creator each become separate id and name fields (the operator also a login name),
 * and both dates become text; SysRecycleLog.getToFormPropertyMap names the model paths that fill
 * them, and getModelClass ties the form back to SysRecycleLog for conversion.
 */
package com.selnotix.kmss.sys.recycle.forms;

import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.recycle.model.SysRecycleLog;

public class SysRecycleLogForm extends BaseCoreInnerForm {

    private String docSubject;

    private String fdModelName;

    private String fdModelId;

    /**
     * Operation code as in SysRecycleConstant: 0 recover, 1 soft delete, 2 hard delete.
     */
    private int fdOptType;

    private String fdOperatorName;

    /**
     * Filled from fdOperator.fdLoginName; the creator has no matching login-name field.
     */
    private String fdOperatorLoginName;

    /**
     * Filled from fdOperator.fdId, while fdOperatorName comes from fdOperator.fdName.
     */
    private String fdOperatorId;

    /**
     * Date-time text produced by the datetime converter on the model's fdOptDate.
     */
    private String fdOptDate;

    private String fdCreatorName;

    /**
     * Filled from fdCreator.fdId, while fdCreatorName comes from fdCreator.fdName.
     */
    private String fdCreatorId;

    /**
     * Date-time text produced by the datetime converter on the model's fdCreateTime.
     */
    private String fdCreateTime;

    private String fdOperatorIp;

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    public int getFdOptType() {
        return fdOptType;
    }

    public void setFdOptType(int fdOptType) {
        this.fdOptType = fdOptType;
    }

    public String getFdOperatorName() {
        return fdOperatorName;
    }

    public void setFdOperatorName(String fdOperatorName) {
        this.fdOperatorName = fdOperatorName;
    }

    public String getFdOperatorLoginName() {
        return fdOperatorLoginName;
    }

    public void setFdOperatorLoginName(String fdOperatorLoginName) {
        this.fdOperatorLoginName = fdOperatorLoginName;
    }

    public String getFdOperatorId() {
        return fdOperatorId;
    }

    public void setFdOperatorId(String fdOperatorId) {
        this.fdOperatorId = fdOperatorId;
    }

    public String getFdOptDate() {
        return fdOptDate;
    }

    public void setFdOptDate(String fdOptDate) {
        this.fdOptDate = fdOptDate;
    }

    public String getFdCreatorName() {
        return fdCreatorName;
    }

    public void setFdCreatorName(String fdCreatorName) {
        this.fdCreatorName = fdCreatorName;
    }

    public String getFdCreatorId() {
        return fdCreatorId;
    }

    public void setFdCreatorId(String fdCreatorId) {
        this.fdCreatorId = fdCreatorId;
    }

    public String getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(String fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    public String getFdOperatorIp() {
        return fdOperatorIp;
    }

    public void setFdOperatorIp(String fdOperatorIp) {
        this.fdOperatorIp = fdOperatorIp;
    }

    /**
     * Names the model class this form is converted to and from.
     */
    @Override
    public Class<?> getModelClass() {
        return SysRecycleLog.class;
    }
}
