/*
 * Describes one scenario for logging a request, built in one of two modes: matched by method name,
 * or matched by a request parameter name and value. Both modes carry a log point, a message key,
 * an audit flag and an optional model, which SysLogOperConfig prefers over its own.
 */
package com.selnotix.kmss.sys.log.xml.model;

public class SysLogQuery {
    /**
     * Only the constructors set this: false for the method form and true for the parameter form.
     * It tells readers whether fdMethod or fdParamName with fdParamValue hold the values, since
     * the unused fields stay null.
     */
    private boolean isParamMode;

	public SysLogQuery(String fdMethod, String fdLogPoint, String fdMessageKey,
			Boolean isNeedAudit,String fdModel) {
		super();
		this.setParamMode(false);
		this.setFdMethod(fdMethod);
		this.setFdLogPoint(fdLogPoint);
		this.setFdMessageKey(fdMessageKey);
		this.setIsNeedAudit(isNeedAudit);
		this.setFdModel(fdModel);
	}

	/**
	 * In this parameter form fdMethod stays null, so SysLogOperConfig.getFdMethod returns null
	 * when this scenario is matched.
	 */
	public SysLogQuery(String fdParamName, String fdParamValue,
			String fdLogPoint, String fdMessageKey, Boolean isNeedAudit,String fdModel) {
		super();
		this.setParamMode(true);
		this.setFdParamName(fdParamName);
		this.setFdParamValue(fdParamValue);
		this.setFdLogPoint(fdLogPoint);
		this.setFdMessageKey(fdMessageKey);
		this.setIsNeedAudit(isNeedAudit);
		this.setFdModel(fdModel);
	}

	/**
	 * 接口调用方法
	 */
	private String fdMethod;

	/**
	 * 日志点
	 */
	private String fdLogPoint;

	/**
	 * 描述信息msgstr
	 */
	private String fdMessageKey;

	/**
	 * 是否需要审计
	 */
	private Boolean isNeedAudit;

	/**
	 * 接口请求参数名称
	 */
	private String fdParamName;
	/**
	 * 接口请求参数值
	 */
	private String fdParamValue;

	/**
	 * 实体类
	 */
    private String fdModel;

	public String getFdMethod() {
		return fdMethod;
	}

	public void setFdMethod(String fdMethod) {
		this.fdMethod = fdMethod;
	}

	public String getFdLogPoint() {
		return fdLogPoint;
	}

	public void setFdLogPoint(String fdLogPoint) {
		this.fdLogPoint = fdLogPoint;
	}

	public String getFdMessageKey() {
		return fdMessageKey;
	}

	public void setFdMessageKey(String fdMessageKey) {
		this.fdMessageKey = fdMessageKey;
	}

	/**
	 * The flag is boxed, so it is null when a constructor receives null, and callers that unbox it
	 * must allow for that.
	 */
	public Boolean getIsNeedAudit() {
		return isNeedAudit;
	}

	public void setIsNeedAudit(Boolean isNeedAudit) {
		this.isNeedAudit = isNeedAudit;
	}

	public String getFdParamName() {
		return fdParamName;
	}

	public void setFdParamName(String fdParamName) {
		this.fdParamName = fdParamName;
	}

	public String getFdParamValue() {
		return fdParamValue;
	}

	public void setFdParamValue(String fdParamValue) {
		this.fdParamValue = fdParamValue;
	}

	public boolean isParamMode() {
		return isParamMode;
	}

	public void setParamMode(boolean isParamMode) {
		this.isParamMode = isParamMode;
	}

    public String getFdModel() {
        return fdModel;
    }

    public void setFdModel(String fdModel) {
        this.fdModel = fdModel;
    }

}
