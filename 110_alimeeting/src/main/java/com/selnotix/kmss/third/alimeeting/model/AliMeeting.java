/*
 * Persistent record that links an internal meeting to the hosted meeting created for it. It holds
 * the internal id and name, the member list, and the code and UUID that the remote service
 * returned. The service layer creates it only after a successful remote create. It later finds the
 * record by internal id alone, or by id plus code, to join, read or update it.
 */
package com.selnotix.kmss.third.alimeeting.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

public class AliMeeting extends BaseModel {

    /**
     * EKP会议id
     */
    private String fdMeetingId;

    /**
     * EKP会议名称
     */
    private String fdMeetingName;

    /**
     * 会议参会人
     */
    private List<SysOrgElement> fdMeetingMembers;

    /**
     * 阿里云会议码
     */
    private String fdMeetingCode;

    /**
     * 阿里云会议UUID
     */
    private String fdMeetingUUID;

    public String getFdMeetingId() {
        return fdMeetingId;
    }

    public void setFdMeetingId(String fdMeetingId) {
        this.fdMeetingId = fdMeetingId;
    }

    public String getFdMeetingName() {
        return fdMeetingName;
    }

    public void setFdMeetingName(String fdMeetingName) {
        this.fdMeetingName = fdMeetingName;
    }

    public List<SysOrgElement> getFdMeetingMembers() {
        return fdMeetingMembers;
    }

    public void setFdMeetingMembers(List<SysOrgElement> fdMeetingMembers) {
        this.fdMeetingMembers = fdMeetingMembers;
    }

    public String getFdMeetingCode() {
        return fdMeetingCode;
    }

    public void setFdMeetingCode(String fdMeetingCode) {
        this.fdMeetingCode = fdMeetingCode;
    }

    public String getFdMeetingUUID() {
        return fdMeetingUUID;
    }

    public void setFdMeetingUUID(String fdMeetingUUID) {
        this.fdMeetingUUID = fdMeetingUUID;
    }

    /**
     * Returns null, so this model reports no form class.
     */
    @Override
    public Class<?> getFormClass() {
        return null;
    }
}
