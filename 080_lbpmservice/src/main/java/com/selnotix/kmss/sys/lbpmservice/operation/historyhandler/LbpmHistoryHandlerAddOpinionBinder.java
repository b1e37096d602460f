/*
 * Attaches the combined-opinion operation to manual handler nodes and never to tasks.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.historyhandler;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public class LbpmHistoryHandlerAddOpinionBinder implements IOperationBinder {
	@Override
	public boolean bindTask(TaskType taskType) {
		return false;
	}

	@Override
	public boolean bindNode(NodeType nodeType) {
		// 仅绑定人工处理节点，排除起草节点
		INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
		// A node qualifies only if it has a handler and is not automatic, a branch, a sub-process,
		// a concurrent node or the draft node.
		if (nodeDesc.isHandler() && !nodeDesc.isAutomaticRun() // 排除自动过的节点
				&& !nodeDesc.isBranch() && !nodeDesc.isSubProcess() && !nodeDesc.isConcurrent()
				&& !"draftNodeDesc".equals(nodeDesc.getUniqueMark())) {
			return true;
		}
		return false;
	}

}
