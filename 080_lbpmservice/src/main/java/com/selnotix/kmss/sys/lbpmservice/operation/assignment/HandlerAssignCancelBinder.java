/*
 * Never binds the assign-cancel operation to a node type. For tasks it accepts the same two unique
 * marks as HandlerAssignBinder.bindTask, "reviewWorkitemDesc" and "assignWorkitemDesc".
 */
package com.selnotix.kmss.sys.lbpmservice.operation.assignment;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public class HandlerAssignCancelBinder implements IOperationBinder {
	
	@Override
	public boolean bindNode(NodeType nodeType) {
		return false;
	}
	
	@Override
	public boolean bindTask(TaskType taskType) {
		if (!"reviewWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())
				&& !"assignWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())) {
			return false;
		}
		return true;
	}
}
