/*
 * Connects the application to Aliyun's meeting service (aliyuncvc), using settings read from
 * AliMeetingConfig. Each setting getter builds a fresh AliMeetingConfig and reads one key, so a
 * change to the stored configuration shows up on the next call. The two remote operations each
 * build their own client from the region ID and access key settings and use the configured address
 * as the endpoint. One pushes organization people as users, and the other creates a meeting. When
 * a meeting is created, a local AliMeeting record is saved through the Spring-managed meeting
 * service, which is looked up once and cached.
 */
package com.selnotix.kmss.third.alimeeting.utils;

import com.alibaba.fastjson.JSON;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.aliyuncvc.model.v20191030.CreateMeetingRequest;
import com.aliyuncs.aliyuncvc.model.v20191030.CreateMeetingResponse;
import com.aliyuncs.aliyuncvc.model.v20191030.CreateUserRequest;
import com.aliyuncs.aliyuncvc.model.v20191030.CreateUserResponse;
import com.aliyuncs.aliyuncvc.model.v20191030.GetUserResponse;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.profile.IClientProfile;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.third.alimeeting.model.AliMeeting;
import com.selnotix.kmss.third.alimeeting.model.AliMeetingConfig;
import com.selnotix.kmss.third.alimeeting.service.IAliMeetingService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AliMeetingUtil {

	/**
	 * Static cache shared by all callers; it stays null until getAliMeetingService first runs.
	 */
	private static IAliMeetingService aliMeetingService;

	public static IAliMeetingService getAliMeetingService() {
		// The bean is fetched from Spring on the first call only, and later calls return the
		// cached instance.
		if (null == aliMeetingService) {
			aliMeetingService = (IAliMeetingService) SpringBeanUtil.getBean("aliMeetingService");
		}
		return aliMeetingService;
	}
	
	public static Boolean isAliyunEnable() throws Exception {
		String integrateEnable = (new AliMeetingConfig()).getValue("aliMeeting.config.integrate.enable");
		// Only the exact string "true" enables the integration, so "TRUE", " true", an empty value
		// or null all give false.
		if ("true".equals(integrateEnable)) {
			return true;
		}
		return false;
	}

	public static String getServiceType() throws Exception {
		return (new AliMeetingConfig()).getValue("aliMeeting.config.service.type");
	}

	public static String getKkInnerDomain() throws Exception {
		String innerDomain = (new AliMeetingConfig()).getValue("kmss.alimeeting.kk.innerDomain");
		return innerDomain;
	}
	
	public static String getServerjAuthId() throws Exception {
		String serverjAuthId = (new AliMeetingConfig()).getValue("kmss.alimeeting.kk.serverjAuthId");
		return serverjAuthId;
	}

	public static String getSererrjAuthKey() throws Exception {
		String sererrjAuthKey = (new AliMeetingConfig()).getValue("kmss.alimeeting.kk.sererrjAuthKey");
		return sererrjAuthKey;
	}

	// AES-encrypts "authId|seconds" with the auth key; empty when either is not configured
	public static String getServerjSign() throws Exception {
		String serverjSign = "";
		String sererrjAuthKey = getSererrjAuthKey();
		String serverjAuthId = getServerjAuthId();
		if (StringUtil.isNotNull(serverjAuthId) && StringUtil.isNotNull(sererrjAuthKey)) {
			// The timestamp is whole seconds, because integer division drops the milliseconds:
			// 5999 ms becomes "5". The signed content therefore changes once per second.
			String timestamp = String.valueOf(System.currentTimeMillis()/1000);
			String content = serverjAuthId + "|" + timestamp;
			serverjSign = AES.encrypt2str(content, sererrjAuthKey);
		}
		return serverjSign;
	}

    public static String getUrl() throws Exception {
		String url = (new AliMeetingConfig()).getValue("kmss.alimeeting.address");
		// The value is trimmed only when it is set, so null or empty values come back unchanged;
		// the region and key getters below follow the same rule.
		if (StringUtil.isNotNull(url)) {
			url = url.trim();
		}
		return url;
	}

	public static String getRegionID() throws Exception {
		String regionID = (new AliMeetingConfig()).getValue("kmss.alimeeting.regionID");
		if (StringUtil.isNotNull(regionID)) {
			regionID = regionID.trim();
		}
		return regionID;
	}

		public static String getAccessKeyId() throws Exception {
		String accessKeyId = (new AliMeetingConfig()).getValue("kmss.alimeeting.accessKeyId");
		if (StringUtil.isNotNull(accessKeyId)) {
			return accessKeyId.trim();
		}
		return accessKeyId;
	}

	public static String getAccessKeySecret() throws Exception {
		String accessKeySecret = (new AliMeetingConfig()).getValue("kmss.alimeeting.accessKeySecret");
		if (StringUtil.isNotNull(accessKeySecret)) {
			return accessKeySecret.trim();
		}
		return accessKeySecret;
	}

	public static Boolean syncMeetingPersonToAliyun(List<SysOrgPerson> meetingPersonList) throws Exception {
		// A new profile and client are built on every call from the current region and key
		// settings.
		IClientProfile profile = DefaultProfile.getProfile(getRegionID(), getAccessKeyId(), getAccessKeySecret());
		IAcsClient client = new DefaultAcsClient(profile);
		CreateUserRequest createUserRequest = new CreateUserRequest();
		createUserRequest.setSysEndpoint(getUrl());

		List<GetUserResponse.UserInfo> userInfos = new ArrayList<>();
		// Each person needs a parent element, because its id is read as the department id.
		for (SysOrgPerson person : meetingPersonList) {
			GetUserResponse.UserInfo userInfo = new GetUserResponse.UserInfo();
			userInfo.setUserId(person.getFdId());
			userInfo.setUserName(person.getFdName());
			// Every synced user gets the same fixed group id and group name.
			userInfo.setGroupId("0");
			userInfo.setGroupName("test");
			userInfo.setDepartId(person.getFdParent().getFdId());
			userInfo.setDepartName(person.getFdParentsName());
			userInfo.setUserEmail(person.getFdEmail());
			userInfo.setUserMobile(person.getFdMobileNo());
			userInfos.add(userInfo);
		}
		// The users are sent as a single JSON array with a matching count. Three people give an
		// array of three and a count of 3, and an empty list gives "[]" and 0.
		String dataStr = JSON.toJSON(userInfos).toString();
		createUserRequest.setUserInfo(dataStr);
		createUserRequest.setCount(userInfos.size());

		// The SDK's getAcsResponse throws on client or server errors, so such failures leave this
		// method as exceptions rather than as a false result.
		CreateUserResponse createUserResponse = client.getAcsResponse(createUserRequest);
		return createUserResponse.getSuccess();
	}

	/**
	 * Only the host id and meeting name go to the remote service. The local meeting id and member
	 * list are kept only in the saved record.
	 */
	public Boolean createAliyunMeeting (String fdHostId, String fdMeetingId, String fdMeetingName, List<SysOrgElement> meetingPersonList) throws Exception {
		IClientProfile profile = DefaultProfile.getProfile(getRegionID(), getAccessKeyId(), getAccessKeySecret());
		IAcsClient client = new DefaultAcsClient(profile);
		CreateMeetingRequest createMeetingRequest = new CreateMeetingRequest();
		createMeetingRequest.setSysEndpoint(getUrl());
		createMeetingRequest.setUserId(fdHostId);
		createMeetingRequest.setMeetingName(fdMeetingName);

		CreateMeetingResponse createMeetingResponse = client.getAcsResponse(createMeetingRequest);
		// The local record is written only after a successful creation, and it stores the meeting
		// code and UUID returned by the service.
		if (createMeetingResponse.getSuccess()) {
			CreateMeetingResponse.MeetingInfo meetingInfo = createMeetingResponse.getMeetingInfo();
			AliMeeting aliMeeting = new AliMeeting();
			aliMeeting.setFdMeetingId(fdMeetingId);
			aliMeeting.setFdMeetingName(fdMeetingName);
			aliMeeting.setFdMeetingMembers(meetingPersonList);
			aliMeeting.setFdMeetingCode(meetingInfo.getMeetingCode());
			aliMeeting.setFdMeetingUUID(meetingInfo.getMeetingUUID());
			// The record is saved through the service's base DAO, so it belongs to whatever
			// transaction handling that DAO applies.
			getAliMeetingService().getBaseDao().add(aliMeeting);
		}

		return createMeetingResponse.getSuccess();
	}

}
