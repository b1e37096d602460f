/*
 * Behaves as a no-op completing operation: execute returns whatever getExecuteResult gives, and
 * getExecuteResult always answers ExecuteResult.COMPLETEDESULT, ignoring the task context and the
 * parameters.
 */
package com.selnotix.kmss.km.imissive.operation;

import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractOperationBehaviour;

public class ImissiveActiveSignOperationBehaviour
		extends AbstractOperationBehaviour {
	
	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		return ExecuteResult.COMPLETEDESULT;
	}

	/**
	 * Left empty, so the pre-execution check accepts every input and never throws
	 * OperationCheckFailureExcepiton.
	 */
	@Override
	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam) throws OperationCheckFailureExcepiton {
		
	}

	@Override
	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		// No side effects happen before delegation; the task context is passed on untouched.
		return getExecuteResult(context,parameters);
	}

}
