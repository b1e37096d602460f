/*
 * Deletes search-result read-log rows older than a given time using one bulk HQL delete. All other
 * data access is inherited from BaseDaoImp.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchReadLogDao;

import java.util.Date;

import org.hibernate.Query;

/**
 * 搜索结果阅读记录日志Dao接口实现
 * 
 */
public class SysFtsearchReadLogDaoImp extends BaseDaoImp implements
        ISysFtsearchReadLogDao {
    /**
     * 定时清除搜索阅读日志,根据指定时间清除之前的阅读日志
     * 
     * @param time
     *            阅读日志阅读时间
     * 
     */
    @Override
    public void clearSearchReadLog(Date time) {
        String hql = "delete from SysFtsearchReadLog where fdReadTime < :fdReadTime";
        Query query = getHibernateSession().createQuery(hql);
        // The time is bound as a timestamp, so the time of day counts. Because the comparison is
        // strict, a row logged exactly at time is kept.
        query.setTimestamp("fdReadTime", time);
        query.executeUpdate();
    }

}
