/*
 * Event type that wraps a manual operation's parameters, handing them unchanged to its parent
 * class without adding state or behaviour.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.assignment;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class LbpmHandlerAssignEvent extends AbstractManualOperationEvent {
	
	public LbpmHandlerAssignEvent(OperationParameters parameters){
		super(parameters);
	}
	
}
