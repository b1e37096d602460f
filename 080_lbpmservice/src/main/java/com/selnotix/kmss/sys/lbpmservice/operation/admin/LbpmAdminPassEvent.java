/*
 * The event that LbpmAdminPassBehaviour.execute fires after notifying handlers and before the
 * jump. It passes the operation parameters to its superclass.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class LbpmAdminPassEvent extends AbstractManualOperationEvent {

	public LbpmAdminPassEvent(OperationParameters parameters) {
		super(parameters);
	}

}
