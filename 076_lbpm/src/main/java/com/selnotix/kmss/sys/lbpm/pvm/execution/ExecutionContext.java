/*
 * Supplies what an execution wrapper is built from: the state execution, its process execution,
 * engine provider, parameters, persistence flag and process definition.
 */
package com.selnotix.kmss.sys.lbpm.pvm.execution;

import com.selnotix.kmss.sys.lbpm.pvm.builder.OpenProcessDefinition;
import com.selnotix.kmss.sys.lbpm.pvm.context.Parameters;
import com.selnotix.kmss.sys.lbpm.pvm.service.EngineProvider;

/**
 * 执行路径的上下文
 * 
 * 
 */
public interface ExecutionContext {

	StateExecution getExecution();

	StateProcessExecution getProcessExecution();

	EngineProvider getProvider();

	Parameters getParameters();

	boolean isPersistent();

	OpenProcessDefinition getDefinition();
}
