/*
 * DAO contract for data source records; it adds nothing to IBaseDao.
 */
package com.selnotix.kmss.component.dbop.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ICompDbcpDao extends IBaseDao {
}
