/*
 * Empty subclass that binds the base Hibernate DAO to the validation log interface; every
 * operation is inherited.
 */
package com.selnotix.kmss.sys.authentication.identity.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.authentication.identity.dao.ISysAuthenValidateLogDao;

public class SysAuthenValidateLogDaoImp extends BaseDaoImp implements
		ISysAuthenValidateLogDao {

}
