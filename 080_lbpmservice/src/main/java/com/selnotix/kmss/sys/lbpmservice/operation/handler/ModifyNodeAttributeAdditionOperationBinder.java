/*
 * Binds the modify-node-attribute operation to handler nodes that are not automatic, branch,
 * sub-process or concurrent nodes. It binds only to review, sign and share-review workitems.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

/**
 *  行为绑定 修改节点属性-适用于任务
 */
public class ModifyNodeAttributeAdditionOperationBinder implements
		IOperationBinder {

	@Override
	public boolean bindNode(NodeType nodeType) {
		// The node's task description is checked, and all five conditions must hold for the node
		// to be bound.
		INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
		if (nodeDesc.isHandler() && !nodeDesc.isAutomaticRun()
				&& !nodeDesc.isBranch() && !nodeDesc.isSubProcess()
				&& !nodeDesc.isConcurrent()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean bindTask(TaskType taskType) {
		// Returns true only when the unique mark equals one of the three listed marks; any other
		// mark returns false.
		if ((!"reviewWorkitemDesc".equals(taskType.getTaskDesc()
				.getUniqueMark()))
				&& (!"signWorkitemDesc".equals(taskType.getTaskDesc()
						.getUniqueMark()))
				&& (!"shareReviewWorkitemDesc".equals(taskType.getTaskDesc()
						.getUniqueMark()))) {
			return false;
		}
		return true;
	}

}
