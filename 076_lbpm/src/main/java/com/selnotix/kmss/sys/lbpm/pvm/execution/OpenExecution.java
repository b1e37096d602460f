/*
 * Execution view that also exposes the process definition, parameters, lookup of a child execution
 * by id, and a search that returns only active executions by task.
 */
package com.selnotix.kmss.sys.lbpm.pvm.execution;

import com.selnotix.kmss.sys.lbpm.pvm.builder.OpenProcessDefinition;
import com.selnotix.kmss.sys.lbpm.pvm.context.Parameters;

public interface OpenExecution extends Execution {

	OpenProcessDefinition getProcessDefinition();

	Parameters getParameters();

	@Override
	OpenProcessInstance getProcessExecution();

	@Override
	OpenExecution getFdParent();

	OpenExecution getExecution(String id);

	OpenExecution findActiveExecutionIn(String taskId, String activityType);

}
