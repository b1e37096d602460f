/*
 * Sends a running process straight to its end: execute first records "00" as the expected
 * main-model status on the context's execute parameters, then getExecuteResult finds the process
 * definition's finished node and tells the context to take that node id, reporting
 * ExecuteResult.COMPLETEDESULT. checkData accepts any input.
 */
package com.selnotix.kmss.km.imissive.operation;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractOperationBehaviour;

public class ImissiveSystemAbandonOperationBehaviour
		extends AbstractOperationBehaviour {
	
	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		ProcessDefinition processDef = context.getProcessDefinition();
		NodeDefinition nodeDef = processDef.getFinished();
		context.takeNodeId(nodeDef.getId());
		//直接流转至结束节点
		return ExecuteResult.COMPLETEDESULT;
	}

	@Override
	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam) throws OperationCheckFailureExcepiton {
		
	}

	@Override
	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		// The status is set before the jump, so it is already on the execute parameters when the
		// context takes the finished node.
		context.getExecuteParameters().setExpectMainModelStatus("00");
		return getExecuteResult(context,parameters);
	}

}
