/*
 * Declares an empty DAO type; all operations come from IBaseDao.
 */
package com.selnotix.kmss.sys.task.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysTaskOverruleDao extends IBaseDao {

}
