/*
 * Query access for list-view records, with writes that stamp the application version through
 * ModelingBaseDaoImp.
 */
package com.selnotix.kmss.sys.modeling.base.dao.hibernate;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.dao.IModelingAppListviewBaseDao;

import org.hibernate.query.Query;

public class ModelingAppListviewBaseDaoImp extends ModelingBaseDaoImp implements IModelingAppListviewBaseDao {
    /**
     * This override only passes the call to the parent, so query building is unchanged.
     */
    @Override
    public Query createHbmQuery(HQLInfo hqlInfo) throws Exception {
        return super.createHbmQuery(hqlInfo);
    }
}
