/*
 * Adapts the meeting module's hosted-meeting interface to this integration. The configuration
 * getters (enabled flag, service type, endpoint URL, region, access key id and secret) call static
 * utility methods. The meeting and attendee operations call the meeting service bean. That bean is
 * resolved from the Spring context on first use and then cached. Every delegating method reaches
 * it through getAliMeetingService instead of the raw field, so none of them sees a null service.
 */
package com.selnotix.kmss.third.alimeeting.provider;

import com.alibaba.fastjson.JSON;
import com.selnotix.kmss.km.imeeting.integrate.aliyun.interfaces.IMeetingAliyunProvider;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.third.alimeeting.model.AliMeeting;
import com.selnotix.kmss.third.alimeeting.service.IAliMeetingService;
import com.selnotix.kmss.third.alimeeting.utils.AliMeetingUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

public class AliyunMeetingProvider implements IMeetingAliyunProvider {

    private IAliMeetingService aliMeetingService;

    /**
     * On the first call this fetches the bean named aliMeetingService and stores it in the field;
     * later calls return the stored instance.
     */
    public IAliMeetingService getAliMeetingService() {
        if (aliMeetingService == null) {
            aliMeetingService = (IAliMeetingService) SpringBeanUtil.getBean("aliMeetingService");
        }
        return aliMeetingService;
    }


    @Override
    public boolean isAliyunEnable() throws Exception {
        return AliMeetingUtil.isAliyunEnable();
    }

    @Override
    public String getServiceType() throws Exception {
        return AliMeetingUtil.getServiceType();
    }

    @Override
    public String getUrl() throws Exception {
        return AliMeetingUtil.getUrl();
    }

    @Override
    public String getRegionID() throws Exception {
        return AliMeetingUtil.getRegionID();
    }

    @Override
    public String getAccessKeyId() throws Exception {
        return AliMeetingUtil.getAccessKeyId();
    }

    @Override
    public String getAccessKeySecret() throws Exception {
        return AliMeetingUtil.getAccessKeySecret();
    }

    @Override
    public Boolean syncMeetingPersonToAliyun(List<SysOrgPerson> meetingPersonList) throws Exception {
        // The service pushes all attendees to the remote user directory in one batched create-user
        // request.
        return getAliMeetingService().syncMeetingPersonToAliyun(meetingPersonList);
    }

    @Override
    public Boolean createAliyunMeeting(String fdAliCreatorId, String fdMeetingId, String fdMeetingName, List<SysOrgElement> meetingPersonList) throws Exception {
        return getAliMeetingService().createAliyunMeeting(fdAliCreatorId,fdMeetingId,fdMeetingName,meetingPersonList);
    }

    @Override
    public JSON joinAliyunMeeting(String fdMeetingId, String fdMeetingCode) throws Exception {
        return getAliMeetingService().joinAliyunMeeting(fdMeetingId, fdMeetingCode);
    }

    @Override
    public AliMeeting findByMeetingId(String fdMeetingId) throws Exception {
        return getAliMeetingService().findByMeetingId(fdMeetingId);
    }

    @Override
    public AliMeeting findByMeetingIdAndMeetingCode(String fdMeetingId, String fdMeetingCode) throws Exception {
        return getAliMeetingService().findByMeetingIdAndMeetingCode(fdMeetingId, fdMeetingCode);
    }

    @Override
    public String getAliMeetingCode(String fdMeetingId) throws Exception {
        return getAliMeetingService().getAliMeetingCode(fdMeetingId);
    }

    /**
     * Yields the local record's own id, or an empty string when the meeting id is blank or has no
     * record.
     */
    @Override
    public String getAliMeetingInfo(String fdMeetingId) throws Exception {
        return getAliMeetingService().getAliMeetingInfo(fdMeetingId);
    }

    /**
     * Replaces the stored member list. It returns false when the id is blank, the list is null or
     * empty, or no record exists.
     */
    @Override
    public boolean updateAliMeetingInfoByMeetingId(String fdMeetingId, List<SysOrgElement> meetingPersons) throws Exception {
        return getAliMeetingService().updateAliMeetingInfoByMeetingId(fdMeetingId,meetingPersons);
    }
}
