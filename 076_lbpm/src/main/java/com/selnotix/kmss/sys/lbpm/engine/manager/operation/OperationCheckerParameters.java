/*
 * Gathers what operation checks read: the task, process, process parameters, node definition,
 * execution and root process execution. The data comes either from a live TaskExecutionContext or
 * from a task plus its node info. In the second case, the execution whose task id and activity
 * type match the task is found, and its topmost ancestor becomes the process execution. With no
 * match, both stay null. Fields are set only during construction.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExecution;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ProcessExecution;

import java.util.List;

public class OperationCheckerParameters {
	private TaskInstance task;
	private LbpmProcess process;
	private ProcessParameters processParameters;
	private NodeDefinition nodeDefinition; 
	private Execution execution;
	private ProcessExecution processExecution;

	public OperationCheckerParameters(TaskExecutionContext context) {
		this.task = context.getTask();
		this.process = context.getProcessInstance();
		this.processParameters = context.getProcessParameters();
		this.nodeDefinition = context.getNodeDefinition();
		this.execution = context.getExecution();
		// Here the process execution comes directly from the context's execution rather than from
		// a parent walk.
		this.processExecution = context.getExecution().getProcessExecution();
	}

	public OperationCheckerParameters(TaskInstance task,
			NodeInstanceInfo nodeInfo) {
		// The task must be assigned before initProcessInfo, because initExecution compares each
		// execution against it.
		this.task = task;
		this.nodeDefinition = nodeInfo.getNodeDefinitionInfo().getDefinition();
		initProcessInfo(nodeInfo.getProcessInstanceInfo());
	}
	
	private void initProcessInfo(ProcessInstanceInfo processInfo) {
		// The cast is needed because getFdExecutions, used to find the task's execution, is read
		// from LbpmProcess.
		this.process = (LbpmProcess) processInfo.getProcessInstance();
		this.processParameters = processInfo.getProcessParameters();
		initExecutionInfo(process);
	}

	private void initExecutionInfo(LbpmProcess process) {
		LbpmExecution executionToUse = initExecution(process);
		if (executionToUse != null) {
			this.execution = executionToUse;
			this.processExecution = getProcessExecution(executionToUse);
		} else {
			this.execution = null;
			this.processExecution = null;
		}

	}

	private LbpmExecution initExecution(LbpmProcess process) {
		List<LbpmExecution> executions = process
				.getFdExecutions();
		// Returns the first execution whose task id and activity type both equal the task's; later
		// matches are ignored.
		for (LbpmExecution execution : executions) {
			String taskId = execution.getFdTaskId();
			String type = execution.getFdActivityType();
			if (task.getFdId().equals(taskId)
					&& task.getFdActivityType().equals(type)) {
				return execution;
			}
		}
		return null;

	}

	/**
	 * Recurses up getFdParent until an execution has no parent. For example, for child to parent
	 * to root, it returns root; an execution without a parent is its own process execution.
	 */
	private ProcessExecution getProcessExecution(LbpmExecution execution) {
		LbpmExecution parent = execution.getFdParent();
		if (parent == null) {
			return execution;
		} else {
			return getProcessExecution(parent);
		}
	}

	public TaskInstance getTask() {
		return task;
	}

	public LbpmProcess getProcess() {
		return process;
	}

	public NodeDefinition getNodeDefinition() {
		return nodeDefinition;
	}

	public ProcessParameters getProcessParameters() {
		return processParameters;
	}

	public Execution getExecution() {
		return execution;
	}

	public ProcessExecution getProcessExecution() {
		return processExecution;
	}

}
