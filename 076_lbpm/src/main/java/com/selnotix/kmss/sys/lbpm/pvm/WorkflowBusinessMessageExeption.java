/*
 * Unchecked business error built on KmssRuntimeException, carrying one KmssMessage, a KmssMessages
 * set, or only a cause.
 */
package com.selnotix.kmss.sys.lbpm.pvm;

import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;

/**
 * 业务性异常
 */
public class WorkflowBusinessMessageExeption extends KmssRuntimeException {

	public WorkflowBusinessMessageExeption(KmssMessage msg, Throwable cause) {
		super(msg, cause);
	}

	public WorkflowBusinessMessageExeption(KmssMessage msg) {
		super(msg);
	}

	public WorkflowBusinessMessageExeption(KmssMessages msgs, Throwable cause) {
		super(msgs, cause);
	}

	public WorkflowBusinessMessageExeption(KmssMessages msgs) {
		super(msgs);
	}

	public WorkflowBusinessMessageExeption(Throwable cause) {
		super(cause);
	}

	/**
	 * String constructors wrap the text in a KmssMessage and delegate to the message-based
	 * constructors, so callers may pass plain text.
	 */
	public WorkflowBusinessMessageExeption(String msg) {
		this(new KmssMessage(msg));
	}

	public WorkflowBusinessMessageExeption(String msg, Throwable cause) {
		this(new KmssMessage(msg), cause);
	}

	
	
}
