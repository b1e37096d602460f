/*
 * Contract for an additional operation carried in OperationParameters. It checks whether it may be
 * performed, validates its data (throwing OperationCheckFailureExcepiton on failure), and executes
 * against a task context.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation;

import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

public interface IAdditionOperationBehaviour extends IOperationChecker {

	void execute(TaskExecutionContext execution,
			AdditionOperationParameters operationParameters) throws Exception;

	void checkData(OperationCheckerParameters execution,
			AdditionOperationParameters operationParameters)
			throws OperationCheckFailureExcepiton;

	boolean checkOperate(OperationCheckerParameters execution);
}
