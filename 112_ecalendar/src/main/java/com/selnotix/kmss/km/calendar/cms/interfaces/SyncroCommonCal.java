/*
 * Holds one calendar entry as plain properties with getters and setters and no logic of its own,
 * so an entry read on one side can be written on the other. It carries the event's time span, its
 * all-day and lunar flags, the owner's person id, the calendar type, its recurrence as text and
 * its attachments.
 */
package com.selnotix.kmss.km.calendar.cms.interfaces;

import java.util.Date;
import java.util.List;

/**
 * One calendar entry as it passes between this program and another calendar system (ICMSProvider).
 */
public class SyncroCommonCal {

	private boolean allDayEvent;

	private boolean lunar;

	/**
	 * The uuid is the kind of value ICMSProvider's deleteCalElement takes to name the entry to
	 * delete.
	 */
	private String uuid;
	private String subject;
	private String content;
	private String eventLocation;
	/**
	 * Start and finish are plain Date values, and nothing here compares them.
	 */
	private Date eventStartTime;
	private Date eventFinishTime;
	/**
	 * The creation and update times are kept apart from the event's own span.
	 */
	private Date createTime;
	private Date updateTime;
	/**
	 * The owner, as the same person id that the ICMSProvider methods take.
	 */
	private String personId;
	private String appKey;
	private String calType;
	private String compatibleState;
	/**
	 * The recurrence is held as one string and is not parsed by this class.
	 */
	private String recurrentStr;
	/**
	 * A raw list, whose element type this class does not fix.
	 */
	private List attachments;

	public boolean isAllDayEvent() {
		return allDayEvent;
	}

	public void setAllDayEvent(boolean allDayEvent) {
		this.allDayEvent = allDayEvent;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEventLocation() {
		return eventLocation;
	}

	public void setEventLocation(String eventLocation) {
		this.eventLocation = eventLocation;
	}

	public Date getEventStartTime() {
		return eventStartTime;
	}

	public void setEventStartTime(Date eventStartTime) {
		this.eventStartTime = eventStartTime;
	}

	public Date getEventFinishTime() {
		return eventFinishTime;
	}

	public void setEventFinishTime(Date eventFinishTime) {
		this.eventFinishTime = eventFinishTime;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public boolean isLunar() {
		return lunar;
	}

	public void setLunar(boolean lunar) {
		this.lunar = lunar;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getCalType() {
		return calType;
	}

	public void setCalType(String calType) {
		this.calType = calType;
	}

	public String getCompatibleState() {
		return compatibleState;
	}

	public void setCompatibleState(String compatibleState) {
		this.compatibleState = compatibleState;
	}

	public String getRecurrentStr() {
		return recurrentStr;
	}

	public void setRecurrentStr(String recurrentStr) {
		this.recurrentStr = recurrentStr;
	}

	public List getAttachments() {
		return attachments;
	}

	public void setAttachments(List attachments) {
		this.attachments = attachments;
	}
}
