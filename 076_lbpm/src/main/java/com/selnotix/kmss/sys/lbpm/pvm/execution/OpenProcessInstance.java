/*
 * Process-level execution contract that joins OpenExecution and ProcessExecution and adds suspend
 * and resume, either for the whole instance or for a given task.
 */
package com.selnotix.kmss.sys.lbpm.pvm.execution;

import com.selnotix.kmss.sys.lbpm.pvm.builder.Task;

public abstract interface OpenProcessInstance extends OpenExecution,
		ProcessExecution {

	public abstract void suspend();

	public abstract void suspend(Task task);

	public abstract void resume();

	public abstract void resume(Task task);
}
