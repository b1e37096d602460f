/*
 * Workflow runtime exception that wraps an audit-note failure, built either from the causing
 * exception alone or from a message together with that cause.
 */
package com.selnotix.kmss.sys.lbpmservice.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;

public class AuditNoteRuntimeException extends WorkflowRuntimeException {

	private static final long serialVersionUID = 7555658563436788589L;

	public AuditNoteRuntimeException(Exception rootException) {
        super(rootException);
    }

    public AuditNoteRuntimeException(String message, Exception rootException) {
        super(message, rootException);
    }
}
