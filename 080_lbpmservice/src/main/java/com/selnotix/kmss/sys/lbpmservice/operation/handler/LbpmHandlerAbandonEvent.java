/*
 * Event that LbpmHandlerAbandonBehaviour fires from fireOperationEvent; it only forwards the
 * operation parameters to its superclass.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class LbpmHandlerAbandonEvent extends AbstractManualOperationEvent {
    public LbpmHandlerAbandonEvent(OperationParameters parameterInfo) {
        super(parameterInfo);
    }

}
