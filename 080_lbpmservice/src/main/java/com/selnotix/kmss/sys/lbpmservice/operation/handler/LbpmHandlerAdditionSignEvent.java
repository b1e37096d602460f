/*
 * Event fired by LbpmHandlerAdditionSignBehaviour after signers are added; it only passes the
 * operation parameters to its base class.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class LbpmHandlerAdditionSignEvent extends
		AbstractManualOperationEvent {

	public LbpmHandlerAdditionSignEvent(OperationParameters operationParameters) {
		super(operationParameters);
	}

}
