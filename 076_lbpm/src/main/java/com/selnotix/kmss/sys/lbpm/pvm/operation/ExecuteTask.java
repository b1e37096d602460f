/*
 * Runs the execution's activity behaviour once. A business exception becomes an ErrorEvent on the
 * task and ends the operation; other exceptions are wrapped with the task description. If the
 * behaviour ended the execution, its remaining children are abandoned before the TransitionEndTask
 * operation is performed. allowRepeat returns false.
 */
package com.selnotix.kmss.sys.lbpm.pvm.operation;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessExeption;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ActivityBehaviour;
import com.selnotix.kmss.sys.lbpm.pvm.event.ErrorEvent;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;

public class ExecuteTask implements AtomicOperation {
	@Override
	public void propagate(ExecutionWraper execution) {
		ActivityBehaviour behaviour = execution.getBehaviour();
		try {
			behaviour.execute(execution);
		} catch (WorkflowBusinessExeption wbe) {
			execution.fire(new ErrorEvent(wbe), execution.getTask());
			return;
		} catch (Exception e) {
			throw new WorkflowRuntimeException("执行"
					+ execution.getTaskDescription() + "时出错", e);
		}
		if (execution.isEnded()) {
			execution.abandonChildren();
			execution.performAtomicOperation("TransitionEndTask");
		}
	}

	@Override
	public boolean allowRepeat() {
		return false;
	}

	@Override
	public String toString() {
		return "ExecuteTask";
	}
}
