/*
 * Links one audit note to one reader organisation id within a process, as a persistent model. Its
 * form mapping exposes the process and note as flat form fields.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;

/**
 * 处理&评论历史记录阅读者
 */
public class LbpmAuditNoteReader extends BaseModel {
    // 处理&评论历史记录
    private LbpmAuditNote fdNote;

    public LbpmAuditNote getFdNote() {
        return fdNote;
    }

    public void setFdNote(LbpmAuditNote fdNote) {
        this.fdNote = fdNote;
    }

    // 流程定义
    private LbpmProcess fdProcess;

    /**
     * 流程定义
     *
     * @return
     */
    public LbpmProcess getFdProcess_2() {
        // Returns the same field as getFdProcess, so both accessors always agree.
        return fdProcess;
    }

    public LbpmProcess getFdProcess() {
        return fdProcess;
    }

    public void setFdProcess(LbpmProcess fdProcess) {
        this.fdProcess = fdProcess;
    }

    // 阅读者组织ID
    private String fdOrgId;

    /**
     * 阅读者组织ID
     *
     * @return
     */
    public String getFdOrgId() {
        return fdOrgId;
    }

    public void setFdOrgId(String fdOrgId) {
        this.fdOrgId = fdOrgId;
    }

    /**
     * @return 返回该业务模型对应的表单对象
     */
    @Override
    public Class<?> getFormClass() {

        // No form class is bound to this model.
        return null;
    }

    /**
     * @return 返回该业务模型对应的表单对象与该业务模型间的数据转换规则
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // The map is built on the first call and kept in a static field, so every instance shares
        // it. It starts from the base mapping and then adds the nested process and note paths.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // Maps the nested path fdProcess.fdId to the flat form field fdProcessId, and likewise
            // for the name on the next line.
            toFormPropertyMap.put("fdProcess.fdId", "fdProcessId");
            toFormPropertyMap.put("fdProcess.fdName", "fdProcessName");
            toFormPropertyMap.put("fdNote.fdId", "fdNoteId");
            toFormPropertyMap.put("fdNote.fdId", "fdNoteName");
        }
        return toFormPropertyMap;
    }

}
