/*
 * Event fired by AdminEndConcurrentBranchBehaviour once the branch has moved to its join node; it
 * only passes the operation parameters to its superclass.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.AbstractManualOperationEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;

/**
 * 特权人结束并发分支事件
 * 
 */
public class AdminEndConcurrentBranchEvent extends AbstractManualOperationEvent {

	public AdminEndConcurrentBranchEvent(OperationParameters parameters) {
		super(parameters);
	}

}
