/*
 * Data access for meetings, adding a lookup of persons from a string of ids.
 */
package com.selnotix.kmss.km.meeting.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.List;

/**
 * 数据访问接口
 */
public interface IKmMeetingMainDao extends IBaseDao {
    public List getPersons(String personIds) throws Exception;
}
