/*
 * Contract for an operation. It describes itself through OperationInfo, validates submitted
 * parameters, and runs through prepareExecute or execute, both returning an ExecuteResult. It
 * inherits operation type setting and user checks from IOperationChecker.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation;

import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

public interface IOperationBehaviour extends IOperationChecker {

	OperationInfo getOperationInfo(OperationCheckerParameters execution);

	ExecuteResult execute(TaskExecutionContext execution,
			OperationParameters operationParameters) throws Exception;
	
	ExecuteResult prepareExecute(TaskExecutionContext execution,
			OperationParameters operationParameters) throws Exception;

	void checkData(OperationCheckerParameters execution,
			OperationParameters operationParameters)
			throws OperationCheckFailureExcepiton;
}
