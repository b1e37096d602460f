/*
 * Declares the automatic-fill service: a scheduled job entry point, and a method that builds a
 * main model record from a fill definition for a given org element.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutomaticFill;
import com.selnotix.kmss.sys.modeling.base.service.IBaseCheckDeteleService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

public interface IModelingAutomaticFillService extends IExtendDataService,IBaseCheckDeteleService {
    /**
     * Called with the Quartz job context when the scheduled job fires.
     */
    void doTimerJob(SysQuartzJobContext context) throws Exception;
    IBaseModel autoAddMainModel(ModelingAutomaticFill modelingAutomaticFill,SysOrgElement user) throws Exception;
}
