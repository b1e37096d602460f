/*
 * Contract for maintenance actions: execute runs the whole task using the ProcessRuntime it is
 * given.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.runtime.action;

import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.ProcessRuntime;

public interface IBizMaintenanceAction {

    /**
     * 执行
     * 
     * @param rt
     * @throws Exception
     */
    public void execute(ProcessRuntime rt) throws Exception;

}
