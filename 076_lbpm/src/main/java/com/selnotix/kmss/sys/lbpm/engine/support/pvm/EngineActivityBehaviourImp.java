/*
 * Adapts the process engine's activity callbacks to task behaviours registered by activity type
 * and model name, building a fresh TaskExecutionContext from the two injected managers on every
 * call. In prepareStatement and signal, a null signal name is a sub-task notice, routed by whether
 * the transition leaves the related activity, while a named signal is a user operation. For
 * operations, prepareStatement refuses system-handled types, records the key activityType#taskId
 * and locks it, and signal unlocks that key for non-system operations; both store the handler type
 * in the temporary parameters before delegating.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.pvm;

import com.selnotix.kmss.sys.lbpm.engine.exception.OperationAccessDeniedException;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ExternalActivityBehaviour;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Transition;
import com.selnotix.kmss.sys.lbpm.pvm.context.BehaviourParameters;
import com.selnotix.kmss.sys.lbpm.pvm.execution.TaskExecution;

import java.util.Map;

/**
 * 引擎任务行为实现类
 */
public class EngineActivityBehaviourImp implements ExternalActivityBehaviour {

	/**
	 * Both managers are passed unchanged into every TaskExecutionContext built below, so each
	 * delegated task behaviour gets the same persistence and service access.
	 */
	private final AccessManager accessManager;
	
	private final ProcessServiceManager serviceManager;
		
	public EngineActivityBehaviourImp(AccessManager accessManager,
			ProcessServiceManager serviceManager) {
		this.accessManager = accessManager;
		this.serviceManager = serviceManager;
	}

	@Override
	public void abandon(TaskExecution execution) throws Exception{
		ITaskBehaviour behaviour = getTaskBehaviour(execution);
		TaskExecutionContext context = new TaskExecutionContext(execution, accessManager, serviceManager);
		behaviour.abandon(context);
	}

	@Override
	public void signal(TaskExecution execution,
			String signalName, BehaviourParameters parameters)throws Exception {
		ITaskBehaviour behaviour = getTaskBehaviour(execution);
		TaskExecutionContext context = new TaskExecutionContext(execution, accessManager, serviceManager);
		Map<String, Object> tempParameters = context.getExecuteParameters().getTempParameters();

		// A null signal name means no user operation is involved; only the direction of the
		// transition decides which sub-task hook runs.
		if (signalName == null) {
			if(isJumpOut(execution)){ //信号为空&&是跳转到外部活动
				behaviour.signalBeforeSubTaskAbandonMe(context);
			}else{
				behaviour.signalForSubTaskFinished(context);
			}
		} else {
			OperationType operationType = getOperationType(signalName, context);
			// The key is built exactly as in prepareStatement, e.g. activity type "review" and
			// task id "T1" give "review#T1", so this releases the lock taken there;
			// prepareStatement throws for system-handled operations before locking, so they hold
			// no lock to release.
			if (!"system".equals(operationType.getHandlerType())) {
				String key = new StringBuilder(String.valueOf(parameters.getFdActivityType())).append("#").append(parameters.getFdTaskId()).toString();
				unLock(execution, key);
			}
			//将当前操作处理人类型放入临时参数里
			tempParameters.put("CURRENT_OPERATION_HANDLER_TYPE", operationType.getHandlerType());
			behaviour.signalForOperate(context, signalName, (OperationParameters)parameters);
		}
	}

	@Override
	public void execute(TaskExecution execution)throws Exception {
		ITaskBehaviour behaviour = getTaskBehaviour(execution);
		TaskExecutionContext context = new TaskExecutionContext(execution, accessManager, serviceManager);
		behaviour.execute(context);
	}

	@Override
	public void prepareStatement(TaskExecution execution,
			String signalName, BehaviourParameters parameters) throws Exception {
		ITaskBehaviour behaviour = getTaskBehaviour(execution);
		TaskExecutionContext context = new TaskExecutionContext(execution, accessManager, serviceManager);
		Map<String, Object> tempParameters = context.getExecuteParameters().getTempParameters();
		if (signalName == null) {
			// Reads the key that an operation prepare stored in the temporary parameters; if none
			// was stored, null is passed to the locker.
			tryLock(execution, (String) tempParameters.get("EXCUTION_LOCK_TASK_KEY"));
			if(isJumpOut(execution)){ //信号为空&&是跳转到外部活动
				behaviour.prepareBeforeSubTaskAbandonMe(context);
			}else{
				behaviour.prepareForSubTaskFinished(context);
			}
		} else {
			OperationType operationType = getOperationType(signalName, context);
			if ("system".equals(operationType.getHandlerType())) {
				throw new OperationAccessDeniedException(operationType.getType());
			}

			String key = new StringBuilder(String.valueOf(parameters.getFdActivityType())).append("#").append(parameters.getFdTaskId()).toString();
			// Stored before locking so that a later null-signal prepare reading the same temporary
			// parameters locks the same key.
			tempParameters.put("EXCUTION_LOCK_TASK_KEY", key);
			tryLock(execution, key);
			
			//将当前操作处理人类型放入临时参数里
			tempParameters.put("CURRENT_OPERATION_HANDLER_TYPE", operationType.getHandlerType());
			behaviour.prepareForOperate(context, signalName, (OperationParameters)parameters);
		}
	}

	/**
	 * Resolved on each call from the task type registered for the activity type and the
	 * execution's model name; the cast requires the execution to carry ExecutionParameters.
	 */
	private ITaskBehaviour getTaskBehaviour(TaskExecution execution){
		String modelName = ((ExecutionParameters)execution.getParameters()).getModelName();
		String taskType = execution.getFdActivityType();
		return TaskTypeManager.getInstance().getType(taskType, modelName).getTaskBehaviour();
	}
	
	private OperationType getOperationType(String signalName, TaskExecutionContext context){
		return OperationTypeManager.getInstance().getType(signalName, context.getExecuteParameters().getModelName());
	}
	
	private void tryLock(TaskExecution execution, String lockKey){
		ExecutionLocker.getInstance().tryLock(execution, lockKey, accessManager);
	}
	
	private void unLock(TaskExecution excution, String lockKey){
		ExecutionLocker.getInstance().unLock(excution, lockKey, accessManager);
	}

	/**
	 * 是否跳转到当前活动之外
	 */
	private boolean isJumpOut(TaskExecution execution) {
		// Returns true only when the transition has a destination with an id that the related
		// activity cannot find; a missing transition, destination or id counts as staying inside.
		Transition transaction = execution.getTransition();
		if(transaction == null) {
			return false;
		}
		
		Activity activity = transaction.getDestination();
		if(activity == null) {
			return false;
		}
		
		if(activity.getId() == null) {
			return false;
		}
		
		if (execution.getRelatedActivity().findActivity(activity.getId())==null) {
			return true;
		} else {
			return false;
		}
	}


}
