/*
 * Event fired by the commission behaviour after the new workitem is entered; it only hands the
 * operation parameters to the base manual-operation event.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

/**
 * 转办事件
 * 
 */
public class LbpmHandlerCommissionEvent extends AbstractManualOperationEvent {

	public LbpmHandlerCommissionEvent(OperationParameters operParam) {
		super(operParam);
	}

}
