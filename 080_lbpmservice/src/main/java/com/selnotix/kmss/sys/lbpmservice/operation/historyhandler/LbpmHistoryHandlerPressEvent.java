/*
 * Event fired once at the end of LbpmHistoryHandlerPressBehaviour.execute, passing the operation
 * parameters to listeners.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.historyhandler;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class LbpmHistoryHandlerPressEvent extends AbstractManualOperationEvent {
    public LbpmHistoryHandlerPressEvent(OperationParameters parameters) {
        super(parameters);
    }
}
