/*
 * Carries one log-backup record identified by year and month, together with a list of detail row
 * forms. The record holds backup, clean and recovery status, source and time. The class supplies
 * the rules for copying the record into the SysLogBak model. Scalar values are strings.
 * getToModelPropertyMap marks the three timestamps as date-times and maps the detail list onto the
 * model's fdDetail property. The list field starts as an AutoArrayList built with
 * SysLogBakDetailForm and is replaced by a new one on each reset. The conversion map lives in a
 * static field and is shared by every instance.
 */
package com.selnotix.kmss.sys.log.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.log.model.SysLogBak;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysLogBakForm extends ExtendForm {

    /**
     * Filled on the first getToModelPropertyMap call and reused afterwards by every instance of
     * this class.
     */
    private static FormToModelPropertyMap toModelPropertyMap = null;

    // 年份
    private String fdYear;

    public String getFdYear() {
        return fdYear;
    }

    public void setFdYear(String fdYear) {
        this.fdYear = fdYear;
    }

    // 月份
    private String fdMonth;

    public String getFdMonth() {
        return fdMonth;
    }

    public void setFdMonth(String fdMonth) {
        this.fdMonth = fdMonth;
    }

    // 描述
    private String fdDesc;

    public String getFdDesc() {
        return fdDesc;
    }

    public void setFdDesc(String fdDesc) {
        this.fdDesc = fdDesc;
    }

    // 备份状态
    private String fdBackupStatus;

    public String getFdBackupStatus() {
        return fdBackupStatus;
    }

    public void setFdBackupStatus(String fdBackupStatus) {
        this.fdBackupStatus = fdBackupStatus;
    }

    // 清理状态
    private String fdCleanStatus;

    public String getFdCleanStatus() {
        return fdCleanStatus;
    }

    public void setFdCleanStatus(String fdCleanStatus) {
        this.fdCleanStatus = fdCleanStatus;
    }

    // 恢复状态
    private String fdRecoveryStatus;

    public String getFdRecoveryStatus() {
        return fdRecoveryStatus;
    }

    public void setFdRecoveryStatus(String fdRecoveryStatus) {
        this.fdRecoveryStatus = fdRecoveryStatus;
    }

    // 备份来源
    private String fdBackupSource;

    public String getFdBackupSource() {
        return fdBackupSource;
    }

    public void setFdBackupSource(String fdBackupSource) {
        this.fdBackupSource = fdBackupSource;
    }

    // 清理来源
    private String fdCleanSource;

    public String getFdCleanSource() {
        return fdCleanSource;
    }

    public void setFdCleanSource(String fdCleanSource) {
        this.fdCleanSource = fdCleanSource;
    }

    // 备份时间
    private String fdBackupDate;

    public String getFdBackupDate() {
        return fdBackupDate;
    }

    public void setFdBackupDate(String fdBackupDate) {
        this.fdBackupDate = fdBackupDate;
    }

    // 清理时间
    private String fdCleanDate;

    public String getFdCleanDate() {
        return fdCleanDate;
    }

    public void setFdCleanDate(String fdCleanDate) {
        this.fdCleanDate = fdCleanDate;
    }

    // 恢复时间
    private String fdRecoveryDate;

    public String getFdRecoveryDate() {
        return fdRecoveryDate;
    }

    public void setFdRecoveryDate(String fdRecoveryDate) {
        this.fdRecoveryDate = fdRecoveryDate;
    }

    // 备份、清理、恢复详情
    private AutoArrayList fdDetail_Form = new AutoArrayList(
            SysLogBakDetailForm.class);

    /**
     * Returns the field itself, so a caller that adds or changes rows in the returned list changes
     * this form directly.
     */
    public AutoArrayList getFdDetail_Form() {
        return fdDetail_Form;
    }

    public void setFdDetail_Form(AutoArrayList fdDetail_Form) {
        this.fdDetail_Form = fdDetail_Form;
    }

    /**
     * Its name is passed to the detail list convertor in getToModelPropertyMap alongside
     * fdDetail_Form. reset clears it together with the list.
     */
    private String fdDetail_Flag;

    public String getFdDetail_Flag() {
        return fdDetail_Flag;
    }

    public void setFdDetail_Flag(String fdDetail_Flag) {
        this.fdDetail_Flag = fdDetail_Flag;
    }

    /**
     * Nulls the scalar fields and swaps in a newly constructed detail list, so rows held by the
     * previous list no longer belong to this form. It then delegates to the parent reset.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdYear = null;
        this.fdMonth = null;
        this.fdDesc = null;
        this.fdBackupStatus = null;
        this.fdCleanStatus = null;
        this.fdRecoveryStatus = null;
        this.fdBackupSource = null;
        this.fdCleanSource = null;
        this.fdBackupDate = null;
        this.fdCleanDate = null;
        this.fdRecoveryDate = null;
        this.fdDetail_Form = new AutoArrayList(SysLogBakDetailForm.class);
        this.fdDetail_Flag = null;
        super.reset(mapping, request);
    }

    @Override
    public Class<SysLogBak> getModelClass() {
        return SysLogBak.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The first call creates the map, copies in the parent's entries and adds four entries of
        // its own. Every later call skips this block and returns that same instance.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.put("fdBackupDate", new FormConvertor_Common(
                    "fdBackupDate").setDateTimeType("datetime"));
            toModelPropertyMap.put("fdCleanDate", new FormConvertor_Common(
                    "fdCleanDate").setDateTimeType("datetime"));
            toModelPropertyMap.put("fdRecoveryDate", new FormConvertor_Common(
                    "fdRecoveryDate").setDateTimeType("datetime"));
            // Maps the detail form list onto the model property fdDetail. The convertor is also
            // given "docMain" and the name of this form's fdDetail_Flag field.
            toModelPropertyMap.put("fdDetail_Form",
                    new FormConvertor_FormListToModelList("fdDetail", "docMain",
                            "fdDetail_Flag"));
        }
        return toModelPropertyMap;
    }

}
