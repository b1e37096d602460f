/*
 * Hibernate DAO for form modification log records; it exposes BaseDaoImp's createHbmQuery through
 * its interface so callers can build a Query from an HQLInfo.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.formlog.dao.IModelingFormModifiedLogDao;

import org.hibernate.query.Query;

public class ModelingFormModifiedLogDaoImp  extends BaseDaoImp implements IModelingFormModifiedLogDao{

    @Override
    public Query createHbmQuery(HQLInfo hqlInfo) throws Exception {
      return super.createHbmQuery(hqlInfo);
    }
}
