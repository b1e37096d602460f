/*
 * Intercepting no-op operation: execute does nothing but return EMPTYRESULT through
 * getExecuteResult, and checkData performs no checks. checkOperationInfo offers the operation
 * while ExecutionLocker reports the task as locked.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.system;

import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.support.pvm.ExecutionLocker;

/**
 * 系统空操作行为类<br>
 * 拦截性的节点操作，不执行任何具体的操作行为<br>
 */
public class LbpmSystemEmptyOperationBehaviour extends AbstractOperationBehaviour {

	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		// Returns EMPTYRESULT, whereas the wake and abandon behaviours return COMPLETEDESULT.
		return ExecuteResult.EMPTYRESULT;
	}

	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam) throws OperationCheckFailureExcepiton {
		// 无需校验
	}

	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		return getExecuteResult(context, parameters);
	}

	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		ExecutionLocker locker = ExecutionLocker.getInstance();
		// Uses the same lock-based availability check as the abandon behaviour.
		return locker.isLocked(checkParam.getTask());
	}
}
