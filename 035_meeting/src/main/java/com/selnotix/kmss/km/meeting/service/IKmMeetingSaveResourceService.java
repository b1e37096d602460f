/*
 * Declares a Runnable that receives a meeting id through setFdMeetingId.
 */
package com.selnotix.kmss.km.meeting.service;

public interface IKmMeetingSaveResourceService extends Runnable{

	public abstract void setFdMeetingId(String fdMeetingId) throws Exception;
	
}
