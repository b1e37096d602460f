/*
 * Declares the recycle log DAO type; it adds no methods to IBaseDao.
 */
package com.selnotix.kmss.sys.recycle.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysRecycleLogDao extends IBaseDao {

}
