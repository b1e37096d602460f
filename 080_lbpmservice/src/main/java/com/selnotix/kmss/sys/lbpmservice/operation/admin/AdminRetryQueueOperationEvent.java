/*
 * Event that carries the operation parameters, fired by AdminRetryQueueOperationBehaviour after
 * the selected error-queue entries are moved back.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class AdminRetryQueueOperationEvent extends AbstractManualOperationEvent {
	public AdminRetryQueueOperationEvent(OperationParameters parameters) {
		 super(parameters);
	}
}
