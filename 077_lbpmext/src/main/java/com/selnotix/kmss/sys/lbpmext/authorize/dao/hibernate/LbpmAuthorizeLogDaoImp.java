/*
 * Binds ILbpmAuthorizeLogDao to BaseDaoImp; it overrides nothing, so all behavior is inherited.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmext.authorize.dao.ILbpmAuthorizeLogDao;

public class LbpmAuthorizeLogDaoImp extends BaseDaoImp implements ILbpmAuthorizeLogDao {

}
