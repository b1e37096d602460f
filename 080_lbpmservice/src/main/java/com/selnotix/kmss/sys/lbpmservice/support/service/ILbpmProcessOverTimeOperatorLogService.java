/*
 * Counterpart of the time-limit operator log service for overtime logs: writes operator records
 * linked to an overtime operation log, from an event context or from a node.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperationLog;

public interface ILbpmProcessOverTimeOperatorLogService extends IBaseService {

	public void addOperatorLog(EventExecutionContext executionContext, LbpmProcessOverTimeOperationLog log);
	
	public void addNotifyOperatorLog(LbpmNode node, LbpmProcessOverTimeOperationLog log) throws Exception;
}
