/*
 * Value object pairing a node's attribute name and node fact id with the org element that handles
 * it. equals and hashCode both use all three fields null-safely, so two handlers match only when
 * attribute, fact id and handler all match. toString shows the handler by id only.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.loader;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * 节点定义属性名称、对应处理人结构
 *
 */
public class NodeDefinitionHandler {
    protected String fdAttribute;

    protected String fdNodeFactId;

    protected SysOrgElement fdHandler;

    /**
     * Leaves all three fields null; they are filled through the setters.
     */
    public NodeDefinitionHandler() {

    }

    public NodeDefinitionHandler(String fdAttribute,
                                 String fdNodeFactId,
                                 SysOrgElement fdHandler) {
        this.fdAttribute = fdAttribute;
        this.fdNodeFactId = fdNodeFactId;
        this.fdHandler = fdHandler;
    }

    public String getFdAttribute() {
        return this.fdAttribute;
    }

    public void setFdAttribute(String fdAttribute) {
        this.fdAttribute = fdAttribute;
    }

    public String getFdNodeFactId() {
        return this.fdNodeFactId;
    }

    public void setFdNodeFactId(String fdNodeFactId) {
        this.fdNodeFactId = fdNodeFactId;
    }

    public SysOrgElement getFdHandler() {
        return this.fdHandler;
    }

    public void setFdHandler(SysOrgElement fdHandler) {
        this.fdHandler = fdHandler;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Example: fact id "n1", attribute "a" and a handler with id "h1" give the class name
        // followed by "{fdNodeFactId:n1, fdAttribute:a, fdHandler:h1}". A null handler prints as
        // null.
        sb.append(getClass().getName()).append("{fdNodeFactId:").append(
                fdNodeFactId).append(", fdAttribute:").append(fdAttribute)
                .append(", fdHandler:").append(fdHandler == null ? null : fdHandler.getFdId())
                .append("}");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 fold in the order attribute, handler, fact id, with a null
        // field adding 0. Example: all fields null gives 1, then 31, 961 and 29791.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((fdAttribute == null) ? 0 : fdAttribute.hashCode());
        result = prime * result
                + ((fdHandler == null) ? 0 : fdHandler.hashCode());
        result = prime * result
                + ((fdNodeFactId == null) ? 0 : fdNodeFactId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means an instance of a subclass never equals a plain instance,
        // which keeps equals symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        NodeDefinitionHandler other = (NodeDefinitionHandler) obj;
        if (fdAttribute == null) {
            if (other.fdAttribute != null) {
                return false;
            }
        } else if (!fdAttribute.equals(other.fdAttribute)) {
            return false;
        }
        if (fdHandler == null) {
            if (other.fdHandler != null) {
                return false;
            }
        } else if (!fdHandler.equals(other.fdHandler)) {
            return false;
        }
        if (fdNodeFactId == null) {
            if (other.fdNodeFactId != null) {
                return false;
            }
        } else if (!fdNodeFactId.equals(other.fdNodeFactId)) {
            return false;
        }
        return true;
    }
}
