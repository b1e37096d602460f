/*
 * Base data access plus a list query that takes a whole HQL string from the caller.
 */
package com.selnotix.kmss.km.meeting.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

import java.util.List;

public interface IKmMeetingresMainDao extends IBaseDao {

    /**
     * 获得列表
     */
    public List findList(String hql) throws Exception;
}
