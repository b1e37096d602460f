/*
 * Log entry recording a modifying person, a modification time and a version number; the version
 * log service looks entries up by model and version.
 */
package com.selnotix.kmss.component.locker.model;

import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

public class ComponentLockerVersionLog extends BaseCoreInnerModel {

	private SysOrgPerson docModifyPerson;

	private Date docModifyTime;

	private Long fdVersion;

	public SysOrgPerson getDocModifyPerson() {
		return docModifyPerson;
	}

	public void setDocModifyPerson(SysOrgPerson docModifyPerson) {
		this.docModifyPerson = docModifyPerson;
	}

	public Date getDocModifyTime() {
		return docModifyTime;
	}

	public void setDocModifyTime(Date docModifyTime) {
		this.docModifyTime = docModifyTime;
	}

	public Long getFdVersion() {
		return fdVersion;
	}

	public void setFdVersion(Long fdVersion) {
		this.fdVersion = fdVersion;
	}

	/**
	 * Returns null, so no form class is tied to this model.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}


}
