/*
 * Contract for running one modeling behavior from a prepared BehaviorContext, and for loading a
 * behavior by its id.
 */
package com.selnotix.kmss.sys.modeling.main.service.operation;

import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.main.service.context.BehaviorContext;

public interface IBizTriggerBehavior {
    void doBehavior(BehaviorContext context) throws Exception;

    SysModelingBehavior getBehaviorById(String fdId) throws Exception;

}
