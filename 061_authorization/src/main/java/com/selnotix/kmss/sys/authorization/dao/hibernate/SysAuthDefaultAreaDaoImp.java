package com.selnotix.kmss.sys.authorization.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.authorization.dao.ISysAuthDefaultAreaDao;

/**
 * 默认场所 DAO
 */
public class SysAuthDefaultAreaDaoImp extends BaseDaoImp
		implements ISysAuthDefaultAreaDao {
}
