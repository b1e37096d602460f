/*
 * Binds the change-current-handler operation to handler nodes that are not branch, subprocess,
 * concurrent or draft nodes, and only to review and sign workitem tasks.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

/**
 * “修改处理人” 的绑定信息 对所有的人工节点绑定
 * 
 * 对 分支、子流程、并发及起草节点 不作绑定
 * 
 */
public class AdminChangeCurHandlerOperationBinder implements IOperationBinder {

	@Override
	public boolean bindNode(NodeType nodeType) {
		INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
		if (nodeDesc.isHandler() && !nodeDesc.isBranch() && !nodeDesc.isSubProcess() && !nodeDesc.isConcurrent()) {
			// Draft nodes are rejected by their unique mark even when all the descriptor checks
			// above pass.
			if ("draftNodeDesc".equals(nodeDesc.getUniqueMark())) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean bindTask(TaskType taskType) {
		// Matching is done by unique mark string, so a task descriptor with any other mark gets
		// false.
		if ("reviewWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())
				|| "signWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())) {
			return true;
		}
		return false;
	}

}
