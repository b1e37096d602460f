/*
 * DAO interface with no own members, relying entirely on IBaseDao.
 */
package com.selnotix.kmss.sys.task.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysTaskEvaluateDao extends IBaseDao {
}
