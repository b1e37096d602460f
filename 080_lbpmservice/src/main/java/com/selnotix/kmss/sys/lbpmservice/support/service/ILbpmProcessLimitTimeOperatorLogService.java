/*
 * Records operator entries tied to a time-limit operation log, either from an engine event context
 * or from a node when notifying.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessLimitTimeOperationLog;

public interface ILbpmProcessLimitTimeOperatorLogService extends IBaseService {

	/**
	 * Unlike the notify variant below, declares no checked exception.
	 */
	public void addOperatorLog(EventExecutionContext executionContext, LbpmProcessLimitTimeOperationLog log);
	
	public void addNotifyOperatorLog(LbpmNode node, LbpmProcessLimitTimeOperationLog log) throws Exception;
}
