/*
 * Data holder for one attendee's answer: person ID, IMeetingResponseType and the time of the last
 * answer. Setters store values without checks, so any field may be null.
 */
package com.selnotix.kmss.km.imeeting.synchro.interfaces;

import java.util.Date;

/**
 * 与会人员响应信息
 *
 */
public class SynchroMeetingResponse {
	/**
	 * 与会人员ID
	 */
	private String personId;

	/**
	 * 响应类型
	 */
	private IMeetingResponseType responseType;

	/**
	 * 最后响应时间
	 */
	private Date lastResponseTime;

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	/**
	 * Null until set; nothing here fills in UNKNOW by default.
	 */
	public IMeetingResponseType getResponseType() {
		return responseType;
	}

	public void setResponseType(IMeetingResponseType responseType) {
		this.responseType = responseType;
	}

	public Date getLastResponseTime() {
		return lastResponseTime;
	}

	public void setLastResponseTime(Date lastResponseTime) {
		this.lastResponseTime = lastResponseTime;
	}

}
