/*
 * Event fired by LbpmDrafterPressBehaviour after a press, handing that operation's parameters to
 * the parent event type.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.drafter;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class LbpmDrafterPressEvent extends AbstractManualOperationEvent {

	public LbpmDrafterPressEvent(OperationParameters parameters) {
		super(parameters);
	}

}
