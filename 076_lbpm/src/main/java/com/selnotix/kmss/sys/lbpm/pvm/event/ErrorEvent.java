/*
 * Fault event wrapping a workflow business exception; it is interrupting, allows taking
 * transitions, is not immediate, and exposes a setter for its propagation flag.
 */
package com.selnotix.kmss.sys.lbpm.pvm.event;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessExeption;

public class ErrorEvent extends EngineEvent implements FaultEvent {

	private WorkflowBusinessExeption exception;

	public ErrorEvent(WorkflowBusinessExeption exception) {
		super(true, true);
		immediate = false;
		this.exception = exception;
	}

	public WorkflowBusinessExeption getException() {
		return exception;
	}

	public void setPropagationEnabled(boolean propagationEnabled) {
		this.propagationEnabled = propagationEnabled;
	}

}
