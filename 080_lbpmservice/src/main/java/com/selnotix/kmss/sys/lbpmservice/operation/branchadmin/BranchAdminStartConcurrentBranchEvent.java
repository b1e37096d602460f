/*
 * Fired as the last step of executing the branch restart, passing the operation parameters to
 * listeners of manual operation events.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.branchadmin;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class BranchAdminStartConcurrentBranchEvent extends
        AbstractManualOperationEvent {

    public BranchAdminStartConcurrentBranchEvent(OperationParameters operationParameters) {
        super(operationParameters);
    }

}
