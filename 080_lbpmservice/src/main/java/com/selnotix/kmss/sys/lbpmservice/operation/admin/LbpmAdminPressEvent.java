/*
 * The event that LbpmAdminPressBehaviour.execute fires after sending all press notifications. It
 * passes the operation parameters to its superclass.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

public class LbpmAdminPressEvent extends AbstractManualOperationEvent {

	public LbpmAdminPressEvent(OperationParameters parameters) {
		super(parameters);
	}

}
