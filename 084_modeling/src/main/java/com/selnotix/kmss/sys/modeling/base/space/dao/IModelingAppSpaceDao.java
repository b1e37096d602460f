/*
 * Declares no members of its own; every operation comes from IBaseDao.
 */
package com.selnotix.kmss.sys.modeling.base.space.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IModelingAppSpaceDao extends IBaseDao {
}
