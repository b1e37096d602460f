/*
 * Synchronous operation that asks the execution's event multicaster to subscribe listeners for it,
 * using the parameters given at construction. A business exception becomes an ErrorEvent fired on
 * the execution's task, so the caller receives no exception. Any other exception is wrapped in a
 * WorkflowRuntimeException that carries the execution description.
 */
package com.selnotix.kmss.sys.lbpm.pvm.operation;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessExeption;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.pvm.context.Parameters;
import com.selnotix.kmss.sys.lbpm.pvm.event.ErrorEvent;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;

public class ExecuteSubscribeListener implements SyncAtomicOperation {
	private Parameters parameters;

	public ExecuteSubscribeListener(Parameters parameters) {
		this.parameters = parameters;
	}

	@Override
	public void propagate(ExecutionWraper execution) {
		try {
			execution.getEventMulticaster().subscribe(execution, this.parameters);
		} catch (WorkflowBusinessExeption wbe) {
			execution.fire(new ErrorEvent(wbe), execution.getTask());
		} catch (Exception e) {
			throw new WorkflowRuntimeException("在" + execution.getDescription()
					+ "执行订阅事件时出错", e);
		}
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
