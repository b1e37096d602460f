/*
 * Data access contract for log management records, adding nothing to IBaseDao.
 */
package com.selnotix.kmss.tic.core.log.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public abstract interface ITicCoreLogManageDao
          extends IBaseDao
{
}
