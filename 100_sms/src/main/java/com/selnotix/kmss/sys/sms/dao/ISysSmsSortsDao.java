/*
 * Adds no methods to IBaseDao; SysSmsSortsDaoImp implements it.
 */
package com.selnotix.kmss.sys.sms.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysSmsSortsDao extends IBaseDao {

}
