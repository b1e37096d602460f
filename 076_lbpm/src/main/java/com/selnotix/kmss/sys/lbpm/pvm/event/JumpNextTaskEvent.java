/*
 * Event for jumping to a destination activity; it keeps the execution that started the jump and a
 * holder for the next task execution, set later. findExecution first checks the starting
 * execution, then, unless the destination is a join node, searches depth-first from the process
 * execution down through the child executions.
 */
package com.selnotix.kmss.sys.lbpm.pvm.event;

import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;
import com.selnotix.kmss.sys.lbpm.pvm.execution.TaskExecutionHolder;

import java.util.Collection;
import java.util.Iterator;

public class JumpNextTaskEvent extends EngineEvent {

	private ExecutionWraper execution;

	private Activity destination;

	private TaskExecutionHolder nextExecutionHolder = null;

	public JumpNextTaskEvent(Activity destination, ExecutionWraper execution) {
		super(false, false);
		immediate = false;
		this.destination = destination;
		this.execution = execution;
	}

	public Activity getDestination() {
		return destination;
	}

	public Execution findExecution(Activity check) {
		if (execution.getRelatedActivity().equals(check)) {
			return execution;
		}
		if ("joinNode".equals(destination.getType())) {
			// For a join-node destination only the starting execution can match, so anything else
			// gives null.
			return null;
		}
		return findExecution(execution.getProcessExecution(), check);
	}

	private ExecutionWraper findExecution(ExecutionWraper execution,
			Activity check) {
		if (execution.getRelatedActivity().equals(check)) {
			return execution;
		}

		Collection<ExecutionWraper> executions = execution.getExecutions();
		// Children are searched in collection order and the first match wins, so when several
		// executions share the activity the earliest one found is returned.
		for (Iterator iterator = executions.iterator(); iterator.hasNext();) {
			ExecutionWraper executionToUse = (ExecutionWraper) iterator.next();
			ExecutionWraper find = findExecution(executionToUse, check);
			if (find != null) {
				return find;
			}
		}
		return null;

	}
	
	public TaskExecutionHolder getNextExecutionHolder() {
		return nextExecutionHolder;
	}
	
	public void setNextExecutionHolder(TaskExecutionHolder nextExecutionHolder) {
		this.nextExecutionHolder = nextExecutionHolder;
	}

}
