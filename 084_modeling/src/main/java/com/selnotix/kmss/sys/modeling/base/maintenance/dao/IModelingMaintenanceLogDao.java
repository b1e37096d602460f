/*
 * A DAO interface for maintenance log records that adds nothing to IBaseDao.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IModelingMaintenanceLogDao extends IBaseDao {
}
