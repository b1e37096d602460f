/*
 * Event fired by AdminAbandonOperationBehaviour for a privileged abandon; it only hands the
 * operation parameters to AbstractManualOperationEvent.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class AdminAbandonOperationEvent extends AbstractManualOperationEvent {

    public AdminAbandonOperationEvent(OperationParameters parameters) {
        super(parameters);
    }

}
