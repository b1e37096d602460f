/*
 * Deletes search-word history rows older than a given time with one bulk HQL delete; the rest
 * comes from BaseDaoImp.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ISysFtsearchWordDao;

import java.util.Date;

import org.hibernate.Query;

/**
 * 搜索词语历史记录Dao接口实现
 * 
 */
public class SysFtsearchWordDaoImp extends BaseDaoImp implements
        ISysFtsearchWordDao {

    @Override
    public void clearHistorySearchWord(Date time) {
        String hql = "delete from SysFtsearchWord where fdSearchTime < :fdSearchTime";
        Query query = this.getHibernateSession().createQuery(hql);
        // Bound as a timestamp with a strict less-than, so rows exactly at time survive.
        query.setTimestamp("fdSearchTime", time);
        query.executeUpdate();
    }
}
