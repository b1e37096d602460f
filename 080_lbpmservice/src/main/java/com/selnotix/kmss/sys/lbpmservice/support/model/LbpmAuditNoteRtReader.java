/*
 * Links an audit note to a reader organisation id and to a node subject id within a process, as a
 * persistent model. It also carries a private-group label that starts as "DEFAULT".
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;

/**
 * 处理&评论历史记录节点阅读者
 */
public class LbpmAuditNoteRtReader extends BaseModel {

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
        // The process is reachable only through getFdProcess_2, because no getFdProcess accessor
        // is declared here.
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

    // 节点主体ID
    private String fdFactId;

    /**
     * 节点主体ID
     *
     * @return
     */
    public String getFdFactId() {
        return fdFactId;
    }

    public void setFdFactId(String fdFactId) {
        this.fdFactId = fdFactId;
    }

    /**
     * A new reader belongs to group "DEFAULT" until a setter changes it. Calling
     * setFdPrivateGroup(null) leaves null in place, because no default is applied on read.
     */
    private String fdPrivateGroup = "DEFAULT";

    public String getFdPrivateGroup() {
        return this.fdPrivateGroup;
    }

    public void setFdPrivateGroup(String fdPrivateGroup) {
        this.fdPrivateGroup = fdPrivateGroup;
    }

    /**
     * @return 返回该业务模型对应的表单对象
     */
    @Override
    public Class<?> getFormClass() {

        // No form class is bound to this model.
        return null;
    }

}
