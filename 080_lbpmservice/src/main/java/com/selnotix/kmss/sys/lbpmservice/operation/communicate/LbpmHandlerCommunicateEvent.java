/*
 * Manual operation event for the communicate operation, holding only the parameters passed to
 * AbstractManualOperationEvent.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.communicate;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class LbpmHandlerCommunicateEvent extends AbstractManualOperationEvent {

	public LbpmHandlerCommunicateEvent(OperationParameters parameters) {
		super(parameters);
	}

}
