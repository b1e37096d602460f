/*
 * Holds one caller account as plain properties with getters and setters and no logic.
 * ISysWebserviceUserService.findUser looks accounts up by fdLoginId and fdUserName, and the linked
 * services sit in fdService, the reverse side of SysWebserviceMain.fdUser.
 */
package com.selnotix.kmss.sys.webservice2.model;

import com.selnotix.kmss.common.model.BaseModel;
import java.util.ArrayList;
import java.util.List;

/**
 * An account allowed to call web services (sys_webservice_user): login and password (fdAuthType
 * "0" account check), the policy ("0" account, "1" address) and the client addresses allowed
 * (fdAccessIp, ";"-separated, "*" wildcards).
 */
public class SysWebserviceUser extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdUserName;

	/**
	 * Lookup key for findUser in ISysWebserviceUserService, alongside fdUserName.
	 */
	private String fdLoginId;

	private String fdPassword;

	private String fdAuthType;

	private String fdPolicy;

	private String fdAccessIp;

	/**
	 * Starts as an empty list, so getFdService gives an empty list, not null, for an account whose
	 * services were never set.
	 */
	private List<SysWebserviceMain> fdService = new ArrayList<SysWebserviceMain>();

	@Override
	public Class getFormClass() {
		return null;
	}

	public String getFdUserName() {
		return fdUserName;
	}

	public void setFdUserName(String fdUserName) {
		this.fdUserName = fdUserName;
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

	public void setFdPassword(String fdPassword) {
		this.fdPassword = fdPassword;
	}

	public String getFdAuthType() {
		return fdAuthType;
	}

	public void setFdAuthType(String fdAuthType) {
		this.fdAuthType = fdAuthType;
	}

	public String getFdPolicy() {
		return fdPolicy;
	}

	public void setFdPolicy(String fdPolicy) {
		this.fdPolicy = fdPolicy;
	}

	public String getFdAccessIp() {
		return fdAccessIp;
	}

	public void setFdAccessIp(String fdAccessIp) {
		this.fdAccessIp = fdAccessIp;
	}

	public List<SysWebserviceMain> getFdService() {
		return fdService;
	}

	public void setFdService(List<SysWebserviceMain> fdService) {
		this.fdService = fdService;
	}
}
