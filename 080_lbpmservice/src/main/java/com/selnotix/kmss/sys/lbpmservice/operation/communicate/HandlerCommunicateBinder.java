/*
 * Reports whether the ordinary handler communicate operation applies to a node or a task. The task
 * check is the same as in the cancel binder.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.communicate;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

/**
 * 普通节点协调申请/通过/回退
 */
public class HandlerCommunicateBinder implements IOperationBinder {

	@Override
	public boolean bindNode(NodeType node) {
		// The node's eligibility comes from the task description nested in its description type.
		INodeDesc nodeDesc = node.getNodeDescType().getTaskDesc();
		// The node qualifies only if it has a manually entered handler, is not automatic, branch,
		// sub-process or concurrent, and has no unique mark, so any marked special node fails.
		if(nodeDesc.isHandler()//人工填写处理人
				&&!nodeDesc.isAutomaticRun()//非自动流转节点
				&&!nodeDesc.isBranch()//非分支节点
				&&!nodeDesc.isSubProcess()//非子流程节点
				&&!nodeDesc.isConcurrent()//非会签节点
				&&nodeDesc.getUniqueMark()==null){//有唯一标识的特殊节点除外
			return true;
		}
		return false;
	}

	@Override
	public boolean bindTask(TaskType activity) {
		// The constant is compared against the mark, so a null mark returns false rather than
		// throwing.
		if (!"reviewWorkitemDesc".equals(activity.getTaskDesc().getUniqueMark())//评审
				&& !"communicateWorkitemDesc".equals(activity.getTaskDesc().getUniqueMark())) {//分发通知、征询确认
			return false;
		}
		return true;
	}

}
