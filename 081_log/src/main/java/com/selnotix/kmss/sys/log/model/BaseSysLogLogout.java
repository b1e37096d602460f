/*
 * Holds the columns shared by the current and the history logout-log tables as plain properties
 * with no logic. Unlike the login log, it has no location, verification, type or URL.
 */
package com.selnotix.kmss.sys.log.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.log.forms.SysLogLogoutForm;

import java.util.Date;

/**
 * 注销日志, shared by SysLogLogout and its history SysLogLogoutBak.
 */
public abstract class BaseSysLogLogout extends BaseModel {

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
	 * Both the current and the history subclass use this form unless they override it.
	 */
	@Override
	public Class getFormClass() {
		return SysLogLogoutForm.class;
	}
}
