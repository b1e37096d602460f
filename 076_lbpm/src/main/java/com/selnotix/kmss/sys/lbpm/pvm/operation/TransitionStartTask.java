/*
 * Activates a task at the source activity of the execution's current transition. It marks the
 * execution "active", assigns the activity and fires EnterTaskEvent with ActivateTask as the
 * follow-up step. That step then fires ActivateTaskEvent on the same task.
 */
package com.selnotix.kmss.sys.lbpm.pvm.operation;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Transition;
import com.selnotix.kmss.sys.lbpm.pvm.event.ActivateTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.EnterTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;

/**
 * 初始化一个任务
 */
public class TransitionStartTask implements AtomicOperation {
	/**
	 * Second step, run after the enter event. Unlike the outer operation, it allows repeats.
	 */
	private class ActivateTask implements AtomicOperation{

		@Override
        public void propagate(ExecutionWraper execution) {
			execution.fire(new ActivateTaskEvent(), execution.getTask(),
					"ExecuteTask");
		}

		@Override
		public boolean allowRepeat() {
			return true;
		}
		
	}
	@Override
    public void propagate(ExecutionWraper execution) {
		Transition transition = execution.getTransition();
		// The transition's source, not its destination, is the activity being activated.
		Activity activity = transition.getSource();
		if (activity == null) {
			throw new WorkflowRuntimeException("准备启动活动时发现没有当前活动");
		}
		execution.setFdState("active");
		execution.setActivity(activity);
		execution.fire(new EnterTaskEvent(), execution.getTask(),
				new ActivateTask());
	}

	@Override
	public boolean allowRepeat() {
		return false;
	}

	@Override
    public String toString() {
		return "TransitionStartTask";
	}

}
