/*
 * Hibernate implementation of ISysNumberMainDao; every operation comes from BaseDaoImp.
 */
package com.selnotix.kmss.sys.number.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.number.dao.ISysNumberMainDao;

public class SysNumberMainDaoImp extends BaseDaoImp implements ISysNumberMainDao {

}
