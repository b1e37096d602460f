/*
 * Exposes BaseDaoImp persistence unchanged through ISysPropertyFilterDao, adding no behavior of
 * its own.
 */
package com.selnotix.kmss.sys.property.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.property.dao.ISysPropertyFilterDao;

public class SysPropertyFilterDaoImp extends BaseDaoImp
		implements ISysPropertyFilterDao {

}
