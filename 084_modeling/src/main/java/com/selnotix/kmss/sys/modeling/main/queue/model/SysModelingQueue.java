/*
 * Persistent record for one pending modeling queue entry. It holds the business module id and
 * name, a usage key, the entry type, the enqueue time, an order value, the executor, the owning
 * user, a repeat-handling note and the action parameters as a JSON string. Every property is plain
 * state except fdJson, which goes through readLazyField and writeLazyField and not direct field
 * access.
 */
package com.selnotix.kmss.sys.modeling.main.queue.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;

/**
 * 建模队列主文档
 */
public class SysModelingQueue extends BaseModel implements InterceptFieldEnabled {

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
     * 动作参数的json字符串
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
     * 重复处理情况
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
     * Returns null, so no form class is bound to this entity.
     */
    @Override
    public Class<?> getFormClass() {
        return null;
    }

    /**
     * Hands the property name and the raw field to readLazyField and casts the result back to
     * String, so code reading the JSON payload should go through this getter and not the field.
     */
    public String getFdJson() {
        return (String) readLazyField("fdJson", fdJson);
    }

    /**
     * Keeps whatever writeLazyField returns for the old and new value, not the argument itself.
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

    public void setFdRepeatHandle(String fdRepeatHandle) {
        this.fdRepeatHandle = fdRepeatHandle;
    }

    public String getFdRepeatHandle() {
        return fdRepeatHandle;
    }
}
