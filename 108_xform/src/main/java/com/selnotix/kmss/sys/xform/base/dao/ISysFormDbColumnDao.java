/*
 * DAO interface for database columns; it adds no methods to IBaseDao.
 */
package com.selnotix.kmss.sys.xform.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysFormDbColumnDao extends IBaseDao {

}
