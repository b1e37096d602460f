/*
 * Event type that only hands the given operation parameters to its manual-operation event
 * superclass, with no state or behaviour of its own.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.drafter;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class LbpmDrafterReturnEvent extends AbstractManualOperationEvent {
	
	public LbpmDrafterReturnEvent(OperationParameters parameterInfo) {
		super(parameterInfo);
	}
}
