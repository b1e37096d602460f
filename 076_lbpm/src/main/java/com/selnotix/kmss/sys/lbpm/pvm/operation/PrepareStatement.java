/*
 * Dry-run counterpart of Signal: calls the behaviour's prepareStatement with the stored signal
 * name and parameters, wraps any exception with the task description, and runs "TransitionEndTask"
 * once the execution has ended. It fires no activation event and abandons no children.
 */
package com.selnotix.kmss.sys.lbpm.pvm.operation;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ExternalActivityBehaviour;
import com.selnotix.kmss.sys.lbpm.pvm.context.BehaviourParameters;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;

public class PrepareStatement implements AtomicOperation {
	
	private String signalName;
	private BehaviourParameters parameters;

	public PrepareStatement(String signalName, BehaviourParameters parameters) {
		this.signalName = signalName;
		this.parameters = parameters;
	}

	@Override
	public void propagate(ExecutionWraper execution) {
		ExternalActivityBehaviour behaviour = execution.getBehaviour();
		String error = new StringBuilder("执行").append(execution.getTaskDescription()).toString();
		try {
			behaviour.prepareStatement(execution, signalName, parameters);
		} catch(Exception ex) {
			throw new WorkflowRuntimeException(new StringBuilder(error).append("时出错").toString(), ex);
		}
		if (execution.isEnded()) {
			execution.performAtomicOperation("TransitionEndTask");
		} 
	}

	@Override
	public boolean allowRepeat() {
		return true;
	}

}
