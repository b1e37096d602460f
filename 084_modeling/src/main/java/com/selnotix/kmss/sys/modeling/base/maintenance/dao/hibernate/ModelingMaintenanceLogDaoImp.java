/*
 * A DAO for maintenance log records; all of its behaviour comes from BaseDaoImp, and the interface
 * only gives it a type of its own.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.modeling.base.maintenance.dao.IModelingMaintenanceLogDao;

public class ModelingMaintenanceLogDaoImp extends BaseDaoImp implements IModelingMaintenanceLogDao {
}
