/*
 * Sync operation that creates a child execution carrying the receiving execution's name, gives it
 * the stored task and starts it with "TransitionStartTask"; it reports a non-local scope.
 */
package com.selnotix.kmss.sys.lbpm.pvm.operation;

import com.selnotix.kmss.sys.lbpm.pvm.builder.Task;
import com.selnotix.kmss.sys.lbpm.pvm.builder.TransitionWraper;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;

/**
 * 移动闭包至子节点的原子操作
 * 
 */
public class MoveToChildTask implements SyncAtomicOperation {

	private Task task;

	public MoveToChildTask(Task task) {
		this.task = task;
	}

	@Override
	public void propagate(ExecutionWraper execution) {
		ExecutionWraper propagatingExecution = execution.createExecution(execution.getFdName());
		propagatingExecution.setTask(task);
		// The source activity is read from the child after setTask, so this order must stay.
		propagatingExecution.setTransition(new TransitionWraper(propagatingExecution.getRelatedActivity(), null));
		propagatingExecution.performAtomicOperation("TransitionStartTask");
	}

	@Override
	public boolean isLocalScope() {
		return false;
	}

	@Override
	public boolean allowRepeat() {
		return true;
	}

}
