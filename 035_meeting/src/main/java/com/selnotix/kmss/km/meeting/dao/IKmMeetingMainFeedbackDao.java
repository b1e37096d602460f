/*
 * Data access for meeting feedback, with a lookup of attending and non-attending persons and an
 * int-coded check for one user.
 */
package com.selnotix.kmss.km.meeting.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.List;

/**
 * 数据访问接口
 */
public interface IKmMeetingMainFeedbackDao extends IBaseDao {
    public List getAttendAndNoAttendPerson(String fdMeetingId) throws Exception;

    public int checkAttendPerson(String fdMeetingId, String userId)
            throws Exception;
}
