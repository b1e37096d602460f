package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskDataContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

/**
 * The three getRefuseHolder overloads read the same node flags from an execution context, a data
 * context, or process and node ids. putIntoTempParameter writes to temporary parameters, and
 * clearFromTempParameter removes them.
 */
public interface ILbpmManualRefuseHolder {
	
	/**
	 * 获取节点操作信息(是否允许驳回,是否允许人工处理,是否允许跳过)
	 * @param executionContext
	 * @return
	 */
	RefuseHolder getRefuseHolder(TaskExecutionContext executionContext);
	
	/**
	 * 获取节点操作信息(是否允许驳回,是否允许人工处理,是否允许跳过)
	 * @param dataContext
	 * @return
	 */
	RefuseHolder getRefuseHolder(TaskDataContext dataContext);
	
	/**
	 * 获取节点操作信息(是否允许驳回,是否允许人工处理,是否允许跳过)
	 * @param processId
	 * @param nodeId
	 * @return
	 */
	RefuseHolder getRefuseHolder(String processId,String nodeId);
	
	/**
	 * 向流程变量中放入备注信息,并获取备注到对象
	 * @param executionContext
	 * @param allowRefuse
	 * @param allowManual
	 * @param allowSkip
	 * @param fdNodeId
	 * @return
	 */
	RefuseHolder putIntoTempParameter(TaskExecutionContext executionContext,Boolean allowRefuse,Boolean allowManual,Boolean allowSkip,String fdNodeId);
	
	/**
	 * 快照数据记录之前记录相关信息
	 * @param executionContext
	 * @return
	 */
	RefuseHolder putIntoTempParameter(TaskExecutionContext executionContext);
	
	/**
	 * 将节点信息存储到日志表中
	 * @param executionContext
	 * @return
	 */
	RefuseHolder storedProcessParameter(TaskExecutionContext executionContext);
	
	/**
	 * 清理信息
	 * @param executionContext
	 */
	void clear(TaskExecutionContext executionContext);
	
	/**
	 * 清理备注信息
	 * @param executionContext
	 */
	void clearFromTempParameter(TaskExecutionContext executionContext);
}
