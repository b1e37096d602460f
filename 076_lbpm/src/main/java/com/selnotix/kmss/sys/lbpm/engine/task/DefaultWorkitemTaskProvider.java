/*
 * Provides workitem tasks by lookup only: getTask loads an LbpmWorkitem by id through the injected
 * AccessManager and ignores the activity type and parameters, so setAccessManager must run first.
 */
package com.selnotix.kmss.sys.lbpm.engine.task;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.IllegalCallException;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskProvider;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;

/**
 * 工作项提供者
 * 
 */
public class DefaultWorkitemTaskProvider implements ITaskProvider {

	private AccessManager accessManager;

	@Override
	public TaskInstance createTask(NodeDefinition activity,
			ExecutionParameters parameters) {
		// Every call throws IllegalCallException; this provider never creates workitems and never
		// reads the node definition.
		throw new IllegalCallException("工作项任务持久化服务不能使用该方法创建");
	}

	@Override
	public TaskInstance getTask(String taskId, String activityType,
			ExecutionParameters parameters) {
		return accessManager.get(LbpmWorkitem.class,
				taskId);
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}
}
