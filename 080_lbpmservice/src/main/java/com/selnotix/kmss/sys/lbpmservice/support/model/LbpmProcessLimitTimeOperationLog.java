/*
 * Holds one record of an action taken when a node's time limit expires. It is tied to a process
 * instance and a node, and keeps the limit as configured in days, hours and minutes, plus the
 * template ID and creator. It is the parent side of a one-to-many pair with
 * LbpmProcessLimitTimeOperatorLog: the parent keeps the children in a list, and each child names
 * its parent through fdProcessOperatingLog. No setter in either class updates the other side, so
 * code building these records must set both the list entry and the child's back reference.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 限时到期则处理 操作记录
 */
public class LbpmProcessLimitTimeOperationLog extends BaseModel {


    /**
     * Fixed serialization version; keep it unchanged as long as previously serialized instances
     * must stay readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 所属流程
     */
    private LbpmProcess fdProcess;

    /**
     * 节点ID
     */
    private String fdNodeId;


    /**
     * 实际节点ID
     */
    private String fdFactNodeId;
    /**
     * 实际节点名称
     */
    private String fdFactNodeName;
    /**
     * 计算规则
     */
    private Integer dayOfPassRuleType;

    /**
     * 设置时： 日
     */
    private Integer limitSetDay;
    /**
     * 设置时： 时
     */
    private Integer limitSetHour;
    /**
     * 设置时： 分
     */
    private Integer limitSetMinu;

    /**
     * 模板ID
     */
    private String fdTemplateModelId;

    /**
     * 文档创建时间
     */
    private Date docCreateTime;

    /**
     * 文档创建人
     */
    private SysOrgElement docCreator;

    /**
     * 限时到期则处理 操作人记录
     */
    private List<LbpmProcessLimitTimeOperatorLog> lbpmProcessLimitTimeOperatorLogs = new ArrayList<>();

    public LbpmProcess getFdProcess() {
        return fdProcess;
    }

    public void setFdProcess(LbpmProcess fdProcess) {
        this.fdProcess = fdProcess;
    }

    public String getFdNodeId() {
        return fdNodeId;
    }

    public void setFdNodeId(String fdNodeId) {
        this.fdNodeId = fdNodeId;
    }

    public String getFdFactNodeId() {
        return fdFactNodeId;
    }

    public void setFdFactNodeId(String fdFactNodeId) {
        this.fdFactNodeId = fdFactNodeId;
    }

    public String getFdFactNodeName() {
        return fdFactNodeName;
    }

    public void setFdFactNodeName(String fdFactNodeName) {
        this.fdFactNodeName = fdFactNodeName;
    }

    public Integer getDayOfPassRuleType() {
        return dayOfPassRuleType;
    }

    /**
     * The rule code is stored as given; no allowed values are checked in this class.
     */
    public void setDayOfPassRuleType(Integer dayOfPassRuleType) {
        this.dayOfPassRuleType = dayOfPassRuleType;
    }


    /**
     * Day, hour and minute are three separate nullable Integers; this class neither combines them
     * into one duration nor checks their ranges.
     */
    public Integer getLimitSetDay() {
        return limitSetDay;
    }

    public void setLimitSetDay(Integer limitSetDay) {
        this.limitSetDay = limitSetDay;
    }

    public Integer getLimitSetHour() {
        return limitSetHour;
    }

    public void setLimitSetHour(Integer limitSetHour) {
        this.limitSetHour = limitSetHour;
    }

    public Integer getLimitSetMinu() {
        return limitSetMinu;
    }

    public void setLimitSetMinu(Integer limitSetMinu) {
        this.limitSetMinu = limitSetMinu;
    }

    public String getFdTemplateModelId() {
        return fdTemplateModelId;
    }

    public void setFdTemplateModelId(String fdTemplateModelId) {
        this.fdTemplateModelId = fdTemplateModelId;
    }

    /**
     * 获取 限时到期则处理 操作人记录
     * @return
     */
    public List<LbpmProcessLimitTimeOperatorLog> getLbpmProcessLimitTimeOperatorLogs() {
        // Returns the live list, not a copy, so adding to it changes this record. On a new object
        // it is an empty ArrayList, and it becomes null only if the setter is passed null.
        return lbpmProcessLimitTimeOperatorLogs;
    }

    /**
     * 设置 限时到期则处理 操作人记录
     * @param lbpmProcessLimitTimeOperatorLogs
     */
    public void setLbpmProcessLimitTimeOperatorLogs(List<LbpmProcessLimitTimeOperatorLog> lbpmProcessLimitTimeOperatorLogs) {
        // Replaces the list reference instead of copying entries, so the caller's list and this
        // record share the same object afterwards.
        this.lbpmProcessLimitTimeOperatorLogs = lbpmProcessLimitTimeOperatorLogs;
    }

    public Date getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public SysOrgElement getDocCreator() {
        return docCreator;
    }

    public void setDocCreator(SysOrgElement docCreator) {
        this.docCreator = docCreator;
    }

    @Override
    public Class getFormClass() {
        // Returns null because this model has no form class, unlike LbpmPrivilegeLog, which
        // returns its form type.
        return null;
    }
}
