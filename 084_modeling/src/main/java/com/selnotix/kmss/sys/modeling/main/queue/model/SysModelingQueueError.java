/*
 * Persistent record for a modeling queue entry that failed. It carries the same module, key, type,
 * time, order, executor, user and repeat-handling fields as the pending queue entry. It adds a
 * failure flag and a failure message. The JSON payload goes through the same lazy read and write
 * calls as in the pending entry. The shared fields have matching names and types, so values can be
 * copied field by field between the two records.
 */
package com.selnotix.kmss.sys.modeling.main.queue.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;

/**
 * 建模队列失败文档
 */
public class SysModelingQueueError extends BaseModel implements InterceptFieldEnabled {

    /**
     * 业务模块key
     */
    private String fdModelId;

    /**
     * 业务模块名称
     */
    private String fdModelName;

    /**
     * 使用业务的key
     */
    private String fdKey;

    /**
     * 传入的json字符串
     */
    private String fdJson;

    /**
     * 待插入时的类型
     */
    private String fdType;

    /**
     * 待插入队列时的时间
     */
    private Long fdTime;


    /**
     * 队列顺序
     */
    private Long fdOrder;


    /**
     * 执行人
     */
    private String fdExecutor;

    /**
     * 待办所属人
     */
    private String fdUserId;

    /**
     * 失败标记
     */
    private String fdFlag;


    /**
     * 失败原因
     */
    private String fdErrorMsg;


    /**
     * 存储重复错误处理情况
     */
    private String fdRepeatHandle;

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

    public void setFdKey(String fdKey) {
        this.fdKey = fdKey;
    }

    public String getFdKey() {
        return fdKey;
    }

    /**
     * Returns null, so no form class is tied to this entity.
     */
    @Override
    public Class<?> getFormClass() {
        return null;
    }

    /**
     * Reads the JSON payload through readLazyField under the property name "fdJson" and casts the
     * result to String.
     */
    public String getFdJson() {
        return (String) readLazyField("fdJson", fdJson);
    }

    /**
     * Stores the value returned by writeLazyField for the old and new payload, not the raw
     * argument.
     */
    public void setFdJson(String fdJson) {
        this.fdJson = (String) writeLazyField("fdJson", this.fdJson, fdJson);
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    public String getFdType() {
        return fdType;
    }

    public void setFdTime(Long fdTime) {
        this.fdTime = fdTime;
    }

    public Long getFdTime() {
        return fdTime;
    }

    public void setFdOrder(Long fdOrder) {
        this.fdOrder = fdOrder;
    }

    public Long getFdOrder() {
        return fdOrder;
    }


    public void setFdExecutor(String fdExecutor) {
        this.fdExecutor = fdExecutor;
    }

    public String getFdExecutor() {
        return fdExecutor;
    }

    public void setFdUserId(String fdUserId) {
        this.fdUserId = fdUserId;
    }

    public String getFdUserId() {
        return fdUserId;
    }

    /**
     * The flag is a free String here, unlike the Boolean flag on the log record, so no set of
     * values is enforced.
     */
    public void setFdFlag(String fdFlag) {
        this.fdFlag = fdFlag;
    }

    public String getFdFlag() {
        return fdFlag;
    }

    /**
     * Holds the failure reason as text. No length or format is checked.
     */
    public void setFdErrorMsg(String fdErrorMsg) {
        this.fdErrorMsg = fdErrorMsg;
    }

    public String getFdErrorMsg() {
        return fdErrorMsg;
    }

    /**
     * The repeat-handling note is copied as given. Nothing here relates it to fdFlag.
     */
    public void setFdRepeatHandle(String fdRepeatHandle) {
        this.fdRepeatHandle = fdRepeatHandle;
    }

    public String getFdRepeatHandle() {
        return fdRepeatHandle;
    }
}
