/*
 * Extends IBaseDao with operations keyed by meeting id: one bulk delete of feedback records and
 * four count queries, each count returned as a boxed Long.
 */
package com.selnotix.kmss.km.imeeting.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmImeetingMainFeedbackDao extends IBaseDao {

    public void deleteFeedbackByMeeting(String meetingId) throws Exception;

    public Long getCountByMeetingAndType(String meetingId, String optType)
            throws Exception;

    public Long getAttendCountByMeeting(String fdId) throws Exception;

    public Long getUnAttendCountByMeeting(String fdId) throws Exception;

    public Long getFeedbackCountByMeeting(String fdId) throws Exception;
}
