/*
 * DAO interface inheriting every operation from IBaseDao, adding no members.
 */
package com.selnotix.kmss.sys.task.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysTaskRejectDao extends IBaseDao {
}
