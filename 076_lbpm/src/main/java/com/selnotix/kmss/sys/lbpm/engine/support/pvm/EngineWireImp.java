/*
 * Stores and looks up the engine's execution paths for one process instance, found by casting
 * every Parameters argument to ExecutionParameters. The instance's fdExecutions list is the
 * working set. Creation saves a new LbpmExecution through the AccessManager and appends it to that
 * list. Lookups scan the list, and deletion removes from it before deleting the stored row. The
 * root path is the one with a null parent, and other paths hang below it through fdParent.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.pvm;

import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExecution;
import com.selnotix.kmss.sys.lbpm.pvm.builder.OpenProcessDefinition;
import com.selnotix.kmss.sys.lbpm.pvm.context.Parameters;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.StateExecution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.StateProcessExecution;
import com.selnotix.kmss.sys.lbpm.pvm.service.EngineWire;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.Assert;

public class EngineWireImp implements EngineWire {
	
	private AccessManager accessManager;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	private ProcessServiceManager processServiceManager;

	public void setProcessServiceManager(ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}

	@Override
	public StateProcessExecution createProcessExecution(OpenProcessDefinition pd, Parameters parameters) {
		// The definition argument is not read; the new root path is bound only to the process
		// instance carried by the parameters.
		Assert.notNull(parameters, "执行路径参数不能为空");
		ExecutionParameters executionParameters = (ExecutionParameters) parameters;
		LbpmExecution lbpmExecution = new LbpmExecution();
		lbpmExecution.setFdProcessInstance(executionParameters.getProcessInstance());
		lbpmExecution.setFdParent(null);
		// Saving first, then appending, keeps the list to persisted paths and lets later lookups
		// with the same parameters find this one without a query.
		accessManager.save(lbpmExecution);
		getExecutions(executionParameters).add(lbpmExecution);
		return lbpmExecution;
	}

	@Override
	public StateProcessExecution findProcessExecutionByInstance(String processInstanceId, Parameters parameters) {
		Assert.notNull(processInstanceId, "流程实例Id不能为空");
		Assert.notNull(parameters, "执行路径参数不能为空");
		LbpmExecution lbpmExecution = null;
		ExecutionParameters executionParameters = (ExecutionParameters) parameters;
		// A second path with a null parent fails the Spring assertion with
		// IllegalArgumentException, and no root gives null; processInstanceId is only checked, the
		// search uses the parameters' instance.
		for (LbpmExecution item : getExecutions(executionParameters)) {
			if (item.getFdParent() == null) {
				Assert.isNull(lbpmExecution, new StringBuilder("流程实例Id='").append(executionParameters.getProcessInstance().getFdId())
						.append("' 发现2个流程主执行路径").toString());
				lbpmExecution = item;
			}
		}
		return lbpmExecution;
	}

	@Override
	public StateExecution createExecution(String fdName, Execution fdParent, Parameters parameters) {
		Assert.notNull(fdParent, "父执行路径不能为空");
		Assert.notNull(parameters, "执行路径参数不能为空");
		ExecutionParameters executionParameters = (ExecutionParameters) parameters;
		LbpmExecution parent = (LbpmExecution) fdParent;
		LbpmExecution lbpmExecution = new LbpmExecution();
		lbpmExecution.setFdName(fdName);
		lbpmExecution.setFdParent(parent);
		lbpmExecution.setFdProcessInstance(executionParameters.getProcessInstance());
		accessManager.save(lbpmExecution);
		getExecutions(executionParameters).add(lbpmExecution);
		return lbpmExecution;
	}

	@Override
	public StateExecution getExecution(String executionId, Parameters parameters) {
		Assert.notNull(executionId, "执行路径Id不能为空");
		Assert.notNull(parameters, "执行路径参数不能为空");
		ExecutionParameters executionParameters = (ExecutionParameters) parameters;
		for (LbpmExecution item : getExecutions(executionParameters)) {
			if (item.getFdId().equals(executionId)) {
				return item;
			}
		}
		// Reached only when no listed path has this id, so objects the instance already holds are
		// preferred over a fresh load.
		return accessManager.get(LbpmExecution.class, executionId, true);
	}

	@Override
	public StateExecution findExecution(String fdTaskId, String fdActivityType, Execution scope,
			Parameters parameters) {
		Assert.notNull(fdTaskId, "任务Id不能为空");
		Assert.notNull(fdActivityType, "活动类型不能为空");
		Assert.notNull(parameters, "执行路径参数不能为空");
		ExecutionParameters executionParameters = (ExecutionParameters) parameters;
		for (LbpmExecution item : getExecutions(executionParameters)) {
			// Returns the first path with matching task id and activity type that is in scope: any
			// path when scope is null, the scope itself, or one whose hierarchy id contains the
			// scope's id at an index above zero.
			if (fdTaskId.equals(item.getFdTaskId()) && fdActivityType.equals(item.getFdActivityType())) {
				if (scope == null) {
					return item;
				}
				if (item.getFdId().equals(scope.getFdId())) {
					return item;
				}
				if (item.getHierarchyId().indexOf(scope.getFdId()) > 0) {
					return item;
				}
			}
		}
		return null;
	}

	@Override
	public List<StateExecution> findExecutions(String fdState, Execution scope, Parameters parameters) {
		Assert.notNull(fdState, "执行路径状态不能为空");
		Assert.notNull(parameters, "执行路径参数不能为空");
		List<StateExecution> rtnList = new ArrayList<>();
		ExecutionParameters executionParameters = (ExecutionParameters) parameters;
		for (LbpmExecution item : getExecutions(executionParameters)) {
			// Same scope rule as findExecution but every match is collected; an empty list means
			// no path has this state.
			if (item.getFdState().equals(fdState)) {
				if (scope == null) {
					rtnList.add(item);
					continue;
				}
				if (item.getFdId().equals(scope.getFdId())) {
					rtnList.add(item);
					continue;
				}
				if (item.getHierarchyId().indexOf(scope.getFdId()) > 0) {
					rtnList.add(item);
				}
			}
		}
		return rtnList;
	}

	@Override
	public List<StateExecution> getChildExecutions(Execution fdParent, Parameters parameters) {
		Assert.notNull(fdParent, "父执行路径不能为空");
		Assert.notNull(parameters, "执行路径参数不能为空");
		List<StateExecution> rtnList = new ArrayList<>();
		ExecutionParameters executionParameters = (ExecutionParameters) parameters;
		for (LbpmExecution item : getExecutions(executionParameters)) {
			// Root paths are skipped; only direct children match, compared by id rather than by
			// reference.
			if (item.getFdParent() == null) {
				continue;
			}
			if (item.getFdParent().getFdId().equals(fdParent.getFdId())) {
				rtnList.add(item);
			}
		}
		return rtnList;
	}

	@Override
	public void deleteExecution(Execution execution, Parameters parameters) {
		Assert.notNull(execution, "执行路径不能为空");
		Assert.notNull(parameters, "执行路径参数不能为空");
		ExecutionParameters executionParameters = (ExecutionParameters) parameters;
		// The stored row is deleted only if the path was in the instance's list, so a path not
		// held there is left untouched.
		if (getExecutions(executionParameters).remove(execution)) {
			accessManager.delete((LbpmExecution) execution);
		}
	}

	private List<LbpmExecution> getExecutions(ExecutionParameters parameters) {
		return parameters.getProcessInstance().getFdExecutions();
	}

	@Override
	public OpenProcessDefinition getProcessDefinition(String processDefinitionId, Parameters parameters) {
		Assert.notNull(parameters, "执行路径参数不能为空");
		ExecutionParameters executionParameters = (ExecutionParameters) parameters;
		// processDefinitionId is not used; the definition is loaded for the process instance in
		// the parameters.
		return processServiceManager.getProcessInfoLoader().loadProcessDefinition(executionParameters.getProcessInstance());
	}
}
