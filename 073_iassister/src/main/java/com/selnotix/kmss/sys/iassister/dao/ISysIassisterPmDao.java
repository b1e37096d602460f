package com.selnotix.kmss.sys.iassister.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * Declares no members; every data-access operation comes from IBaseDao.
 */
public interface ISysIassisterPmDao extends IBaseDao {

}
