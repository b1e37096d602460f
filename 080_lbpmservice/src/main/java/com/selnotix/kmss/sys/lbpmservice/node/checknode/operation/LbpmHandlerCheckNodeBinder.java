/*
 * Tells the engine which node and task types the check-node operations attach to. A node matches
 * when its task description's unique mark is "checkNodeDesc". A task matches when its
 * description's mark is "checkWorkitemDesc".
 */
package com.selnotix.kmss.sys.lbpmservice.node.checknode.operation;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public class LbpmHandlerCheckNodeBinder implements IOperationBinder {

	@Override
	public boolean bindNode(NodeType nodeType){
		INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
		if("checkNodeDesc".equals(nodeDesc.getUniqueMark())){
			return true;
		}
		return false;
	}

	@Override
	public boolean bindTask(TaskType taskType){
		if("checkWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())){
			return true;
		}
		return false;
	}
}
