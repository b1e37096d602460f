/*
 * Persistent access policy for REST services: a name, a login id, the encrypted password, the
 * allowed IP addresses kept as one string, a policy type code and the list of services the policy
 * opens.
 */
package com.selnotix.kmss.sys.restservice.server.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * REST服务的访问策略：登录账号与密码（加密）、允许的IP（分号分隔）、策略类型与可访问的服务。
 */
public class SysRestserviceServerPolicy extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 名称
	 */
	private String fdName;

	/**
	 * 登录账号
	 */
	private String fdLoginId;

	/**
	 * 密码（加密后）
	 */
	private String fdPassword;

	/**
	 * 允许访问的IP，以分号分隔
	 */
	private String fdAccessIp;

	/**
	 * 策略类型（0：账号密码）
	 */
	private String fdPolicy;

	/**
	 * 可访问的服务
	 */
	private List<SysRestserviceServerMain> fdService = new ArrayList<SysRestserviceServerMain>();

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdLoginId() {
		return fdLoginId;
	}

	public void setFdLoginId(String fdLoginId) {
		this.fdLoginId = fdLoginId;
	}

	public String getFdPassword() {
		return fdPassword;
	}

	/**
	 * Takes text that is already encrypted; SysRsUtil.encryptPwd turns a plain password into this
	 * stored form.
	 */
	public void setFdPassword(String fdPassword) {
		this.fdPassword = fdPassword;
	}

	public String getFdAccessIp() {
		return fdAccessIp;
	}

	/**
	 * The addresses stay one string; for example, two addresses are stored joined as "a;b", and
	 * splitting them is left to the reader of this field.
	 */
	public void setFdAccessIp(String fdAccessIp) {
		this.fdAccessIp = fdAccessIp;
	}

	public String getFdPolicy() {
		return fdPolicy;
	}

	/**
	 * The type is kept as a string code, not a number.
	 */
	public void setFdPolicy(String fdPolicy) {
		this.fdPolicy = fdPolicy;
	}

	public List<SysRestserviceServerMain> getFdService() {
		return fdService;
	}

	/**
	 * Replaces the list object itself. The getter hands out the live list, so editing what it
	 * returns changes the model.
	 */
	public void setFdService(List<SysRestserviceServerMain> fdService) {
		this.fdService = fdService;
	}

	@Override
	public Class getFormClass() {
		// Returns null: no form class is tied to this model.
		return null;
	}
}
