/*
 * Carries the parameters of a mobile (H5) single sign-on to the travel platform. SSOH5LoginService
 * reads them to fill the hidden fields of its auto-submitting form.
 */
package com.selnotix.kmss.fssc.ctrip.model;

/**
 * 移动端（H5）单点登录商旅平台的登录参数
 */
public class SSOH5LoginModel {

	// 登录类型
	private String loginType;

	// 登录票据
	private String token;

	// 员工编号
	private String employeeId;

	// 接入账号（AppKey）
	private String accessUserId;

	// 登录后的首页
	private String initPage;

	// 回调地址
	private String callback;

	// 签名
	private String signature;

	/**
	 * Login type and token are fixed here and have no setters. The employee id can be replaced
	 * later. The access user id, initial page, callback and signature stay null until set, and
	 * SSOH5LoginService leaves any null field out of the form, so an unset signature is simply not
	 * posted.
	 */
	public SSOH5LoginModel(String loginType, String token, String employeeId) {
		this.loginType = loginType;
		this.token = token;
		this.employeeId = employeeId;
	}

	public String getLoginType() {
		return loginType;
	}

	public String getToken() {
		return token;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getAccessUserId() {
		return accessUserId;
	}

	public void setAccessUserId(String accessUserId) {
		this.accessUserId = accessUserId;
	}

	public String getInitPage() {
		return initPage;
	}

	public void setInitPage(String initPage) {
		this.initPage = initPage;
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
