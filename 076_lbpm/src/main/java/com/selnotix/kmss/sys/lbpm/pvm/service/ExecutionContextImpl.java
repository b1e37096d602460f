/*
 * Holds the state for one engine run: current execution, root process execution, provider,
 * definition and query parameters. The start constructor creates a new process execution through
 * the provider's wire and uses it as the current execution too. The resume constructor looks up an
 * existing instance and resolves the current execution from a task id or from waiting executions.
 * getExecutionWraper wraps this context so operations run against it.
 */
package com.selnotix.kmss.sys.lbpm.pvm.service;

import com.selnotix.kmss.sys.lbpm.pvm.builder.OpenProcessDefinition;
import com.selnotix.kmss.sys.lbpm.pvm.context.BehaviourParameters;
import com.selnotix.kmss.sys.lbpm.pvm.context.Parameters;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionContext;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;
import com.selnotix.kmss.sys.lbpm.pvm.execution.StateExecution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.StateProcessExecution;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

/**
 * Context impl - 执行上下文。
 * 包括获取流程模型、流程运行模型、提供者等信息
 */
public class ExecutionContextImpl implements ExecutionContext {

	private StateExecution execution;

	private StateProcessExecution processExecution;

	private EngineProvider provider;

	private OpenProcessDefinition definition;

	private Parameters parameters;

	/**
	 * 标识当前execution是否持久化
	 */
	private boolean persistent = true;

	/**
	 * 启动流程时调用，创建流程执行对象
	 */
	public ExecutionContextImpl(OpenProcessDefinition sourceDefinition,
			Parameters parameters, EngineProvider provider) {
		this.provider = provider;
		this.parameters = parameters;
		this.definition = sourceDefinition;
		this.processExecution = provider.getEngineWire()
				.createProcessExecution(sourceDefinition,parameters);
		// At start, the process execution and the current execution are the same object.
		this.execution = this.processExecution;
	}

	/**
	 * 执行任务调用
	 */
	public ExecutionContextImpl(BehaviourParameters behaviour,
			OpenProcessDefinition definition,Parameters parameters, EngineProvider provider,boolean persistent) {
		this.provider = provider;
		this.parameters = parameters;
		this.definition = definition;
		this.persistent = persistent;
		initExecution(provider.getEngineWire(), parameters ,behaviour);
	}

	private void initExecution(EngineWire wire,Parameters parameters,
			BehaviourParameters behaviourParameters) {
		this.processExecution = wire
				.findProcessExecutionByInstance(behaviourParameters
						.getFdProcessInstanceId(), parameters);
		String taskId = behaviourParameters.getFdTaskId();
		// With no task id, the first execution the wire returns for state "waiting" is used. A
		// null or empty list throws TaskRefExecutionIsNullException.
		if (StringUtil.isNull(taskId)) {
			// 没有任务ID时取第一个等待中的execution
			List<StateExecution> executions = wire
					.findExecutions("waiting",
							null,parameters);
			if (executions == null || executions.isEmpty()) {
				throw new TaskRefExecutionIsNullException();
			} else {
				execution = executions.get(0);
			}
		} else {
			// With a task id, the execution is found by task id and activity type within the
			// process execution. A null result throws the same exception.
			execution = wire.findExecution(taskId, behaviourParameters
					.getFdActivityType(), processExecution, parameters);
			if (execution == null) {
				throw new TaskRefExecutionIsNullException();
			}
		}
	}

	/**
	 * 当前运行实例
	 */
	@Override
    public StateExecution getExecution() {
		return execution;
	}

	/**
	 * 根级父容器
	 */
	@Override
    public StateProcessExecution getProcessExecution() {
		return this.processExecution;
	}

	@Override
    public EngineProvider getProvider() {
		return provider;
	}

	@Override
	public Parameters getParameters() {
		return parameters;
	}

	@Override
	public boolean isPersistent() {
		return persistent;
	}

	@Override
    public OpenProcessDefinition getDefinition() {
		// Loaded once and cached. When no definition was passed in, the definition id on the
		// process execution is resolved through the wire.
		if (definition == null) {
			EngineWire wire = this.provider.getEngineWire();
			String id = this.processExecution.getFdProcessDefinitionId();
			definition = wire.getProcessDefinition(id, this.parameters);
			}
		return definition;
	}

	public ExecutionWraper getExecutionWraper() {
		return new ExecutionWraper(this);
	}
}
