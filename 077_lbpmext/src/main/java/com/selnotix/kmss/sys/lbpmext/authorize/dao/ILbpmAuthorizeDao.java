/*
 * Adds no methods; every operation it offers is inherited from IBaseDao.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ILbpmAuthorizeDao extends IBaseDao {

}
