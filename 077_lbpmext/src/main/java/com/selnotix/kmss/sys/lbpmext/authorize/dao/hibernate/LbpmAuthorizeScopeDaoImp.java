/*
 * Implements ILbpmAuthorizeScopeDao purely through BaseDaoImp, with no methods overridden or
 * added.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmext.authorize.dao.ILbpmAuthorizeScopeDao;

public class LbpmAuthorizeScopeDaoImp extends BaseDaoImp implements ILbpmAuthorizeScopeDao {

}
