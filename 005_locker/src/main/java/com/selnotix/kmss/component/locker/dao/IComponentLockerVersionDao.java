/*
 * Declares no methods of its own; all data access comes from IBaseCoreDao.
 */
package com.selnotix.kmss.component.locker.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;

public interface IComponentLockerVersionDao extends IBaseCoreDao {

	
}
