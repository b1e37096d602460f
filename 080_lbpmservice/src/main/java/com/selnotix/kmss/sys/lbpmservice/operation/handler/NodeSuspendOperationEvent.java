/*
 * Event for a node suspend, passing the operation parameters unchanged to its superclass.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class NodeSuspendOperationEvent extends AbstractManualOperationEvent {

	public NodeSuspendOperationEvent(OperationParameters parameters) {
		super(parameters);
	}
	
}
