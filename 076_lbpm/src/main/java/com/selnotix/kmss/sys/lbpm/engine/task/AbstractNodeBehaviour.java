/*
 * Node-level base: updateTask saves the task through the context's AccessManager cast to LbpmNode,
 * so a task that is not a node fails with ClassCastException. Both prepare hooks do nothing, and
 * the class keeps the sub-task type passed to setSubTaskType.
 */
package com.selnotix.kmss.sys.lbpm.engine.task;

import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;

/**
 * 节点行为基类。
 */
public abstract class AbstractNodeBehaviour extends AbstractTaskBehaviour
		implements INodeBehaviour {

	private String subTaskType;

	@Override
	protected void updateTask(TaskExecutionContext context,
			TaskInstance task) {
		context.getAccessManager().update((LbpmNode) task);
	}

	@Override
	protected void prepareTaskFinish(TaskExecutionContext context,
			String operType) throws Exception {
		// do nothing
	}

	@Override
	public void prepareForSubTaskFinished(TaskExecutionContext context)
			throws Exception {
		// do nothing
	}

	@Override
	public void setSubTaskType(String subTaskType) {
		this.subTaskType = subTaskType;
	}

	protected String getSubTaskType() {
		return subTaskType;
	}

	/**
	 * Ignores the context and returns the stored field, unless a subclass overrides it.
	 */
	protected String getSubTaskType(TaskExecutionContext context) {
		return this.getSubTaskType();
	}
}
