/*
 * A unit of engine work applied to an execution through propagate. The string constants are
 * operation names handed to performAtomicOperation, as ExecuteTask does with TransitionEndTask and
 * ExecuteEventListener does with its own name.
 */
package com.selnotix.kmss.sys.lbpm.pvm.operation;

import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;

public abstract interface AtomicOperation {
	public static final String TRANSITION_START_TASK = "TransitionStartTask";
	public static final String EXECUTE_TASK = "ExecuteTask";
	public static final String TRANSITION_END_TASK = "TransitionEndTask";
	public static final String PROPAGATE_TO_PARENT = "MoveToParentTask";
	public static final String EXECUTE_EVENT_LISTENER = "ExecuteEventListener";

	public abstract void propagate(ExecutionWraper execution);

	public abstract boolean allowRepeat();
}
