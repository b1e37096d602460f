/*
 * Carries the settings for one scheduled reminder behind the ISysNotifyRemindQuartzModelContext
 * getters: event start time, the distanceTime and times values, the org elements to notify,
 * subject, content, link, the fdBundle and fdReplaceText strings, and the
 * notifiersWhenRemindTimeError list. The setters store each value as given, lists included by
 * reference, and nothing is checked here.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;
import java.util.List;

public class SysNotifyRemindQuartzModelContext implements ISysNotifyRemindQuartzModelContext {

	@Override
	public Date getEventStartTime() {
		return eventStartTime;
	}

	public void setEventStartTime(Date eventStartTime) {
		this.eventStartTime = eventStartTime;
	}

	@Override
	public Long getDistanceTime() {
		return distanceTime;
	}

	public void setDistanceTime(Long distanceTime) {
		this.distanceTime = distanceTime;
	}

	@Override
	public Long getTimes() {
		return times;
	}

	public void setTimes(Long times) {
		this.times = times;
	}

	@Override
	public List<SysOrgElement> getNotifyTarget() {
		return notifyTarget;
	}

	public void setNotifyTarget(List<SysOrgElement> notifyTarget) {
		this.notifyTarget = notifyTarget;
	}

	@Override
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Override
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	@Override
	public String getFdBundle() {
		return fdBundle;
	}

	public void setFdBundle(String fdBundle) {
		this.fdBundle = fdBundle;
	}

	@Override
	public String getFdReplaceText() {
		return fdReplaceText;
	}

	public void setFdReplaceText(String fdReplaceText) {
		this.fdReplaceText = fdReplaceText;
	}

	@Override
	public List<SysOrgPerson> getNotifiersWhenRemindTimeError() {
		return notifiersWhenRemindTimeError;
	}

	public void setNotifiersWhenRemindTimeError(List<SysOrgPerson> notifiersWhenRemindTimeError) {
		this.notifiersWhenRemindTimeError = notifiersWhenRemindTimeError;
	}

	private Date eventStartTime;
	
	/**
	 * Starts at 0, not null, so a caller unboxing getDistanceTime before any set gets 0 instead of
	 * a NullPointerException.
	 */
	private Long distanceTime = new Long(0);
	
	/**
	 * Also starts at 0 for the same reason, so unboxing getTimes is safe before it is set.
	 */
	private Long times = new Long(0);
	
	/**
	 * Has no default and stays null until setNotifyTarget is called.
	 */
	private List<SysOrgElement> notifyTarget;
	
	private String subject;
	
	private String content;
	
	private String link;
	
	private String fdBundle;
	
	private String fdReplaceText;
	
	private List<SysOrgPerson> notifiersWhenRemindTimeError;
}
