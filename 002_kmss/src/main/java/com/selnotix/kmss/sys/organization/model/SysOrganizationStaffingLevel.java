package com.selnotix.kmss.sys.organization.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * A staffing level (job grade) a person can hold; fdLevel orders the levels.
 */
public class SysOrganizationStaffingLevel extends BaseModel {

	private String fdName;

	private Integer fdLevel;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Integer getFdLevel() {
		return fdLevel;
	}

	public void setFdLevel(Integer fdLevel) {
		this.fdLevel = fdLevel;
	}

	/**
	 * No form class: the org models are not edited through the common form convertors here.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
