/*
 * Holds one stored version of a process definition: its content, version number, current-version
 * flag, load type, owning template and module name, key, creator and creation time, plus the node
 * definitions and node handler definitions attached to it. Content is read and written through the
 * inherited lazy-field helpers rather than straight through the field. Both child lists are
 * created empty on first read, so callers can add to them without a null check.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LbpmProcessDefinition extends BaseModel implements InterceptFieldEnabled {
    private static final long serialVersionUID = -992349912078621994L;
    // 导入方式：
    public static final short LOAD_FROM_XML = 0;// XML文件
    public static final short LOAD_FROM_XML_ORG = 1;// xmlOrg文件
    public static final short LOAD_FROM_TABLE = 3;// 原有的表


    // 所属业务模块名称
    protected String fdTemplateModelName;

    protected String fdKey;

    public String getFdTemplateModelName() {
        return fdTemplateModelName;
    }
    public void setFdTemplateModelName(String fdModelName) {
        this.fdTemplateModelName = fdModelName;
    }

    // 定义内容
    protected String fdContent;
    public String getFdContent() {
        // Returns whatever the inherited readLazyField helper yields for the key "fdContent" and
        // the current field value, instead of the field itself.
        return (String) readLazyField("fdContent", this.fdContent);
    }

    public void setFdContent(String fdContent) {
        // Stores the value the inherited writeLazyField helper returns for the old and new
        // content, using the same "fdContent" key as the getter.
        this.fdContent = (String) writeLazyField("fdContent", this.fdContent, fdContent);
    }
    // 定义版本
    protected Long fdVersion;
    public Long getFdVersion() {
        return fdVersion;
    }
    public void setFdVersion(Long fdVersion) {
        this.fdVersion = fdVersion;
    }
    // 是否为当前版本
    protected Boolean fdIsCurrentVersion;
    public Boolean getFdIsCurrentVersion() {
        return fdIsCurrentVersion;
    }
    public void setFdIsCurrentVersion(Boolean fdIsCurrentVersion) {
        this.fdIsCurrentVersion = fdIsCurrentVersion;
    }
    // 加载类型
    protected Short fdLoadType;
    public Short getFdLoadType() {
        return fdLoadType;
    }
    public void setFdLoadType(Short fdLoadType) {
        this.fdLoadType = fdLoadType;
    }
    // 流程模板ID
    protected String fdTemplateId;
    public String getFdTemplateId() {
        return fdTemplateId;
    }
    public void setFdTemplateId(String fdTemplateId) {
        this.fdTemplateId = fdTemplateId;
    }
    // 创建者
    protected SysOrgElement fdCreator;

    public SysOrgElement getFdCreator() {
        return fdCreator;
    }

    public void setFdCreator(SysOrgElement fdCreator) {
        this.fdCreator = fdCreator;
    }

    // 创建时间
    protected Date fdCreateTime;

    public Date getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(Date fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    public String getFdKey() {
        return fdKey;
    }

    public void setFdKey(String fdKey) {
        this.fdKey = fdKey;
    }


    private List<LbpmNodeDefinition> nodeDefinitions = null;

    /**
     * Created empty on first read, and a null passed to the setter is replaced the same way on the
     * next get, so this never returns null.
     */
    public List<LbpmNodeDefinition> getNodeDefinitions() {
        if (nodeDefinitions == null) {
            nodeDefinitions = new ArrayList<LbpmNodeDefinition>();
        }
        return nodeDefinitions;
    }

    public void setNodeDefinitions(List<LbpmNodeDefinition> nodeDefinitions) {
        this.nodeDefinitions = nodeDefinitions;
    }

    private List<LbpmNodeDefinitionHandler> nodeDefinitionHandlers = null;

    /**
     * Same lazy creation as getNodeDefinitions, so it never returns null. The stored list itself
     * is returned, so additions to it stay on this definition.
     */
    public List<LbpmNodeDefinitionHandler> getNodeDefinitionHandlers() {
        if (nodeDefinitionHandlers == null) {
            nodeDefinitionHandlers = new ArrayList<LbpmNodeDefinitionHandler>();
        }
        return nodeDefinitionHandlers;
    }

    public void setNodeDefinitionHandlers(List<LbpmNodeDefinitionHandler> nodeDefinitionHandlers) {
        this.nodeDefinitionHandlers = nodeDefinitionHandlers;
    }

    @Override
    public Class<?> getFormClass() {
        return null;
    }
}
