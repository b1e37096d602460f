/*
 * Defines the maintenance service operations: starting a maintenance run described by a context, a
 * check before a history fix, finding a maintenance log by its runtime id, and running a database
 * check whose findings come back as a map.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.base.maintenance.model.ModelingMaintenanceLog;
import com.selnotix.kmss.sys.modeling.base.maintenance.model.form.ModelingDbcheckerForm;
import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.context.MaintenanceContext;
import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.context.MaintenanceHistoryFixContext;

import java.util.Map;

public interface IModelingMaintenanceService extends IBaseService{
    /**
     * 运行维护
     */
    void execute(MaintenanceContext maintenanceContext) throws Exception;
    /**
     * 历史修复前检查
     */
    void doHistoryFixCheck(MaintenanceHistoryFixContext maintenanceHistoryFixContext)
            throws Exception;

    ModelingMaintenanceLog findByCid(String cid)
            throws Exception;

    Map executeCheck(ModelingDbcheckerForm modelingDbcheckerForm)
            throws Exception;
}
