/*
 * Base for operation behaviours: it decides who may run an operation, based on its handler type,
 * and whether the operation is offered at all. Subclasses supply getExecuteResult. The process
 * service manager and operation type must be set before checkUser or getOperationInfo is called,
 * since both dereference them.
 */
package com.selnotix.kmss.sys.lbpm.engine.operation;

import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationInfo;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInfoLoader;

public abstract class AbstractOperationBehaviour implements IOperationBehaviour{
	
	/**
	 * Injected through the setter below; null until set.
	 */
	protected ProcessServiceManager processServiceManager;
	
	protected OperationType operationType;
	
	@Override
	public ExecuteResult prepareExecute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		return getExecuteResult(context, parameters);
	}

	protected abstract ExecuteResult getExecuteResult(TaskExecutionContext context, OperationParameters parameters);
	@Override
	public boolean checkUser(OperationCheckerParameters checkParam) {
		ProcessInfoLoader processInfoLoader = processServiceManager.getProcessInfoLoader();
		String handlerType = operationType.getHandlerType();
		// Each handler type maps to one loader check; "system" always passes and any unrecognised
		// type falls through to false.
		if("handler".equals(handlerType)){
			TaskInstance task = checkParam.getTask();
			// A task that is not an LbpmWorkitem falls through to the final false.
			if(task instanceof LbpmWorkitem) {
				return processInfoLoader.isHandler((LbpmWorkitem)task);
			}
		}else if("drafter".equals(handlerType)){
			return processInfoLoader.isDrafter(checkParam.getProcess());
		}else if("admin".equals(handlerType)){
			return processInfoLoader.isAdmin(checkParam.getProcess());
		}else if("historyhandler".equals(handlerType)){
			return processInfoLoader.isHistoryHandler(checkParam.getProcess());
		}else if("branchadmin".equals(handlerType)){
			return processInfoLoader.isBranchAdmin(checkParam.getProcess());
		}else if("system".equals(handlerType)){
			return true;
		}
		return false;
	}

	@Override
	public void setOperationType(OperationType operationType) {
		this.operationType = operationType;
	}

	@Override
	public OperationInfo getOperationInfo(OperationCheckerParameters checkParam) {
		// Null signals that the operation is not offered in this state.
		return checkOperationInfo(checkParam) ? new OperationInfo(operationType) : null;
	}

	protected boolean checkOperationInfo(OperationCheckerParameters checkParam){
		// Rejects a suspended execution, or a task whose status is not exactly the string "20";
		// the task must be non-null whenever the execution is not suspended.
		if(checkParam.getExecution().isSuspended() || !"20".equals(checkParam.getTask().getFdStatus())){
			return false;
		}
		return true;
	}

	public void setProcessServiceManager(ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}
	
}
