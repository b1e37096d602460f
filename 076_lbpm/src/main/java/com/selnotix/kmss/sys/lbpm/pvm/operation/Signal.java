/*
 * Delivers a signal to an execution's behaviour. propagate fires an ActivateTaskEvent for the task
 * with SignalTask as the follow-up, which calls the behaviour's signal; on end, children are
 * abandoned and "TransitionEndTask" runs.
 */
package com.selnotix.kmss.sys.lbpm.pvm.operation;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessExeption;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ExternalActivityBehaviour;
import com.selnotix.kmss.sys.lbpm.pvm.context.BehaviourParameters;
import com.selnotix.kmss.sys.lbpm.pvm.event.ActivateTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.ErrorEvent;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;

/**
 * 发送信号的原子操作
 * 
 */
public class Signal implements AtomicOperation {

	private String signalName;
	private BehaviourParameters parameters;
	
	public Signal(String signalName, BehaviourParameters parameters) {
		this.signalName = signalName;
		this.parameters = parameters;
	}

	@Override
	public void propagate(ExecutionWraper execution) {
		execution.fire(new ActivateTaskEvent(), execution.getTask(), new SignalTask());
	}
	
	@Override
	public boolean allowRepeat() {
		return true;
	}
	
	/**
	 * Inner class so it reads the enclosing Signal's name and parameters.
	 */
	private class SignalTask implements AtomicOperation{

		@Override
		public void propagate(ExecutionWraper execution) {
			ExternalActivityBehaviour behaviour = execution.getBehaviour();
			String error = new StringBuilder("执行").append(execution.getTaskDescription()).toString();
			try {
				behaviour.signal(execution, signalName, parameters);
			} catch(WorkflowBusinessExeption ex) {
				// Business errors become an ErrorEvent and stop here, so the execution does not go
				// on to TransitionEndTask.
				execution.fire(new ErrorEvent(ex), execution.getTask());
				return;
			} catch(Exception ex) {
				throw new WorkflowRuntimeException(new StringBuilder(error).append("时出错").toString(), ex);
			}
			if (execution.isEnded()) {
				// Children are abandoned before leaving the task.
				execution.abandonChildren();
				execution.performAtomicOperation("TransitionEndTask");
			} 
		}

		@Override
		public boolean allowRepeat() {
			return true;
		}
		
	}
}
