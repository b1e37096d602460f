/*
 * Event listener that resumes scheduled Quartz jobs through the service manager's quartz service.
 * It resumes the event source when the process execution is suspended, and the process instance
 * otherwise. SuspendOperationListener makes the opposite choice.
 */
package com.selnotix.kmss.sys.lbpmservice.operation;

import com.selnotix.kmss.sys.lbpm.engine.builder.Instance;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.pvm.event.EventExecution;

/**
 * 恢复流程，如果流程实例是挂起状态，则事件源为任务实例，恢复流程实例的定时处理<br>
 * 如果流程不是挂起状态，自写恢复实例的定时处理<br>
 * 
 * 
 */
public class ResumeOperationListener implements IEventListener {

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		execution.getServiceManager().getLbpmQuartzService().resumeJob(getInstance(execution));
	}

	private Instance getInstance(EventExecutionContext execution) {
		EventExecution eventExecution = execution.getExecution();
		// Suspended state is read from the process-level execution, not from the event's own
		// execution.
		if (eventExecution.getProcessExecution().isSuspended()) {
			return execution.getEventSource();
		} else {
			return execution.getProcessInstance();
		}
	}
}
