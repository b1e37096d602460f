/*
 * Links one team member id to its KmsLogElement. Setting fdLogElement here does not add the member
 * to that element's fdTeamList, so each side must be set separately.
 */
package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 日志元素人员
 */

public class KmsLogElementTeam extends BaseModel {

	/**
	 * 人员ID
	 */
	private String fdTeamId;
	/**
	 * 所属日志元素
	 */
	private KmsLogElement fdLogElement;

	public String getFdTeamId() {
		return fdTeamId;
	}

	public void setFdTeamId(String fdTeamId) {
		this.fdTeamId = fdTeamId;
	}

	public KmsLogElement getFdLogElement() {
		return fdLogElement;
	}

	public void setFdLogElement(KmsLogElement fdLogElement) {
		this.fdLogElement = fdLogElement;
	}

	public Class getFormClass() {
		return null;
	}

}
