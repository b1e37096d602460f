/*
 * Declares no methods; all data access is inherited from IBaseDao.
 */
package com.selnotix.kmss.component.locker.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IComponentLockerVersionLogDao extends IBaseDao {
	
}
