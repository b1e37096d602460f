/*
 * Stores operation log records through the plain base DAO, so logging never stamps a version.
 * createHbmQuery is overridden only to pass the call to the parent.
 */
package com.selnotix.kmss.sys.modeling.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.dao.IModelingOperLogDao;

import org.hibernate.query.Query;

public class ModelingOperLogDaoImp extends BaseDaoImp implements IModelingOperLogDao {
    
    @Override
    public Query createHbmQuery(HQLInfo hqlInfo) throws Exception {
        return super.createHbmQuery(hqlInfo);
    }
}
