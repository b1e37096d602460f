/*
 * Records, for a process, that the node subject fdFactId may view the node fdCanViewFactId. The
 * class also holds the string constant "ALL" under ALL_NODE_CAN_VIEW, with the meaning given by
 * its own comment.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;

/**
 * 处理&评论历史记录可查阅节点
 */
public class LbpmAuditNoteRtNode extends BaseModel {
    // 可查阅全部节点
    public static final String ALL_NODE_CAN_VIEW = "ALL";
    // 流程定义
    private LbpmProcess fdProcess;

    /**
     * 流程定义
     *
     * @return
     */
    public LbpmProcess getFdProcess_2() {
        // The process is read only through getFdProcess_2. This class has no getFdProcess
        // accessor, unlike LbpmAuditNoteReader.
        return fdProcess;
    }

    public void setFdProcess(LbpmProcess fdProcess) {
        this.fdProcess = fdProcess;
    }

    // 阅读者主体
    private String fdFactId;

    /**
     * 阅读者主体
     *
     * @return
     */
    public String getFdFactId() {
        return fdFactId;
    }

    public void setFdFactId(String fdFactId) {
        this.fdFactId = fdFactId;
    }

    // 可查阅节点ID
    private String fdCanViewFactId;

    /**
     * 可查阅节点ID
     *
     * @return
     */
    public String getFdCanViewFactId() {
        // Holds a node id, or whatever value the callers store to mean every node.
        return fdCanViewFactId;
    }

    public void setFdCanViewFactId(String fdCanViewFactId) {
        this.fdCanViewFactId = fdCanViewFactId;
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
