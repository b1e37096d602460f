/*
 * Carries supervision values as plain strings: a name, an organizer and the organizer's duty post
 * as ID and name pairs, a planned start and end time, and a second duty post pair. It extends
 * ExtendForm but overrides no conversion map and no reset, so each value keeps whatever the
 * request binding or a caller last set.
 */
package com.selnotix.kmss.km.supervise.forms;

import com.selnotix.kmss.common.forms.ExtendForm;

public class KmSuperviseMainListForm extends ExtendForm {
	private String fdName;

	private String fdOrganizerId;

	private String fdOrganizerName;

	private String fdOrganizerDutyId;

	private String fdOrganizerDutyName;

	/**
	 * The planned start and end stay as unparsed strings here, because this form registers no
	 * datetime converter.
	 */
	private String fdPlanStartTime;

	private String fdPlanEndTime;
	
	// 转办负责人岗位ID
	private String fdNewOrganizerDutyId;
	// 转办负责人岗位名称
	private String fdNewOrganizerDutyName;
	
	public String getFdNewOrganizerDutyId() {
		return fdNewOrganizerDutyId;
	}

	public void setFdNewOrganizerDutyId(String fdNewOrganizerDutyId) {
		this.fdNewOrganizerDutyId = fdNewOrganizerDutyId;
	}

	public String getFdNewOrganizerDutyName() {
		return fdNewOrganizerDutyName;
	}

	public void setFdNewOrganizerDutyName(String fdNewOrganizerDutyName) {
		this.fdNewOrganizerDutyName = fdNewOrganizerDutyName;
	}

	public String getFdName() {
		return fdName;
	}
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
	public String getFdOrganizerId() {
		return fdOrganizerId;
	}
	public void setFdOrganizerId(String fdOrganizerId) {
		this.fdOrganizerId = fdOrganizerId;
	}
	public String getFdOrganizerName() {
		return fdOrganizerName;
	}
	public void setFdOrganizerName(String fdOrganizerName) {
		this.fdOrganizerName = fdOrganizerName;
	}
	public String getFdOrganizerDutyId() {
		return fdOrganizerDutyId;
	}
	public void setFdOrganizerDutyId(String fdOrganizerDutyId) {
		this.fdOrganizerDutyId = fdOrganizerDutyId;
	}
	public String getFdOrganizerDutyName() {
		return fdOrganizerDutyName;
	}
	public void setFdOrganizerDutyName(String fdOrganizerDutyName) {
		this.fdOrganizerDutyName = fdOrganizerDutyName;
	}
	public String getFdPlanStartTime() {
		return fdPlanStartTime;
	}
	public void setFdPlanStartTime(String fdPlanStartTime) {
		this.fdPlanStartTime = fdPlanStartTime;
	}
	public String getFdPlanEndTime() {
		return fdPlanEndTime;
	}
	public void setFdPlanEndTime(String fdPlanEndTime) {
		this.fdPlanEndTime = fdPlanEndTime;
	}
	/**
	 * Returns null, so no model class is tied to this form.
	 */
	@Override
	public Class getModelClass() {
		return null;
	}
}
