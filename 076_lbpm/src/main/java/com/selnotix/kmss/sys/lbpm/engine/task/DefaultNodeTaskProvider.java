/*
 * Supplies node tasks. createTask builds a new running LbpmNode from the definition and attaches
 * it to the parameters' process instance. getTask loads an existing LbpmNode by id through the
 * injected AccessManager and ignores the activity type, so setAccessManager must be called before
 * any lookup.
 */
package com.selnotix.kmss.sys.lbpm.engine.task;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskProvider;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;

/**
 * 默认的节点任务提供者
 */
public class DefaultNodeTaskProvider implements ITaskProvider {

	private AccessManager accessManager;

	@Override
	public TaskInstance createTask(NodeDefinition activity,
			ExecutionParameters parameters) {
		return NodeInstanceUtils.newNodeInstance(activity, parameters
				.getProcessInstance());
	}

	@Override
	public TaskInstance getTask(String taskId, String activityType,
			ExecutionParameters parameters) {
		return accessManager.get(LbpmNode.class, taskId);
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}
}
