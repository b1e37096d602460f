/*
 * Marker DAO interface that adds no methods to IBaseDao, so callers get only the inherited base
 * operations.
 */
package com.selnotix.kmss.sys.lbpmmonitor.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IInterfacelogDao extends IBaseDao {



}
