/*
 * Holds one online-user snapshot: the person, the time the snapshot was taken and the login IP.
 * These match the columns that the service writes to sys_profile_online_report.
 */
package com.selnotix.kmss.sys.profile.behavior.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * 在线用户模型类
 *
 */
public class AnalysisOnlineReport extends BaseModel {

	protected SysOrgPerson fdPerson;

	protected Date fdOnlineTime;

	protected String fdLoginIp;

	@Override
	public Class getFormClass() {
		// No form class backs this model, so null is returned.
		return null;
	}

	public SysOrgPerson getFdPerson() {
		return fdPerson;
	}

	public void setFdPerson(SysOrgPerson fdPerson) {
		this.fdPerson = fdPerson;
	}

	public Date getFdOnlineTime() {
		return fdOnlineTime;
	}

	public void setFdOnlineTime(Date fdOnlineTime) {
		this.fdOnlineTime = fdOnlineTime;
	}

	public String getFdLoginIp() {
		return fdLoginIp;
	}

	public void setFdLoginIp(String fdLoginIp) {
		this.fdLoginIp = fdLoginIp;
	}

}
