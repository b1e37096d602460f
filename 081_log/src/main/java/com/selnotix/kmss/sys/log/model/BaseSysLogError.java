/*
 * Holds the columns shared by the current and the history error-log tables. The error text is not
 * stored here: subclasses must keep it through the two abstract accessors, and any code that
 * handles errors through this type has to use those accessors.
 */
package com.selnotix.kmss.sys.log.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.log.forms.SysLogErrorForm;

import java.util.Date;

/**
 * 错误日志, shared by the current table (SysLogError) and its history (SysLogErrorBak).
 */
public abstract class BaseSysLogError extends BaseModel {

	private static final long serialVersionUID = 1L;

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
	 * 请求方式
	 */
	private String fdMethod;

	public String getFdMethod() {
		return fdMethod;
	}

	public void setFdMethod(String fdMethod) {
		this.fdMethod = fdMethod;
	}

	/**
	 * 浏览器
	 */
	private String fdBrowser;

	public String getFdBrowser() {
		return fdBrowser;
	}

	public void setFdBrowser(String fdBrowser) {
		this.fdBrowser = fdBrowser;
	}

	/**
	 * 设备
	 */
	private String fdEquipment;

	public String getFdEquipment() {
		return fdEquipment;
	}

	public void setFdEquipment(String fdEquipment) {
		this.fdEquipment = fdEquipment;
	}

	/**
	 * 错误信息: kept by the subclasses, which load it lazily.
	 */
	public abstract String getFdErrorInfo();

	/**
	 * Each subclass decides where the text is stored, so copying fields from one subclass to
	 * another must call this setter explicitly.
	 */
	public abstract void setFdErrorInfo(String fdErrorInfo);

	/**
	 * The current and the history subclass share this form unless one of them overrides it.
	 */
	@Override
	public Class getFormClass() {
		return SysLogErrorForm.class;
	}
}
