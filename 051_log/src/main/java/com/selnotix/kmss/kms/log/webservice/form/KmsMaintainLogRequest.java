/*
 * Carries one log entry sent to the log web service, on top of the fields inherited from
 * KmsAuthRequest. Every value, including the operation time, travels as a string with a plain
 * getter and setter. The add-log processor parses the time, looks up the operator and extended
 * creator by id, and copies the remaining values into the stored log record unchanged.
 */
package com.selnotix.kmss.kms.log.webservice.form;

import com.selnotix.kmss.kms.common.webservice.form.KmsAuthRequest;

public class KmsMaintainLogRequest extends KmsAuthRequest {

    private static final long serialVersionUID = -8505885874900546618L;

    /**
     * 日志描述
     */
    private String fdSubject;

    /**
     * Org element id of an extra creator; the processor stores it only when an element with this
     * id is found, and otherwise saves the log without it.
     */
    public String getFdExtendCreator() {
		return fdExtendCreator;
	}

	public void setFdExtendCreator(String fdExtendCreator) {
		this.fdExtendCreator = fdExtendCreator;
	}

	/**
	 * 添加者
	 */
	protected String fdExtendCreator;

	/**
	 * Copied as-is into the log record's module key; no check is made on its value.
	 */
	public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    /**
     * 业务模块名
     */
    protected String moduleKey;
    /**
     * 操作方法
     */
    protected String fdOprateMethod;

    /**
     * 操作时间
     */
    protected String fdCreateTime;

    /**
     * 目标文档id
     */
    protected String fdTargetId;

    /**
     * ip地址
     */
    protected String fdIp;

    /**
     * 业务类
     */
    protected String modelName;

    /**
     * 操作人id
     */
    protected String fdOperator;
    /**
     * 操作人名称
     */
    protected String fdOperatorName;

    public String getFdSubject() {
        return fdSubject;
    }

    public void setFdSubject(String fdSubject) {
        this.fdSubject = fdSubject;
    }

    /**
     * A blank value makes the processor skip the lookup and the save entirely, yet it still
     * answers with a success result.
     */
    public String getFdOprateMethod() {
        return fdOprateMethod;
    }

    public void setFdOprateMethod(String fdOprateMethod) {
        this.fdOprateMethod = fdOprateMethod;
    }

    /**
     * Expected in the pattern yyyy-MM-dd HH:mm:ss; when blank, the processor uses the current
     * server time instead.
     */
    public String getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(String fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    public String getFdTargetId() {
        return fdTargetId;
    }

    public void setFdTargetId(String fdTargetId) {
        this.fdTargetId = fdTargetId;
    }

    public String getFdIp() {
        return fdIp;
    }

    public void setFdIp(String fdIp) {
        this.fdIp = fdIp;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Primary key of an org element; if no element is found for it, no log record is written.
     */
    public String getFdOperator() {
        return fdOperator;
    }

    public void setFdOperator(String fdOperator) {
        this.fdOperator = fdOperator;
    }

    public String getFdOperatorName() {
        return fdOperatorName;
    }

    public void setFdOperatorName(String fdOperatorName) {
        this.fdOperatorName = fdOperatorName;
    }
}
