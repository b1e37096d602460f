/*
 * Declares no members, so its contract is exactly that of IBaseDao.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ILbpmAuthorizeScopeDao extends IBaseDao {

}
