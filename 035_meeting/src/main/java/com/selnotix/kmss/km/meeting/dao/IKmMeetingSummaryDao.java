/*
 * Data access for meeting summaries: fetches summaries by meeting id or by template id, and loads
 * persons from a string of ids.
 */
package com.selnotix.kmss.km.meeting.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.List;

/**
 * 数据访问接口
 */
public interface IKmMeetingSummaryDao extends IBaseDao {
    public List getKmMeetingSummaryByMeetingId(String kmMeetingId)
            throws Exception;

    public List getKmMeetingSummaryByMeetingTemplateId(
            String kmMeetingTemplateId) throws Exception;

    public List getPersons(String personIds) throws Exception;
}
