/*
 * Exposes BaseDaoImp persistence unchanged through ISysPropertyFilterSettingDao, adding no
 * behavior of its own.
 */
package com.selnotix.kmss.sys.property.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.property.dao.ISysPropertyFilterSettingDao;

public class SysPropertyFilterSettingDaoImp extends BaseDaoImp
		implements ISysPropertyFilterSettingDao {

}
