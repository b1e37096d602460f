/*
 * Carries one meeting between this system and an outside calendar as a plain bean with a getter
 * and setter per field; no setter checks or copies its argument, and the getters hand back the
 * stored objects themselves.
 */
package com.selnotix.kmss.km.imeeting.synchro.interfaces;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A meeting as exchanged with an outside calendar system: attendees are person ids, key names the
 * system it came from, uuid is that system's id of the meeting and fdAppIcalId its iCal UID.
 */
public class SynchroCommonMetting {

	/**
	 * The no-argument form leaves every attendee set empty, isReminderSet FALSE, reminder minutes
	 * 0 and all other fields null.
	 */
	public SynchroCommonMetting() {
	}

	/**
	 * requiredAttendees replaces the default empty set with the one given, so a null argument
	 * leaves the field null; the optional and resource sets keep their empty defaults.
	 */
	public SynchroCommonMetting(String subject, Date start, Date end,
			Set<String> requiredAttendees, String creatorId) {
		this.subject = subject;
		this.start = start;
		this.end = end;
		this.requiredAttendees = requiredAttendees;
		this.creatorId = creatorId;
	}

	private String subject;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	private Date start;

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	private Date end;

	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	private String creatorId;

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	/**
	 * Attendee sets start empty, so callers may add to the set getRequiredAttendees returns
	 * without first setting one.
	 */
	private Set<String> requiredAttendees = new HashSet<String>();

	public Set<String> getRequiredAttendees() {
		return requiredAttendees;
	}

	public void setRequiredAttendees(Set<String> requiredAttendees) {
		this.requiredAttendees = requiredAttendees;
	}

	private Set<String> optionalAttendees = new HashSet<String>();

	public Set<String> getOptionalAttendees() {
		return optionalAttendees;
	}

	public void setOptionalAttendees(Set<String> optionalAttendees) {
		this.optionalAttendees = optionalAttendees;
	}

	private Set<String> resourceAttendees = new HashSet<String>();

	public Set<String> getResourceAttendees() {
		return resourceAttendees;
	}

	public void setResourceAttendees(Set<String> resourceAttendees) {
		this.resourceAttendees = resourceAttendees;
	}

	private String location;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	private String body;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * A Boolean, so setIsReminderSet(null) is stored and getIsReminderSet then returns null rather
	 * than FALSE.
	 */
	private Boolean isReminderSet = Boolean.FALSE;

	public Boolean getIsReminderSet() {
		return isReminderSet;
	}

	public void setIsReminderSet(Boolean isReminderSet) {
		this.isReminderSet = isReminderSet;
	}

	/**
	 * Read next to isReminderSet; nothing here ties the two together or rejects a negative count.
	 */
	private int reminderMinutesBeforeStart;

	public int getReminderMinutesBeforeStart() {
		return reminderMinutesBeforeStart;
	}

	public void setReminderMinutesBeforeStart(int reminderMinutesBeforeStart) {
		this.reminderMinutesBeforeStart = reminderMinutesBeforeStart;
	}

	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	private String uuid;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	private String fdAppIcalId;

	public String getFdAppIcalId() {
		return fdAppIcalId;
	}

	public void setFdAppIcalId(String fdAppIcalId) {
		this.fdAppIcalId = fdAppIcalId;
	}

	/**
	 * Unlike the attendee sets this list has no initial value and stays null until set.
	 */
	private List<SynchroMeetingResponse> meetingResponseList;

	public List<SynchroMeetingResponse> getMeetingResponseList() {
		return meetingResponseList;
	}

	public void setMeetingResponseList(List<SynchroMeetingResponse> meetingResponseList) {
		this.meetingResponseList = meetingResponseList;
	}
}
