package com.selnotix.kmss.sys.modeling.base.dao.hibernate;

import com.selnotix.kmss.sys.modeling.base.dao.IModelingDynamicLinkDao;

/**
 * Adds no code and inherits the version-stamping add, update and delete from ModelingBaseDaoImp.
 */
public class ModelingDynamicLinkDaoImp extends ModelingBaseDaoImp implements IModelingDynamicLinkDao {
}
