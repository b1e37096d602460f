/*
 * Declares no methods; all of its data access comes from the inherited IBaseDao.
 */
package com.selnotix.kmss.sys.unit.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IKmImissiveUnitBrunchLeaderDao extends IBaseDao {
}
