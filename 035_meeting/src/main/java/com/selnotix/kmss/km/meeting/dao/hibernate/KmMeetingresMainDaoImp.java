/*
 * Runs an HQL string built by the caller as given, returns all its rows, and logs timestamps
 * through TimeCounter.
 */
package com.selnotix.kmss.km.meeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.meeting.dao.IKmMeetingresMainDao;

import java.util.List;

import org.hibernate.Query;

public class KmMeetingresMainDaoImp extends BaseCreateInfoDaoImp implements
        IKmMeetingresMainDao {

    public List findList(String hql) {
        // 记录查询耗时
        TimeCounter.logCurrentTime("Dao-findList", true, getClass());
        // The two TimeCounter calls, flagged true and then false under one label, surround query
        // creation; list() runs after both.
        Query query = this.getHibernateSession().createQuery(hql);
        TimeCounter.logCurrentTime("Dao-findList", false, getClass());
        return query.list();
    }

}
