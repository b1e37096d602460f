/*
 * Runtime workflow exception carrying only a caller-supplied message, with no cause, key lookup or
 * extra state.
 */
package com.selnotix.kmss.sys.lbpmservice.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;

public class IllegalOperationDataTypeException extends WorkflowRuntimeException {

    private static final long serialVersionUID = -5213284660531524105L;

    public IllegalOperationDataTypeException(String message) {
        super(message);
    }

}
