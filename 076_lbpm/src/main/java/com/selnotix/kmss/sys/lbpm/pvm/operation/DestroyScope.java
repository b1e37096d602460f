/*
 * Removes the execution by calling removeExecution on it with itself as the argument; it may be
 * repeated.
 */
package com.selnotix.kmss.sys.lbpm.pvm.operation;

import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;

public class DestroyScope implements AtomicOperation {
	@Override
	public void propagate(ExecutionWraper execution) {
		execution.removeExecution(execution);
	}

	@Override
	public boolean allowRepeat() {
		return true;
	}
}
