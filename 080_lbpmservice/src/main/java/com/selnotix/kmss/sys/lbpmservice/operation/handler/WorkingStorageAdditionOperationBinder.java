/*
 * Binds the working-storage operation to tasks only: never to nodes, and only to review, sign or
 * draft work item task descriptions, matched by unique mark.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

/**
 * 操作绑定暂存操作
 *
 */
public class WorkingStorageAdditionOperationBinder implements IOperationBinder {

	@Override
	public boolean bindNode(NodeType nodeType) {
		return false;
	}

	@Override
	public boolean bindTask(TaskType taskType) {
		// Constants are compared first, so a null unique mark yields false rather than an
		// exception.
		if ("reviewWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())
				|| "signWorkitemDesc".equals(taskType.getTaskDesc()
						.getUniqueMark())
				|| "draftWorkitemDesc".equals(taskType.getTaskDesc()
						.getUniqueMark())) {
			return true;
		}
		return false;
	}

}
