/*
 * Read-only view of a task execution: its id, state, task, related activity and parent holder, so
 * a chain of parents can be walked.
 */
package com.selnotix.kmss.sys.lbpm.pvm.execution;

import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Task;

public abstract interface TaskExecutionHolder {
	public abstract String getExecutionId();

	public abstract String getFdState();

	public abstract Task getTask();

	public abstract Activity getRelatedActivity();

	public abstract TaskExecutionHolder getFdParent();
}
