package com.selnotix.kmss.km.imeeting.service;

/**
 * Video variant of the out service. Adds a lookup of the Kk video URL by meeting id.
 */
public interface IKmImeetingOutVedioService extends IKmImeetingOutService {

	/**
	 * 基于会议ID获取视频会议的kk视频的URL
	 * 
	 * @param meetingId
	 * @return
	 * @throws Exception
	 */
	public String getVideoMeetingUrl(String meetingId) throws Exception;

}
