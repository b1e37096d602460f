/*
 * Loads one aggregate statistic record by id, optionally locking the km_pindagate_statistic row
 * through setLock.
 */
package com.selnotix.kmss.km.pindagate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.pindagate.dao.IKmPindagateStatisticDao;
import com.selnotix.kmss.km.pindagate.model.KmPindagateStatistic;

import java.util.List;

import org.hibernate.Query;

/**
 * 大数据量时，数据汇总计算
 */
public class KmPindagateStatisticDaoImp extends BaseDaoImp implements IKmPindagateStatisticDao {


    @Override
    public IBaseModel getKmPindagateStatistic(String fdId, boolean isLock) {
        String queryString = " select statistic from KmPindagateStatistic statistic where statistic.fdId=:fdId";
        queryString = queryString + " order by fdId desc";
        Query query = getHibernateSession().createQuery(queryString);
        query.setParameter("fdId", fdId);
        // If the lock cannot be set, the error is printed and the query still runs, without a
        // lock.
        if (isLock == true) {
            try {
                setLock("km_pindagate_statistic", "statistic", query);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        List<KmPindagateStatistic> statistics = query.list();
        KmPindagateStatistic statistic = null;
        // Returns null when no row matches; otherwise it returns the first row of the list.
        if (statistics != null && statistics.size() > 0) {
            statistic = statistics.get(0);
        }

        return statistic;
    }

}
