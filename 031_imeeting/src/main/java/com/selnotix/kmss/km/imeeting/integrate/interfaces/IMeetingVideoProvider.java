/*
 * Contract for a video-meeting provider: check whether it is enabled, book a meeting and get back
 * string key/value results, update a meeting by its old ID, cancel a meeting with a reason, and
 * get a meeting URL for a person and query type.
 */
package com.selnotix.kmss.km.imeeting.integrate.interfaces;

import java.util.Map;

/**
 * 视频会议接入接口类
 *
 */
public interface IMeetingVideoProvider {

    public boolean isEnabled() throws Exception;

    public Map<String, String> orderVideoMeeting(CommonVideoMetting vm)
            throws Exception;

    public String updateVideoMeeting(String oldMeetingId, CommonVideoMetting vm)
            throws Exception;

    public void cancelVideoMeeting(String meetingId, String reason)
            throws Exception;

    public String getVideoMeetingUrl(String queryType, CommonVideoMettingPerson person)
            throws Exception;
}
