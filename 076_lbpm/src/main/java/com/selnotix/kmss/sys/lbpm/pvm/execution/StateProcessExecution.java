/*
 * Joins ProcessExecution and StateExecution, so one object is both the process execution and a
 * settable state record.
 */
package com.selnotix.kmss.sys.lbpm.pvm.execution;

public abstract interface StateProcessExecution extends ProcessExecution,
		StateExecution {
}
