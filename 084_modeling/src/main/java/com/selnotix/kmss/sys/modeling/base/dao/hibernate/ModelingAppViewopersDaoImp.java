package com.selnotix.kmss.sys.modeling.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.dao.IModelingAppViewopersDao;

/**
 * Uses BaseDaoImp unchanged, so writes here do not stamp any application version.
 */
public class ModelingAppViewopersDaoImp extends BaseDaoImp implements IModelingAppViewopersDao {
}
