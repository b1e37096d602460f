/*
 * Holds the columns shared by the request-log tables as plain properties, while the concrete
 * subclasses add their own. The fields constant names these properties by their Java names in one
 * comma-separated string, so a property that is added or renamed has to be edited there by hand.
 */
package com.selnotix.kmss.sys.log.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.log.forms.SysLogAppForm;

import java.util.Date;

/**
 * 应用日志 (one request of a user), shared by SysLogApp, its history SysLogAppBak and SysLogOrganization.
 */
public abstract class BaseSysLogApp extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The mapped properties, comma-separated, as the backup copies them into the history table.
	 */
	public static final String fields = "fdId,fdCreateTime,fdIp,fdOperator,fdOperatorId,fdUrl,fdParaMethod,fdMethod,fdTargetId";

	/**
	 * 创建时间
	 */
	private Date fdCreateTime;

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	/**
	 * IP地址
	 */
	private String fdIp;

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	/**
	 * 操作者
	 */
	private String fdOperator;

	public String getFdOperator() {
		return fdOperator;
	}

	public void setFdOperator(String fdOperator) {
		this.fdOperator = fdOperator;
	}

	/**
	 * 操作者ID
	 */
	private String fdOperatorId;

	public String getFdOperatorId() {
		return fdOperatorId;
	}

	public void setFdOperatorId(String fdOperatorId) {
		this.fdOperatorId = fdOperatorId;
	}

	/**
	 * 请求地址
	 */
	private String fdUrl;

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	/**
	 * 请求参数 method
	 */
	private String fdParaMethod;

	public String getFdParaMethod() {
		return fdParaMethod;
	}

	public void setFdParaMethod(String fdParaMethod) {
		this.fdParaMethod = fdParaMethod;
	}

	/**
	 * 请求方式
	 */
	private String fdMethod;

	public String getFdMethod() {
		return fdMethod;
	}

	/**
	 * Stored exactly as given; no case folding happens here, so GET and get remain different
	 * values.
	 */
	public void setFdMethod(String fdMethod) {
		this.fdMethod = fdMethod;
	}

	/**
	 * 操作对象ID (请求参数 fdId)
	 */
	private String fdTargetId;

	public String getFdTargetId() {
		return fdTargetId;
	}

	public void setFdTargetId(String fdTargetId) {
		this.fdTargetId = fdTargetId;
	}

	/**
	 * Every subclass that does not override this maps to SysLogAppForm; SysLogOrganization, which
	 * declares no override, shares it.
	 */
	@Override
	public Class getFormClass() {
		return SysLogAppForm.class;
	}
}
