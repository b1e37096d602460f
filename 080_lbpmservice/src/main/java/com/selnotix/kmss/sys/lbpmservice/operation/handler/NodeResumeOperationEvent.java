/*
 * Event fired by NodeResumeOperationBehaviour.execute once the node has resumed; it only hands the
 * operation parameters to its superclass.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class NodeResumeOperationEvent extends AbstractManualOperationEvent {

	public NodeResumeOperationEvent(OperationParameters parameters) {
		super(parameters);
	}

}
