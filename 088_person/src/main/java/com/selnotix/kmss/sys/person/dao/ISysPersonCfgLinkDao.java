/*
 * Declares the CfgLink DAO type, adding no methods beyond IBaseDao.
 */
package com.selnotix.kmss.sys.person.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysPersonCfgLinkDao extends IBaseDao {

}
