package com.selnotix.kmss.sys.modeling.base.dao.hibernate;

import com.selnotix.kmss.sys.modeling.base.dao.ISysModelingScenesDao;

/**
 * Inherits version stamping, which reaches the version through modelMain and its application.
 */
public class SysModelingScenesDaoImp extends ModelingBaseDaoImp implements ISysModelingScenesDao {
}
