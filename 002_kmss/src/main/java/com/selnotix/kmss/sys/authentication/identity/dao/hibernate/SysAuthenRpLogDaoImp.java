/*
 * Empty subclass pairing the base Hibernate DAO with its interface, so every operation is the
 * inherited one.
 */
package com.selnotix.kmss.sys.authentication.identity.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.authentication.identity.dao.ISysAuthenRpLogDao;

public class SysAuthenRpLogDaoImp extends BaseDaoImp implements
		ISysAuthenRpLogDao {

}
