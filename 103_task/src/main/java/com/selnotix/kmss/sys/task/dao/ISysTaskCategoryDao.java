/*
 * Declares an empty DAO type; all behaviour comes from IBaseDao.
 */
package com.selnotix.kmss.sys.task.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysTaskCategoryDao extends IBaseDao {
}
