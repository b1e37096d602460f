package com.selnotix.kmss.sys.iassister.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;

/**
 * Declares no members; every data-access operation comes from IBaseCoreDao.
 */
public interface ISysIassisterTemplateDao extends IBaseCoreDao {

}
