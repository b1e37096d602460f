/*
 * Event that carries the operation parameters, fired by AdminNodeResumeOperationBehaviour as the
 * last step of execute.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class AdminNodeResumeOperationEvent extends AbstractManualOperationEvent {
	public AdminNodeResumeOperationEvent(OperationParameters parameters) {
		 super(parameters);
	}
}
