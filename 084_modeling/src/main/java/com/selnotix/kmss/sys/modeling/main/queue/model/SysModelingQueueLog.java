/*
 * Persistent log line for one queue execution. It records the module id and name, the executed
 * type, an outcome flag, the message text, the creation time, the user and the server id. Unlike
 * the queue and error records it has no JSON payload, so all fields are plain state with no lazy
 * access.
 */
package com.selnotix.kmss.sys.modeling.main.queue.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;

import java.util.Date;

/**
 * 建模队列日志
 */
public class SysModelingQueueLog extends BaseModel implements InterceptFieldEnabled {

    /**
     * 业务模块key
     */
    private String fdModelId;

    /**
     * 业务模块名称
     */
    private String fdModelName;

    /**
     * 执行的类型
     */
    private String fdType;

    /**
     * 失败标记
     */
    private Boolean fdFlag;


    /**
     * 日志内容
     */
    private String fdErrorMsg;

    /**
     * 创建时间
     */
    private Date docCreateTime;

    /**
     * 用户id
     */
    private String fdUserId;

    /**
     * 服务器id
     */
    private String fdServerId;

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    public String getFdType() {
        return fdType;
    }

    /**
     * Boolean wrapper, so the flag may be null as well as true or false. Callers that unbox it
     * must handle null.
     */
    public void setFdFlag(Boolean fdFlag) {
        this.fdFlag = fdFlag;
    }

    public Boolean getFdFlag() {
        return fdFlag;
    }

    public void setFdErrorMsg(String fdErrorMsg) {
        this.fdErrorMsg = fdErrorMsg;
    }

    public String getFdErrorMsg() {
        return fdErrorMsg;
    }

    /**
     * Returns null, so no form class is bound to this log entity.
     */
    @Override
    public Class<?> getFormClass() {
        return null;
    }

    public Date getDocCreateTime() {
        return docCreateTime;
    }

    /**
     * Stores the Date reference as passed, so later changes to that Date object are seen here.
     */
    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public void setFdUserId(String fdUserId) {
        this.fdUserId = fdUserId;
    }

    public String getFdUserId() {
        return fdUserId;
    }

    public String getFdServerId() {
        return fdServerId;
    }

    /**
     * Server id is kept as a plain String with no validation.
     */
    public void setFdServerId(String fdServerId) {
        this.fdServerId = fdServerId;
    }
}
