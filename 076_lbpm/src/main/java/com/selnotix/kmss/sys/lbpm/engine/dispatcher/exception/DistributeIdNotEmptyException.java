/*
 * Exception for a process event that has no distribute id; the message carries the process id and
 * event id for tracing.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;

public class DistributeIdNotEmptyException extends
		WorkflowRuntimeException {

	private static final long serialVersionUID = -3553108121062003616L;

	public DistributeIdNotEmptyException(String processId, String eventId) {
		// The parts are joined in order, giving "find not the distribute id of process (id:P,
		// eventId:E)".
		super(new StringBuilder("find not the distribute id of process (id:")
				.append(processId).append(", eventId:").append(eventId).append(
						")").toString());
	}
}
