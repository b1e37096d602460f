/*
 * Event fired when a handler give-up completes, carrying the operation parameters through its
 * manual-operation event base class.
 */
package com.selnotix.kmss.sys.lbpmservice.node.checknode.operation;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class LbpmHandlerGiveUpOperationEvent extends AbstractManualOperationEvent {

	public LbpmHandlerGiveUpOperationEvent(OperationParameters parameters) {
		super(parameters);
	}

}
