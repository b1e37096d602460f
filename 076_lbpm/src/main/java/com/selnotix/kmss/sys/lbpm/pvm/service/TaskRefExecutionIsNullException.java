/*
 * Business exception raised when no execution matches the task being run. It carries a fixed
 * message key.
 */
package com.selnotix.kmss.sys.lbpm.pvm.service;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessMessageExeption;

/**
 * 任务引用execution为空异常
 */
@SuppressWarnings("serial")
public class TaskRefExecutionIsNullException extends
		WorkflowBusinessMessageExeption {
	public TaskRefExecutionIsNullException() {
		super("sys-lbpm-engine:error.TaskRefExecutionIsNull");
	}
}
