/*
 * Adds no methods; callers get only the operations inherited from IBaseDao.
 */
package com.selnotix.kmss.tic.core.provider.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ITicCoreIfaceImplDao extends IBaseDao {
	// empty implement
}
