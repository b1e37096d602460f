/*
 * Task-level execution API driven by task behaviours. It covers running, signalling, abandoning,
 * suspending and resuming a task; leaving through the default transition, a named one or a given
 * one; ending the execution; firing events; and subscribing listeners with parameters meant for
 * child executions.
 */
package com.selnotix.kmss.sys.lbpm.pvm.execution;

import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Task;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Transition;
import com.selnotix.kmss.sys.lbpm.pvm.context.Parameters;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;

import java.util.Collection;

public abstract interface TaskExecution extends OpenExecution {
	public abstract Task getTask();

	public abstract Activity getRelatedActivity();

	public abstract void execute(Task task);

	public abstract void abandonChildren();

	public abstract void abandon(Task task);

	public abstract void waitForSignal();

	public abstract void takeDefaultTransition();

	public abstract void take(String transitionName);

	public abstract void take(Transition transition);

	public abstract void end();

	public abstract void end(boolean isCascade);

	public abstract void end(OpenExecution execution);

	public abstract void signal(Task task);

	public abstract Transition getTransition();

	public abstract void suspend();

	public abstract void suspend(Task task);

	public abstract void resume();

	public abstract void resume(Task task);

	/**
	 * The wildcard lets implementations return collections of their own TaskExecution subtype.
	 */
	public abstract Collection<? extends TaskExecution> getExecutions();

	public abstract void fire(EngineEvent event, Task task);

	public abstract void subscribe(Task task,
			Parameters childrenExecutionParameters);
}
