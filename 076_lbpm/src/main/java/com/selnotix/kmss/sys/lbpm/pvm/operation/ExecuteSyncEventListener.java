/*
 * Synchronous wrapper that sets a captured event environment on the execution and then runs the
 * wrapped operation directly, so that operation sees that environment. It does not restore any
 * earlier environment afterwards.
 */
package com.selnotix.kmss.sys.lbpm.pvm.operation;

import com.selnotix.kmss.sys.lbpm.pvm.context.EventEnvironment;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;

public class ExecuteSyncEventListener implements SyncAtomicOperation {
	private EventEnvironment environment;

	private AtomicOperation operation;

	public ExecuteSyncEventListener(EventEnvironment environment,
			AtomicOperation operation) {
		this.environment = environment;
		this.operation = operation;
	}

	@Override
	public void propagate(ExecutionWraper execution) {
		execution.setEventEnvironment(this.environment);
		this.operation.propagate(execution);
	}

	@Override
	public boolean allowRepeat() {
		return true;
	}

	@Override
	public boolean isLocalScope() {
		return true;
	}
}
