/*
 * Service contract for time-limit operation logs: addOperationLog builds a log from an engine
 * event context and returns it, and getRemainingTime reports a node's limit and remaining time for
 * a process.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessLimitTimeOperationLog;

import java.util.Map;

public interface ILbpmProcessLimitTimeOperationLogService extends IBaseService {
	/**
	 * Returns the log it created, which is the same type the time-limit operator log service takes
	 * when it records operators.
	 */
	public LbpmProcessLimitTimeOperationLog addOperationLog(EventExecutionContext executionContext) throws Exception;
	
	/**
	 * 获取节点剩余时间
	 * @param processId
	 * @param nodeId
	 * @return 返回对象属性：limitTime(单位:秒)、limitTimeName（节点有超时设置则返回，否则返回null时间名称，专用于配置按Role）、remainingTime（单位：秒）
	 * @throws Exception
	 */
	public Map<String, Object> getRemainingTime(String processId, String nodeId) throws Exception;
}
