/*
 * Declares the persistence calls the engine uses to create, find, list and delete executions and
 * to load process definitions, each steered by Parameters. ExecutionContextImpl calls
 * createProcessExecution when a process starts. When resuming a task, it calls
 * findProcessExecutionByInstance and then findExecution or findExecutions. It calls
 * getProcessDefinition to load a definition lazily.
 */
package com.selnotix.kmss.sys.lbpm.pvm.service;

import com.selnotix.kmss.sys.lbpm.pvm.builder.OpenProcessDefinition;
import com.selnotix.kmss.sys.lbpm.pvm.context.Parameters;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.StateExecution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.StateProcessExecution;

import java.util.List;

/**
 * engine的持久化接口，负责流程实例化引擎内数据的存取
 */
public interface EngineWire {
	/**
	 * 创建流程执行对象
	 */
	public StateProcessExecution createProcessExecution(OpenProcessDefinition processDefinition,Parameters parameters);

	/**
	 * 根据流程实例ID,取得流程运行模型对象
	 */
	public StateProcessExecution findProcessExecutionByInstance(
			String processInstanceId, Parameters parameters);

	/**
	 * 创建一个子execution
	 * @param definitionId 流程定义ID
	 * @param super_execution 上级execution
	 * @param parameters 引擎查询参数
	 */
	public StateExecution createExecution(String definitionId,
			Execution super_execution,Parameters parameters);

	/**
	 * 用id在引擎中找到相应的execution 对象
	 */
	public StateExecution getExecution(String id,Parameters parameters);

	/**
	 * 根据任务Id与活动类型在流程实例中查找execution
	 * @param tag 活动任务的类型
	 * @param parameters 引擎查询参数
	 */
	public StateExecution findExecution(String taskId,
			String tag,Execution processExecution, Parameters parameters);

	/**
	 * 查询指定流程实例中指定状态的 Execution
	 */
	public List<StateExecution> findExecutions(String state, Execution processExecution, Parameters parameters);

	/**
	 * 查询当前Execution的所有子Execution
	 * @param parameters 引擎查询参数
	 */
	public List<StateExecution> getChildExecutions(Execution execution,Parameters parameters);

	/**
	 * 删除指定的 Execution
	 * @param parameters 引擎查询参数
	 */
	public void deleteExecution(Execution execution,Parameters parameters);
	
	/**
	 * Loads a process definition by id. ExecutionContextImpl passes the process execution's
	 * definition id here when no definition was supplied.
	 */
	public OpenProcessDefinition getProcessDefinition(String fdId,Parameters parameters);

}
