package com.selnotix.kmss.sys.modeling.base.dao.hibernate;

import com.selnotix.kmss.sys.modeling.base.dao.ISysModelingBehaviorDao;

/**
 * Inherits version stamping, which reaches the version through modelMain and its application.
 */
public class SysModelingBehaviorDaoImp extends ModelingBaseDaoImp implements ISysModelingBehaviorDao {
}
