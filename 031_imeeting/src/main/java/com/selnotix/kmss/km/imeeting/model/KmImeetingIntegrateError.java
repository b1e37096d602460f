/*
 * Persisted record of an error raised by a meeting integration, tying an error key and message to
 * a meeting ID, along with a fix URL and a free-form extendJSON string.
 */
package com.selnotix.kmss.km.imeeting.model;

import com.selnotix.kmss.common.model.BaseModel;

public class KmImeetingIntegrateError extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String meetingId;// 会议ID
	private String errorKey;
	private String errorMsg;
	private String fixUrl;
	private String extendJSON;
	
	public String getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
	}

	public String getErrorKey() {
		return errorKey;
	}

	public void setErrorKey(String errorKey) {
		this.errorKey = errorKey;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getFixUrl() {
		return fixUrl;
	}

	public void setFixUrl(String fixUrl) {
		this.fixUrl = fixUrl;
	}

	public String getExtendJSON() {
		// extendJSON goes through the inherited readLazyField and writeLazyField helpers rather
		// than the plain field, and the setter keeps whatever writeLazyField returns.
		return (String) readLazyField("extendJSON", extendJSON);
	}

	public void setExtendJSON(String extendJSON) {
		this.extendJSON = (String) writeLazyField("extendJSON", this.extendJSON,
				extendJSON);
	}

	@Override
	public Class getFormClass() {
		// Returns null, so no form class is tied to this record.
		return null;
	}

}
