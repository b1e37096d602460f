/*
 * Stores one handler of a node in a running process: the attribute it belongs to, the node id, the
 * process, the handler element and its position among the handlers. The class has plain getters
 * and setters only and enforces no ordering.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

public class LbpmRtNodeHandlersDefine extends BaseModel {

    private static final long serialVersionUID = -8291366036569425510L;
    
    //所属字段名称
    private String fdAttribute;
    //节点ID
    private String fdFactId;
    //关联流程
    private LbpmProcess fdProcess;
    //处理人
    private SysOrgElement fdHandler;
    //处理人顺序号
    private Integer fdIndex = 0;

    public String getFdAttribute() {
        return fdAttribute;
    }

    public void setFdAttribute(String fdAttribute) {
        this.fdAttribute = fdAttribute;
    }

    public String getFdFactId() {
        return fdFactId;
    }

    public void setFdFactId(String fdFactId) {
        this.fdFactId = fdFactId;
    }

    public LbpmProcess getFdProcess() {
        return fdProcess;
    }

    public void setFdProcess(LbpmProcess fdProcess) {
        this.fdProcess = fdProcess;
    }

    public SysOrgElement getFdHandler() {
        return fdHandler;
    }

    public void setFdHandler(SysOrgElement fdHandler) {
        this.fdHandler = fdHandler;
    }

    /**
     * Defaults to 0 for a new object. When one node and attribute have several handlers, nothing
     * in this class stops two of them from sharing an index.
     */
    public Integer getFdIndex() {
        return fdIndex;
    }

    public void setFdIndex(Integer fdIndex) {
        this.fdIndex = fdIndex;
    }

    
    
    @Override
    public Class<?> getFormClass() {
        return null;
    }

}
