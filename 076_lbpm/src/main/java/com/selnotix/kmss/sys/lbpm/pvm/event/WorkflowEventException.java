package com.selnotix.kmss.sys.lbpm.pvm.event;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;

public class WorkflowEventException extends WorkflowRuntimeException {

	private EngineEvent event;

	public WorkflowEventException(String message, EngineEvent event) {
		// Appends the event class, so "x" becomes
		// "x[com.selnotix.kmss.sys.lbpm.pvm.event.ErrorEvent]". A null event throws
		// NullPointerException.
		super(message + "[" + event.getClass().getName() + "]");
		this.event = event;
	}

	public EngineEvent getEvent() {
		return event;
	}

}
