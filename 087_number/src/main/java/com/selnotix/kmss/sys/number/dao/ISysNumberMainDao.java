/*
 * Data access for numbering main records; it adds nothing to IBaseDao.
 */
package com.selnotix.kmss.sys.number.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysNumberMainDao extends IBaseDao {

}
