/*
 * Declares what the meeting module asks of an Aliyun meeting integration: whether it is on, its
 * connection settings, and operations that sync people, create or join a meeting, and look a
 * meeting up by its id, alone or with a meeting code. Every method may throw Exception.
 */
package com.selnotix.kmss.km.imeeting.integrate.aliyun.interfaces;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.third.alimeeting.model.AliMeeting;

/**
 * Aliyun meeting integration: settings and meeting operations.
 */
public interface IMeetingAliyunProvider {

	boolean isAliyunEnable() throws Exception;

	String getServiceType() throws Exception;

	String getUrl() throws Exception;

	String getRegionID() throws Exception;

	String getAccessKeyId() throws Exception;

	String getAccessKeySecret() throws Exception;

	/**
	 * Takes SysOrgPerson entries, while createAliyunMeeting and updateAliMeetingInfoByMeetingId
	 * take SysOrgElement entries.
	 */
	Boolean syncMeetingPersonToAliyun(List<SysOrgPerson> meetingPersonList) throws Exception;

	Boolean createAliyunMeeting(String fdAliCreatorId, String fdMeetingId, String fdMeetingName,
			List<SysOrgElement> meetingPersonList) throws Exception;

	/**
	 * Returns fastjson JSON rather than a typed result.
	 */
	JSON joinAliyunMeeting(String fdMeetingId, String fdMeetingCode) throws Exception;

	AliMeeting findByMeetingId(String fdMeetingId) throws Exception;

	AliMeeting findByMeetingIdAndMeetingCode(String fdMeetingId, String fdMeetingCode) throws Exception;

	String getAliMeetingCode(String fdMeetingId) throws Exception;

	String getAliMeetingInfo(String fdMeetingId) throws Exception;

	boolean updateAliMeetingInfoByMeetingId(String fdMeetingId, List<SysOrgElement> meetingPersons) throws Exception;
}
