/*
 * Event listener that suspends scheduled Quartz jobs through the service manager's quartz service.
 * It suspends the process instance when the process execution is suspended, and the event source
 * otherwise. ResumeOperationListener makes the opposite choice.
 */
package com.selnotix.kmss.sys.lbpmservice.operation;

import com.selnotix.kmss.sys.lbpm.engine.builder.Instance;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.pvm.event.EventExecution;

/**
 * 挂起流程，如果流程实例是挂起状态，则事件源为任务实例，暂停流程实例的定时处理<br>
 * 如果流程不是挂起状态，自写暂停实例的定时处理<br>
 * 
 * 
 */
public class SuspendOperationListener implements IEventListener {

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		execution.getServiceManager().getLbpmQuartzService().suspendJob(getInstance(execution));
	}

	private Instance getInstance(EventExecutionContext execution) {
		EventExecution eventExecution = execution.getExecution();
		// Suspended state is read from the process-level execution, not from the event's own
		// execution.
		if (eventExecution.getProcessExecution().isSuspended()) {
			return execution.getProcessInstance();
		} else {
			return execution.getEventSource();
		}
	}
}
