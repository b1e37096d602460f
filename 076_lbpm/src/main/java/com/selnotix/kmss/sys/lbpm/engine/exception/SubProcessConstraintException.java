/*
 * Business message exception fixed to the bundle key sys-lbpm-engine:error.SubProcessConstraint;
 * it takes no arguments and no cause.
 */
package com.selnotix.kmss.sys.lbpm.engine.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessMessageExeption;

public class SubProcessConstraintException extends WorkflowBusinessMessageExeption {

	public SubProcessConstraintException() {
	    super("sys-lbpm-engine:error.SubProcessConstraint");
    }
	
	
}
