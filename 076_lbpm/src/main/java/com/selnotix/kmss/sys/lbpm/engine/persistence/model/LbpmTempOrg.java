/*
 * Temporarily stores an organization element against a process and a task, along with the task's
 * type and, for workitem tasks, the node id the workitem sits on. Each record ties one element
 * (fdOrg) to one process and task pair plus an org-type label. The class holds values only and
 * checks none of them.
 */
package com.selnotix.kmss.sys.lbpm.engine.persistence.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * 流程表单临时存储人员机构
 */
public class LbpmTempOrg extends BaseModel {

    private static final long serialVersionUID = 5804589639269358720L;
    
    // 机构类型
    private String fdOrgType;
    // 流程实例ID（即节点的fdProcess的ID）
    private String fdProcessId;
    // 标志ID（根据任务类型，存储任务ID）
    private String fdTaskId;
    // 任务类型 LbpmNode ${lbpm_Node} LbpmWorkitem ${lbpm_Workitem}等
    private String fdTaskType;
    // 如果是工作项则需要 节点标志
    private String fdFactNodeId;    
    // 机构ID
    private SysOrgElement fdOrg;

    public String getFdOrgType() {
        return fdOrgType;
    }

    public void setFdOrgType(String fdOrgType) {
        this.fdOrgType = fdOrgType;
    }

    public String getFdProcessId() {
        return fdProcessId;
    }

    public void setFdProcessId(String fdProcessId) {
        this.fdProcessId = fdProcessId;
    }

    public String getFdTaskId() {
        return fdTaskId;
    }

    public void setFdTaskId(String fdTaskId) {
        this.fdTaskId = fdTaskId;
    }

    public String getFdTaskType() {
        return fdTaskType;
    }

    public void setFdTaskType(String fdTaskType) {
        this.fdTaskType = fdTaskType;
    }

    /**
     * Used when the task type names a workitem, per the field comment; for other task types it
     * keeps whatever the caller set, which is null by default.
     */
    public String getFdFactNodeId() {
        return fdFactNodeId;
    }

    public void setFdFactNodeId(String fdFactNodeId) {
        this.fdFactNodeId = fdFactNodeId;
    }

    public SysOrgElement getFdOrg() {
        return fdOrg;
    }

    public void setFdOrg(SysOrgElement fdOrg) {
        this.fdOrg = fdOrg;
    }   
    

    @Override
    public Class<?> getFormClass() {
        return null;
    }

}
