package com.selnotix.kmss.sys.modeling.main.dao.hibernate;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;
import com.selnotix.kmss.sys.modeling.main.dao.IModelingAppMainBaseDao;

import org.hibernate.query.Query;

/**
 * DAO of the modeling records; it opens the query building of the base DAO to the services.
 */
public class ModelingAppMainBaseDaoImp extends ExtendDataDaoImp implements IModelingAppMainBaseDao {

	@Override
	public Query createHbmQuery(HQLInfo hqlInfo) throws Exception {
		return super.createHbmQuery(hqlInfo);
	}
}
