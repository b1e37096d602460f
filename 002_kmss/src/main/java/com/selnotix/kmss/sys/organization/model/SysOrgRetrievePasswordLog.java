package com.selnotix.kmss.sys.organization.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * A verification code sent to a person who retrieves his password.
 */
public class SysOrgRetrievePasswordLog extends BaseModel {

	private SysOrgPerson fdPerson;

	private String fdMobileCode;

	private Date fdCreateTime;

	public SysOrgPerson getFdPerson() {
		return fdPerson;
	}

	public void setFdPerson(SysOrgPerson fdPerson) {
		this.fdPerson = fdPerson;
	}

	public String getFdMobileCode() {
		return fdMobileCode;
	}

	public void setFdMobileCode(String fdMobileCode) {
		this.fdMobileCode = fdMobileCode;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	/**
	 * No form class: the org models are not edited through the common form convertors here.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
