/*
 * Never binds the assign-pass operation to a node type. It binds only to tasks whose unique mark
 * is "assignWorkitemDesc", so a null mark fails.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.assignment;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public class HandlerAssignPassBinder implements IOperationBinder {
	
	@Override
	public boolean bindNode(NodeType nodeType) {
		return false;
	}
	
	@Override
	public boolean bindTask(TaskType taskType) {
		if ("assignWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())) {
			return true;
		}
		return false;
	}
}
