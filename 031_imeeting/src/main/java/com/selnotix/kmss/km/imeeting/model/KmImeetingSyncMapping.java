package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * Links a meeting (fdMeetingId) to its copy in an outside system: fdKey names the system,
 * fdAppUuid is its id there, fdAppIcalId its iCal UID and extMsg the system's answer as JSON.
 */
public class KmImeetingSyncMapping extends BaseModel {

	private static final long serialVersionUID = 1L;

	protected String fdMeetingId;

	public String getFdMeetingId() {
		return fdMeetingId;
	}

	public void setFdMeetingId(String fdMeetingId) {
		this.fdMeetingId = fdMeetingId;
	}

	protected String fdKey;

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	protected String fdAppUuid;

	public String getFdAppUuid() {
		return fdAppUuid;
	}

	public void setFdAppUuid(String fdAppUuid) {
		this.fdAppUuid = fdAppUuid;
	}

	protected String fdAppIcalId;

	public String getFdAppIcalId() {
		return fdAppIcalId;
	}

	public void setFdAppIcalId(String fdAppIcalId) {
		this.fdAppIcalId = fdAppIcalId;
	}

	protected String extMsg;

	public String getExtMsg() {
		return extMsg;
	}

	public void setExtMsg(String extMsg) {
		this.extMsg = extMsg;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
