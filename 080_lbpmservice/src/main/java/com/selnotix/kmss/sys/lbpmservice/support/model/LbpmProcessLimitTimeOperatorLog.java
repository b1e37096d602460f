/*
 * Holds one work item's details for a time-limit action. It stores the item's ID, status, start
 * and end times and cost time, the expected and actual handlers, and when and by whom the record
 * was made. Each instance points back to its owning LbpmProcessLimitTimeOperationLog; setting that
 * reference does not add the instance to the parent's list.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 限时到期则处理 操作人记录
 */
public class LbpmProcessLimitTimeOperatorLog extends BaseModel {


    /**
     * Fixed serialization version; keep it unchanged as long as previously serialized instances
     * must stay readable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 所属操作日志
     */
    private LbpmProcessLimitTimeOperationLog fdProcessOperatingLog;


    /**
     * 任务ID
     */
    private String fdWorkItemId;
    /**
     * 待办开始时间
     */
    private Date fdWorkItemStartTime;

    /**
     * 待办状态
     */
    private String fdWorkItemStatus;

    /**
     * 待办耗时
     */
    private Long fdWorkItemCostTime;


    /**
     * 待办结束时间
     */
    private Date fdWorkItemEndTime;

    /**
     * 预计处理人
     */
    private SysOrgElement fdExpected;
    /**
     * 实际处理人
     */
    private SysOrgElement fdHandler;


    /**
     * 操作时间
     */
    private Date docCreateTime;

    /**
     * 操作人
     */
    private SysOrgElement docCreator;

    public LbpmProcessLimitTimeOperationLog getFdProcessOperatingLog() {
        return fdProcessOperatingLog;
    }

    /**
     * Only the back reference is stored here. To keep both sides consistent, also add this object
     * to the parent's getLbpmProcessLimitTimeOperatorLogs list.
     */
    public void setFdProcessOperatingLog(LbpmProcessLimitTimeOperationLog fdProcessOperatingLog) {
        this.fdProcessOperatingLog = fdProcessOperatingLog;
    }

    public String getFdWorkItemId() {
        return fdWorkItemId;
    }

    public void setFdWorkItemId(String fdWorkItemId) {
        this.fdWorkItemId = fdWorkItemId;
    }

    public Date getFdWorkItemStartTime() {
        return fdWorkItemStartTime;
    }

    public void setFdWorkItemStartTime(Date fdWorkItemStartTime) {
        this.fdWorkItemStartTime = fdWorkItemStartTime;
    }

    public String getFdWorkItemStatus() {
        return fdWorkItemStatus;
    }

    public void setFdWorkItemStatus(String fdWorkItemStatus) {
        this.fdWorkItemStatus = fdWorkItemStatus;
    }

    public Long getFdWorkItemCostTime() {
        return fdWorkItemCostTime;
    }

    public void setFdWorkItemCostTime(Long fdWorkItemCostTime) {
        // The cost time is stored as given and is not derived from the start and end times here,
        // so the three values can disagree if they are set separately.
        this.fdWorkItemCostTime = fdWorkItemCostTime;
    }

    public Date getFdWorkItemEndTime() {
        return fdWorkItemEndTime;
    }

    public void setFdWorkItemEndTime(Date fdWorkItemEndTime) {
        this.fdWorkItemEndTime = fdWorkItemEndTime;
    }

    public SysOrgElement getFdExpected() {
        return fdExpected;
    }

    public void setFdExpected(SysOrgElement fdExpected) {
        // The expected handler is independent of fdHandler; the two may refer to the same or
        // different organisation elements.
        this.fdExpected = fdExpected;
    }

    public SysOrgElement getFdHandler() {
        return fdHandler;
    }

    public void setFdHandler(SysOrgElement fdHandler) {
        this.fdHandler = fdHandler;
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
        // Returns null because this model has no form class.
        return null;
    }
}
