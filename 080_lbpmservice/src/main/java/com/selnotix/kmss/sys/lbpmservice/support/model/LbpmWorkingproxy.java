/*
 * Records one proxy arrangement for a task in a process: the fdProxy, fdByproxy and fdExpecter org
 * elements, plus the node id, task id and process. getFdExpecter falls back to fdProxy when no
 * expecter has been set, and it stores that fallback in the field.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

public class LbpmWorkingproxy extends BaseModel {
    private static final long serialVersionUID = 2621184856214002945L;
    /**
     * 请求，期望
     */
    private SysOrgElement fdExpecter;
    /**
     * 被代理人
     */
    private SysOrgElement fdProxy;
    /**
     * 节点id
     */
    private String fdFactNodeId;

    /**
     * 代理人
     */
    private SysOrgElement fdByproxy;

    /**
     * 流程信息LbpmProcess
     */
    private LbpmProcess fdProcess;

    private String fdTaskId;

    /**
     * The first call with fdExpecter null copies fdProxy into fdExpecter, so this getter changes
     * state. A later setFdProxy does not change an expecter that has already been read. If fdProxy
     * is also null, null is returned and the next call checks again.
     */
    public SysOrgElement getFdExpecter() {
        // 未设置时取被代理人
        if (this.fdExpecter == null) {
            this.fdExpecter = this.getFdProxy();
        }
        return this.fdExpecter;
    }

    public void setFdExpecter(SysOrgElement fdExpecter) {
        this.fdExpecter = fdExpecter;
    }

    public SysOrgElement getFdProxy() {
        return this.fdProxy;
    }

    public void setFdProxy(SysOrgElement fdProxy) {
        this.fdProxy = fdProxy;
    }

    public String getFdFactNodeId() {
        return this.fdFactNodeId;
    }

    public void setFdFactNodeId(String fdFactNodeId) {
        this.fdFactNodeId = fdFactNodeId;
    }

    @Override
    public Class<?> getFormClass() {
        return null;
    }

    public SysOrgElement getFdByproxy() {
        return fdByproxy;
    }

    public void setFdByproxy(SysOrgElement fdByproxy) {
        this.fdByproxy = fdByproxy;
    }

    public LbpmProcess getFdProcess() {
        return fdProcess;
    }

    public void setFdProcess(LbpmProcess fdProcess) {
        this.fdProcess = fdProcess;
    }

    public String getFdTaskId() {
        return fdTaskId;
    }

    public void setFdTaskId(String fdTaskId) {
        this.fdTaskId = fdTaskId;
    }

}
