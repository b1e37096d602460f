/*
 * Implements the meeting service by combining hosted video meeting calls made through the Aliyun
 * SDK client with local persistence of meeting records. Each remote call builds a fresh profile
 * from the region and access key settings, aims the request at the configured endpoint, and runs
 * it synchronously. Creating a meeting stores a record only when the remote call reports success.
 * Joining first requires a stored record that matches both meeting id and code. The update methods
 * rewrite a stored record from JSON or replace its members.
 */
package com.selnotix.kmss.third.alimeeting.service.spring;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.aliyuncvc.model.v20191030.CreateMeetingRequest;
import com.aliyuncs.aliyuncvc.model.v20191030.CreateMeetingResponse;
import com.aliyuncs.aliyuncvc.model.v20191030.CreateUserRequest;
import com.aliyuncs.aliyuncvc.model.v20191030.CreateUserResponse;
import com.aliyuncs.aliyuncvc.model.v20191030.GetUserResponse;
import com.aliyuncs.aliyuncvc.model.v20191030.JoinMeetingRequest;
import com.aliyuncs.aliyuncvc.model.v20191030.JoinMeetingResponse;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.profile.IClientProfile;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.third.alimeeting.model.AliMeeting;
import com.selnotix.kmss.third.alimeeting.service.IAliMeetingService;
import com.selnotix.kmss.third.alimeeting.utils.AliMeetingUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class AliMeetingServiceImp extends BaseServiceImp implements IAliMeetingService {

    @Override
    public Boolean syncMeetingPersonToAliyun(List<SysOrgPerson> meetingPersonList) throws Exception {
        // The profile and client are rebuilt on each call from the current settings, so changed
        // credentials or region apply on the next call.
        IClientProfile profile = DefaultProfile.getProfile(AliMeetingUtil.getRegionID(), AliMeetingUtil.getAccessKeyId(), AliMeetingUtil.getAccessKeySecret());
        IAcsClient client = new DefaultAcsClient(profile);
        CreateUserRequest createUserRequest = new CreateUserRequest();
        createUserRequest.setSysEndpoint(AliMeetingUtil.getUrl());

        List<GetUserResponse.UserInfo> userInfos = new ArrayList<>();
        // Each person becomes one user entry with a fixed group id and group name. The department
        // id is the parent's id, or an empty string when the person has no parent.
        for (SysOrgPerson person : meetingPersonList) {
            GetUserResponse.UserInfo userInfo = new GetUserResponse.UserInfo();
            userInfo.setUserId(person.getFdId());
            userInfo.setUserName(person.getFdName());
            userInfo.setGroupId("0");
            userInfo.setGroupName("EKP");
            userInfo.setDepartId(person.getFdParent() != null ? person.getFdParent().getFdId() : "");
            userInfo.setDepartName(person.getFdParentsName());
            userInfo.setUserEmail(person.getFdEmail());
            userInfo.setUserMobile(person.getFdMobileNo());
            userInfos.add(userInfo);
        }
        // The whole list is sent as one JSON array string together with its count, so three
        // attendees make one request with count 3.
        String dataStr = JSON.toJSON(userInfos).toString();
        createUserRequest.setUserInfo(dataStr);
        createUserRequest.setCount(userInfos.size());
        CreateUserResponse createUserResponse = client.getAcsResponse(createUserRequest);
        // The result is the service's own success flag; any exception from the client passes to
        // the caller.
        return createUserResponse.getSuccess();
    }

    @Override
    public Boolean createAliyunMeeting(String fdAliCreatorId, String fdMeetingId, String fdMeetingName, List<SysOrgElement> meetingPersonList) throws Exception {
        IClientProfile profile = DefaultProfile.getProfile(AliMeetingUtil.getRegionID(), AliMeetingUtil.getAccessKeyId(), AliMeetingUtil.getAccessKeySecret());
        IAcsClient client = new DefaultAcsClient(profile);
        CreateMeetingRequest createMeetingRequest = new CreateMeetingRequest();
        createMeetingRequest.setSysEndpoint(AliMeetingUtil.getUrl());
        createMeetingRequest.setUserId(fdAliCreatorId);
        createMeetingRequest.setMeetingName(fdMeetingName);
        CreateMeetingResponse createMeetingResponse = client.getAcsResponse(createMeetingRequest);
        // Only a successful create is recorded locally, together with the member list and the code
        // and UUID from the response. A failed create stores nothing.
        if (createMeetingResponse.getSuccess()) {
            CreateMeetingResponse.MeetingInfo meetingInfo = createMeetingResponse.getMeetingInfo();
            AliMeeting aliMeeting = new AliMeeting();
            aliMeeting.setFdMeetingId(fdMeetingId);
            aliMeeting.setFdMeetingName(fdMeetingName);
            aliMeeting.setFdMeetingMembers(meetingPersonList);
            aliMeeting.setFdMeetingCode(meetingInfo.getMeetingCode());
            aliMeeting.setFdMeetingUUID(meetingInfo.getMeetingUUID());
            getBaseDao().add(aliMeeting);
        }
        return createMeetingResponse.getSuccess();
    }

    @Override
    public JSON joinAliyunMeeting(String fdMeetingId, String fdMeetingCode) throws Exception {
        // Both id and code must match, so a join with a wrong or stale code never reaches the
        // remote service.
        AliMeeting aliMeeting = this.findByMeetingIdAndMeetingCode(fdMeetingId, fdMeetingCode);
        if (aliMeeting == null) {
            // When nothing matches, this returns a JSON object with errorCode "404" and success
            // false instead of throwing, and the action writes that out as a normal body.
            JSONObject resObj = new JSONObject();
            resObj.put("errorCode", "404");
            resObj.put("success", Boolean.valueOf(false));
            return (JSON) JSON.toJSON(resObj);
        }
        // The join is made under the logged-in user's id, not under a stored member.
        String fdCurUserId = UserUtil.getKMSSUser().getUserId();
        IClientProfile profile = DefaultProfile.getProfile(AliMeetingUtil.getRegionID(), AliMeetingUtil.getAccessKeyId(), AliMeetingUtil.getAccessKeySecret());
        IAcsClient client = new DefaultAcsClient(profile);
        JoinMeetingRequest joinMeetingRequest = new JoinMeetingRequest();
        joinMeetingRequest.setSysEndpoint(AliMeetingUtil.getUrl());
        joinMeetingRequest.setUserId(fdCurUserId);
        joinMeetingRequest.setMeetingCode(fdMeetingCode);
        JoinMeetingResponse joinMeetingResponse = client.getAcsResponse(joinMeetingRequest);
        return (JSON) JSON.toJSON(joinMeetingResponse);
    }

    @Override
    public AliMeeting findByMeetingId(String fdMeetingId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("aliMeeting.fdMeetingId = :fdMeetingId");
        // The meeting id is bound as a named parameter instead of being spliced into the HQL text.
        // Callers treat a null result as meaning no record.
        hqlInfo.setParameter("fdMeetingId", fdMeetingId);
        return (AliMeeting) findFirstOne(hqlInfo);
    }

    @Override
    public AliMeeting findByMeetingIdAndMeetingCode(String fdMeetingId, String fdMeetingCode) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("aliMeeting.fdMeetingId = :fdMeetingId and aliMeeting.fdMeetingCode = :fdMeetingCode");
        hqlInfo.setParameter("fdMeetingId", fdMeetingId);
        hqlInfo.setParameter("fdMeetingCode", fdMeetingCode);
        return (AliMeeting) findFirstOne(hqlInfo);
    }

    @Override
    public String getAliMeetingCode(String fdMeetingId) throws Exception {
        AliMeeting aliMeeting = findByMeetingId(fdMeetingId);
        // A missing record yields null here, whereas getAliMeetingInfo yields an empty string.
        if (aliMeeting != null) {
            return aliMeeting.getFdMeetingCode();
        }
        return null;
    }


    @Override
    public String getAliMeetingInfo(String fdMeetingId) throws Exception {
        String aliMeetingId = "";
        // A blank id skips the query. The result is the record's own primary id, not the remote
        // code or UUID.
        if (StringUtil.isNotNull(fdMeetingId)) {
            AliMeeting aliMeeting = this.findByMeetingId(fdMeetingId);
            if (aliMeeting != null) {
                aliMeetingId = aliMeeting.getFdId();
            }
        }
        return aliMeetingId;
    }

    @Override
    public boolean updateAliMeetingInfo(String meetingInfo) throws Exception {
        if (StringUtil.isNotNull(meetingInfo)) {
            // The parsed record is passed to update as it is, so any field missing from the JSON
            // is null on the updated object.
            AliMeeting aliMeeting = JSON.parseObject(meetingInfo, AliMeeting.class);
            if (aliMeeting != null) {
                this.getBaseDao().update(aliMeeting);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean updateAliMeetingInfoByMeetingId(String fdMeetingId, List<SysOrgElement> meetingPersons) throws Exception {
        // A null or empty member list is rejected, so this method cannot clear all members; it
        // returns false instead.
        if (StringUtil.isNotNull(fdMeetingId) && meetingPersons != null && !meetingPersons.isEmpty()) {
            AliMeeting aliMeeting = this.findByMeetingId(fdMeetingId);
            if (aliMeeting != null) {
                aliMeeting.getFdMeetingMembers().clear();
                aliMeeting.setFdMeetingMembers(meetingPersons);
                this.getBaseDao().update(aliMeeting);
                return true;
            }
        }
        return false;
    }
}
