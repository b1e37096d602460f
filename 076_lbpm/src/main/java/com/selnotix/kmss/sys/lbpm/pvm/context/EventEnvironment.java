/*
 * Bundles what is known about one fired engine event: the wrapper that carries the event and the
 * element it is bound to, the task that raised it, and an atomic operation stored alongside them.
 * An instance is built either by the three-argument constructor or empty and then filled through
 * the setters, and getEvent reads the event through the wrapper.
 */
package com.selnotix.kmss.sys.lbpm.pvm.context;

import com.selnotix.kmss.sys.lbpm.pvm.builder.Task;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEventWraper;
import com.selnotix.kmss.sys.lbpm.pvm.operation.AtomicOperation;

public class EventEnvironment {

	private Task eventSource;

	private EngineEventWraper eventWraper = null;
	
	private AtomicOperation eventCompletedOperation;

	public EventEnvironment() {
	}

	public EventEnvironment(EngineEventWraper eventWraper, Task eventSource, AtomicOperation eventCompletedOperation) {
		this.eventSource = eventSource;
		this.eventWraper = eventWraper;
		this.eventCompletedOperation = eventCompletedOperation;
	}

	public void setEventWraper(EngineEventWraper eventWraper) {
		this.eventWraper = eventWraper;
	}

	public EngineEventWraper getEventWraper() {
		return eventWraper;
	}

	public void setEventSource(Task eventSource) {
		this.eventSource = eventSource;
	}

	public Task getEventSource() {
		return eventSource;
	}

	public void setEventCompletedOperation(
			AtomicOperation eventCompletedOperation) {
		this.eventCompletedOperation = eventCompletedOperation;
	}

	public AtomicOperation getEventCompletedOperation() {
		return eventCompletedOperation;
	}
	
	public EngineEvent getEvent() {
		// Returns null while no wrapper has been set, as after the no-argument constructor,
		// instead of failing on the missing wrapper.
		return this.eventWraper == null ? null : this.eventWraper.getEvent();
	}

}
