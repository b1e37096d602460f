/*
 * Event that the reject behaviour fires after signalling the parent execution, handing the
 * operation parameters to the manual-operation event base.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.assignment;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class LbpmHandlerAssignRefuseEvent extends
        AbstractManualOperationEvent {

    public LbpmHandlerAssignRefuseEvent(
            OperationParameters operationParameters) {
        super(operationParameters);
    }

}
