/*
 * A plain value object for a meeting handed to a video meeting provider. The constructor fills
 * subject, duration, start time and participants, while the chair stays null until setChair is
 * called.
 */
package com.selnotix.kmss.km.imeeting.integrate.interfaces;

import java.util.List;

/**
 * A meeting as handed to a video meeting provider: subject, duration in minutes, start time
 * ("yyyy-MM-dd HH:mm:ss"), participants and the chair.
 */
public class CommonVideoMetting {

	/**
	 * The start time is a string, so nothing here checks it against the stated pattern.
	 */
	public CommonVideoMetting(String subject, int duration, String startDate,
			List<CommonVideoMettingPerson> persons) {
		this.subject = subject;
		this.duration = duration;
		this.startDate = startDate;
		this.persons = persons;
	}

	private String subject;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	private int duration;

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	private String startDate;

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	/**
	 * Holds the list given to the constructor or setter itself, not a copy, so later changes to
	 * that list show here.
	 */
	private List<CommonVideoMettingPerson> persons;

	public List<CommonVideoMettingPerson> getPersons() {
		return persons;
	}

	public void setPersons(List<CommonVideoMettingPerson> persons) {
		this.persons = persons;
	}

	private CommonVideoMettingPerson chair;

	public CommonVideoMettingPerson getChair() {
		return chair;
	}

	public void setChair(CommonVideoMettingPerson chair) {
		this.chair = chair;
	}
}
