/*
 * Creates overtime operation logs, either from an engine event context with an operate type and
 * parameter, or from a process and its current node for notification, and returns the log.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperationLog;

public interface ILbpmProcessOverTimeOperationLogService extends IBaseService {
	/**
	 * fdOperateType and parameter are passed through as given; their allowed values are defined by
	 * the implementation.
	 */
	public LbpmProcessOverTimeOperationLog addOperationLog(EventExecutionContext executionContext, int fdOperateType, String parameter) throws Exception;
	
	public LbpmProcessOverTimeOperationLog addNotifyOperationLog(LbpmProcess process, LbpmNode curNode) throws Exception;
}
