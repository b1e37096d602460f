/*
 * Event fired as the last step of the assignment-cancel execute, carrying that operation's
 * parameters unchanged to its parent event type.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.assignment;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class LbpmHandlerAssignCancelEvent extends AbstractManualOperationEvent {

	public LbpmHandlerAssignCancelEvent(OperationParameters parameters) {
		super(parameters);
	}

}
