/*
 * Reads main data, main-data delete logs and search categories through the Hibernate session of
 * the injected base DAO, so setBaseDao must run before any query. The three dated finders follow
 * one pattern. Each selects rows stamped strictly after begin, orders them by that stamp and then
 * a key, and cuts one page using pageIndex * maxblock as the offset. A caller pages forward by
 * raising pageIndex while keeping begin fixed.
 */
package com.selnotix.kmss.third.intell.dao.hibernate;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchCategoryModel;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataDeleteLog;
import com.selnotix.kmss.sys.zone.model.SysZonePersonInfo;
import com.selnotix.kmss.third.intell.dao.IMainDataIndexDao;
import com.selnotix.kmss.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;

/**
 * 主数据索引Dao实现
 *
 */
public class MainDataIndexDaoImp implements IMainDataIndexDao {

    private IBaseDao baseDao;

    public void setBaseDao(IBaseDao baseDao) {
        this.baseDao = baseDao;
    }

    @Override
    public List<Object> findMainData(String modelName, Date begin, int pageIndex, int maxblock) throws Exception {
        // A model name equal to the zone person class is answered from SysOrgPerson rows by alter
        // time. Any other name is queried as its own entity by fdLastModifiedTime.
        if (SysZonePersonInfo.class.getName().equals(modelName)) {
            return findMaindDataForPerson(begin, pageIndex, maxblock);
        }
        return findMainDataForOther(modelName, begin, pageIndex, maxblock);
    }


    private List<Object> findMainDataForOther(String modelName, Date begin, int pageIndex, int maxblock) throws Exception {
        StringBuilder mainDataSql = new StringBuilder(2);
        // The model name is spliced in as the HQL entity name, so it must be a mapped entity with
        // fdLastModifiedTime and fdId. Sorting on fdId after the timestamp keeps rows with equal
        // times in a fixed order, so page boundaries stay stable between calls.
        mainDataSql.append("from ").append(modelName).
                append(" where fdLastModifiedTime > :begin order by fdLastModifiedTime,fdId ASC");
        Query query = baseDao.getHibernateSession().createQuery(mainDataSql.toString());
        // A null begin falls back to 1900-01-01 00:00:00, so the strict comparison admits every
        // later row. Rows stamped exactly at begin are never returned.
        if (begin == null) {
            query.setTimestamp("begin", DateUtil.convertStringToDate("1900-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss"));
        } else {
            query.setTimestamp("begin", begin);
        }
        // The offset is computed in int arithmetic. For example, pageIndex 3 with maxblock 50
        // skips 150 rows and returns at most 50.
        query.setFirstResult(pageIndex * maxblock);
        query.setMaxResults(maxblock);
        return (List<Object>) query.list();
    }

    private List<Object> findMaindDataForPerson(Date begin, int pageIndex, int maxblock) throws Exception {
        StringBuilder hql = new StringBuilder();
        hql.append(" FROM SysOrgPerson sysOrgPerson WHERE ");
        hql.append(" sysOrgPerson.fdOrgType = :person ");
        hql.append(" AND sysOrgPerson.fdAlterTime > :begin ");
        hql.append(" ORDER BY sysOrgPerson.fdAlterTime ASC, sysOrgPerson.fdId ASC");
        Query query = baseDao.getHibernateSession().createQuery(hql.toString());
        query.setInteger("person", 8);
        if (begin == null) {
            query.setTimestamp("begin", DateUtil.convertStringToDate("1900-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss"));
        } else {
            query.setTimestamp("begin", begin);
        }
        query.setFirstResult(pageIndex * maxblock);
        query.setMaxResults(maxblock);
        return (List<Object>) query.list();
    }


    @Override
    public List<SysFormMainDataDeleteLog> findDeleteMainData(Date begin, int pageIndex, int maxblock) throws Exception {
        // Delete logs are ordered by delete time and then fdModelId. They use the same 1900 floor
        // for a null begin and the same paging as the finders above.
        String deleteHql = "from SysFormMainDataDeleteLog where fdDeleteTime > :begin order by fdDeleteTime,fdModelId";
        Query query = baseDao.getHibernateSession().createQuery(deleteHql);
        if (begin == null) {
            query.setTimestamp("begin", DateUtil.convertStringToDate("1900-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss"));
        } else {
            query.setTimestamp("begin", begin);
        }
        query.setFirstResult(pageIndex * maxblock);
        query.setMaxResults(maxblock);
        return query.list();
    }

    @Override
    public List<SysFtsearchCategoryModel> findAllCategory() {
        List<SysFtsearchCategoryModel> list = new ArrayList<>();
        String qlString = "from SysFtsearchCategoryModel";
        Query query = baseDao.getHibernateSession().createQuery(qlString);
        // The empty list created above is simply replaced by the query result. All categories are
        // returned, with no filter and no paging.
        list = query.list();
        return list;
    }
}
