/*
 * Declares the DAO type for initialization data, adding nothing to IBaseDao.
 */
package com.selnotix.kmss.tic.core.init.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ITicCoreInitDao extends IBaseDao {
}
