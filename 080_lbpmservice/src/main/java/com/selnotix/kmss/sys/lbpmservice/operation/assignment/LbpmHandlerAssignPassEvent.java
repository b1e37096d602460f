/*
 * Event that the approve behaviour fires from execute, handing the operation parameters to the
 * manual-operation event base.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.assignment;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class LbpmHandlerAssignPassEvent extends AbstractManualOperationEvent{
	
	public LbpmHandlerAssignPassEvent(
            OperationParameters operationParameters) {
		super(operationParameters);
	}
	}
