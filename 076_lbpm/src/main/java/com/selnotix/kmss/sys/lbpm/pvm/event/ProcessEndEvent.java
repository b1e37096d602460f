/*
 * Event carrying a task; it is non-interrupting, does not allow taking transitions, and is not
 * immediate.
 */
package com.selnotix.kmss.sys.lbpm.pvm.event;

import com.selnotix.kmss.sys.lbpm.pvm.builder.Task;

public class ProcessEndEvent extends EngineEvent {
	
	private Task task;

	public ProcessEndEvent(Task task) {
		super(false, false);
		immediate = false;
		this.task = task;
	}
	
	public Task getTask() {
		return task;
	}

}
