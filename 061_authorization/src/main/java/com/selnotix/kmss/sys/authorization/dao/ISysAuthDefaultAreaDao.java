/*
 * Declares a DAO that adds nothing beyond the operations inherited from IBaseDao.
 */
package com.selnotix.kmss.sys.authorization.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysAuthDefaultAreaDao extends IBaseDao {
	
}
