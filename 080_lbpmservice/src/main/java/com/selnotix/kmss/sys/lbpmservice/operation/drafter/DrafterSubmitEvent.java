/*
 * Event fired at the end of a completed drafter submit, passing the operation parameters to its
 * base manual-operation event.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.drafter;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

/*
 * 草稿人提交事件 DrafterSubmitEvent
 */
public class DrafterSubmitEvent extends AbstractManualOperationEvent {

	public DrafterSubmitEvent(OperationParameters parameters) {
		super(parameters);
	}

}
