/*
 * Behavior-log DAO whose only member is public createHbmQuery, which hands the HQLInfo to
 * BaseDaoImp and returns the Query built there.
 */
package com.selnotix.kmss.sys.modeling.base.monitor.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.monitor.dao.ISysModelingBehaviorLogDao;

import org.hibernate.query.Query;

public class SysModelingBehaviorLogDaoImp extends BaseDaoImp implements ISysModelingBehaviorLogDao {
    @Override
    public Query createHbmQuery(HQLInfo hqlInfo) throws Exception {
        return super.createHbmQuery(hqlInfo);
    }

}
