/*
 * Empty subclass joining the base Hibernate DAO to the verification interface; all behaviour is
 * inherited.
 */
package com.selnotix.kmss.sys.authentication.identity.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.authentication.identity.dao.ISysAuthenVerifyDao;

public class SysAuthenVerifyDaoImp extends BaseDaoImp implements
		ISysAuthenVerifyDao {

}
