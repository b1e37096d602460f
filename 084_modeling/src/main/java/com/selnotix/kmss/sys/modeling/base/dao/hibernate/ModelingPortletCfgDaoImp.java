package com.selnotix.kmss.sys.modeling.base.dao.hibernate;

import com.selnotix.kmss.sys.modeling.base.dao.IModelingPortletCfgDao;

/**
 * Inherits version stamping, which reaches the version through modelMain and its application.
 */
public class ModelingPortletCfgDaoImp extends ModelingBaseDaoImp implements IModelingPortletCfgDao {
}
