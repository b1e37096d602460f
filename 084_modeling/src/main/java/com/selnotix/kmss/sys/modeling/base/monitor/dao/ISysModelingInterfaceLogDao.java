/*
 * Interface-log DAO that exposes building a Hibernate Query from an HQLInfo to its callers.
 */
package com.selnotix.kmss.sys.modeling.base.monitor.dao;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;

import org.hibernate.query.Query;

public interface ISysModelingInterfaceLogDao extends IBaseDao{
    public Query createHbmQuery(HQLInfo hqlInfo) throws Exception;
}
