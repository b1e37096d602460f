/*
 * Event fired by LbpmDrafterAbandonBehaviour when the drafter abandons, passing the operation
 * parameters to its base event.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.drafter;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

/*
 *	起草人废弃时触发的事件
 * LbpmDrafterAbandonEvent
 */
public class LbpmDrafterAbandonEvent extends AbstractManualOperationEvent {

	public LbpmDrafterAbandonEvent(OperationParameters parameters) {
		super(parameters);
	}

}
