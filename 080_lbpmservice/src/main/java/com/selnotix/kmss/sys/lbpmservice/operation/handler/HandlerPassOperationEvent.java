/*
 * Event that HandlerPassOperationBehaviour fires once a pass completes; it only forwards the
 * operation parameters to its superclass.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class HandlerPassOperationEvent extends AbstractManualOperationEvent {
    public HandlerPassOperationEvent(OperationParameters parameterInfo) {
        super(parameterInfo);
    }
}
