/*
 * System wake operation that completes at once: execute returns COMPLETEDESULT without touching
 * the context. Any user passes checkUser. checkOperationInfo offers the operation only for a
 * suspended execution in a process whose status is "20", the status the abandon behaviour treats
 * as active.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.system;

import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractOperationBehaviour;

/**
 * 系统自动唤醒操作行为类
 */
public class LbpmSystemWakeOperationBehaviour extends AbstractOperationBehaviour {

	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		return ExecuteResult.COMPLETEDESULT;
	}

	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam) throws OperationCheckFailureExcepiton {
		// 无需校验
	}

	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		return getExecuteResult(context, parameters);
	}

	@Override
	public boolean checkUser(OperationCheckerParameters checkParam) {
		return true;
	}

	@Override
	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		// Both conditions are required: an active process that is not suspended, or a suspended
		// execution in another status, yields false.
		if ("20".equals(checkParam.getProcess().getFdStatus()) && checkParam.getExecution().isSuspended()) {
			return true;
		}
		return false;
		
	}
}
