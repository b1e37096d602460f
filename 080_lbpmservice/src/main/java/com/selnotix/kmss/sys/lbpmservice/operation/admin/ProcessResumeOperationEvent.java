/*
 * The event that ProcessResumeOperationBehaviour.execute fires after resuming and persisting the
 * process. It passes the operation parameters to its superclass.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class ProcessResumeOperationEvent extends AbstractManualOperationEvent {

	public ProcessResumeOperationEvent(OperationParameters parameters) {
		super(parameters);
	}

}
