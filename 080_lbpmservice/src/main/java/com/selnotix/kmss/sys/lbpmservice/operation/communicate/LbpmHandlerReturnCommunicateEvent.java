/*
 * Raised by the reply behaviour's execute when its result status matches; it passes the operation
 * parameters unchanged to the manual-operation event base.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.communicate;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

/**
 * 回复沟通事件
 */
public class LbpmHandlerReturnCommunicateEvent extends AbstractManualOperationEvent {

	public LbpmHandlerReturnCommunicateEvent(OperationParameters parameters) {
		super(parameters);
	}

}
