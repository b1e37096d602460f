/*
 * Execution whose persisted fields can be set: ids, task id, activity type and id, state, and
 * suspend-history state.
 */
package com.selnotix.kmss.sys.lbpm.pvm.execution;

public abstract interface StateExecution extends Execution {
	public abstract void setFdId(String id);

	public abstract void setFdTaskId(String fdTaskId);

	public abstract void setFdActivityType(String type);

	public abstract void setFdActivityId(String id);

	public abstract void setFdState(String state);

	public abstract void setFdSuspendHistoryState(String state);

	/**
	 * Narrows the return type so callers get a StateProcessExecution without casting; getFdParent
	 * is narrowed the same way.
	 */
	@Override
	public abstract StateProcessExecution getProcessExecution();

	@Override
	public abstract StateExecution getFdParent();
}
