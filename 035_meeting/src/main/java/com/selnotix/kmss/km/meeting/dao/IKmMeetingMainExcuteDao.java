/*
 * Data access for meeting execution records, with two lookups that return the records linked to
 * one meeting or to one meeting template.
 */
package com.selnotix.kmss.km.meeting.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.List;

/**
 * 数据访问接口
 */
public interface IKmMeetingMainExcuteDao extends IBaseDao {
    @SuppressWarnings("rawtypes")
	public List getKmMeetingMainModelByMeetingMain(String kmMeetingMainId) throws Exception;
    @SuppressWarnings("rawtypes")
	public List getKmMeetingMainModelByMeetingTemplate(String kmMeetingTemplateId) throws Exception;
}
