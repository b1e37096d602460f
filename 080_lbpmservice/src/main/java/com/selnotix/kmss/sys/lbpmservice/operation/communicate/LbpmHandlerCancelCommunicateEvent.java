/*
 * Manual operation event for the cancel-communicate operation, carrying only the parameters handed
 * to AbstractManualOperationEvent.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.communicate;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class LbpmHandlerCancelCommunicateEvent  extends AbstractManualOperationEvent {

	public LbpmHandlerCancelCommunicateEvent(OperationParameters parameters) {
		super(parameters);
	}
	
}
