/*
 * Holds a node's runtime definition within one process: the node id and name, its definition
 * content and the owning process. Content is read and written through the inherited lazy-field
 * helpers, and the id is composed from the process and node ids.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;

public class LbpmRtNodeDefine extends BaseModel implements InterceptFieldEnabled {

    private static final long serialVersionUID = 8045405232117791988L;
    
    private String fdFactId;
    private String fdFactName;
    private String fdContent;
    private LbpmProcess fdProcess;
    public String getFdFactName() {
        return fdFactName;
    }
    public void setFdFactName(String fdFactName) {
        this.fdFactName = fdFactName;
    }
    public String getFdContent() {
        return (String) readLazyField("fdContent", this.fdContent);
    }
    public void setFdContent(String fdContent) {
        this.fdContent = (String) writeLazyField("fdContent", this.fdContent, fdContent);
    }
    public LbpmProcess getFdProcess() {
        return fdProcess;
    }
    public void setFdProcess(LbpmProcess fdProcess) {
        this.fdProcess = fdProcess;
    }
    public String getFdFactId() {
        return fdFactId;
    }
    public void setFdFactId(String fdFactId) {
        this.fdFactId = fdFactId;
    }
    
    @Override
    public Class<?> getFormClass() {
        return null;
    }
       
    // 主键由流程ID与节点ID组合而成
    @Override
    public String getFdId() {
        // Builds the key by joining the process id and node id with a semicolon, so process "p1"
        // and node "N3" give "p1;N3". fdProcess must be set first or this throws a
        // NullPointerException, and a null node id yields "p1;null".
        return getFdProcess().getFdId() + ";" + getFdFactId();
    }
}
