/*
 * Holds the columns shared by the current and the history login-log tables as plain properties.
 * Apart from the form class it returns, it carries no logic, and every field stays null until a
 * caller sets it.
 */
package com.selnotix.kmss.sys.log.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.log.forms.SysLogLoginForm;

import java.util.Date;

/**
 * 登录日志, shared by SysLogLogin and its history SysLogLoginBak.
 */
public abstract class BaseSysLogLogin extends BaseModel {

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
	 * IP所在地
	 */
	private String fdLocation;

	public String getFdLocation() {
		return fdLocation;
	}

	public void setFdLocation(String fdLocation) {
		this.fdLocation = fdLocation;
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
	 * 验证类型
	 */
	private String fdVerification;

	public String getFdVerification() {
		return fdVerification;
	}

	public void setFdVerification(String fdVerification) {
		this.fdVerification = fdVerification;
	}

	/**
	 * 登录类型 (0: failed)
	 */
	private Integer fdType;

	/**
	 * Boxed: a null type means unset and is not 0, and a comparison written as getFdType() == 0
	 * unboxes the value and throws a NullPointerException when it is null.
	 */
	public Integer getFdType() {
		return fdType;
	}

	public void setFdType(Integer fdType) {
		this.fdType = fdType;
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
	 * 客户端User Agent
	 */
	private String fdUserAgent;

	/**
	 * Kept next to fdBrowser and fdEquipment; nothing here derives those two from this raw string,
	 * so each must be set separately.
	 */
	public String getFdUserAgent() {
		return fdUserAgent;
	}

	public void setFdUserAgent(String fdUserAgent) {
		this.fdUserAgent = fdUserAgent;
	}

	/**
	 * Both the current and the history subclass use this form unless they override it.
	 */
	@Override
	public Class getFormClass() {
		return SysLogLoginForm.class;
	}
}
