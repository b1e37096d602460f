/*
 * Adds nothing beyond the operations inherited from IBaseDao.
 */
package com.selnotix.kmss.sys.profile.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysProfileNetworkStrategyDao extends IBaseDao {

}
