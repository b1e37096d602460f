/*
 * Marker event fired after an administrator modifies an instance's process definition; it carries
 * only the operation parameters.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class LbpmAdminModifyProcessEvent extends AbstractManualOperationEvent{
	
	public LbpmAdminModifyProcessEvent(OperationParameters parameters) {
		super(parameters);
	}

}
