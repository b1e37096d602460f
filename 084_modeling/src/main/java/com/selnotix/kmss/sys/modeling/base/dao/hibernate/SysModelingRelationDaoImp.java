package com.selnotix.kmss.sys.modeling.base.dao.hibernate;

import com.selnotix.kmss.sys.modeling.base.dao.ISysModelingRelationDao;

/**
 * Inherits version stamping, which reaches the version through modelMain and its application.
 */
public class SysModelingRelationDaoImp extends ModelingBaseDaoImp implements ISysModelingRelationDao {
}
