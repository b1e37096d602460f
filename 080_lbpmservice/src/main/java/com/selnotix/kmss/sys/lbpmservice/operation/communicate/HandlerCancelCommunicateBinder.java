/*
 * Reports whether the handler-side cancel operation applies to a node or a task. Nodes never
 * match, and a task matches only when its description's unique mark is reviewWorkitemDesc or
 * communicateWorkitemDesc.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.communicate;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

/**
 * 协调处理人工作项撤销处理
 */
public class HandlerCancelCommunicateBinder implements IOperationBinder {

	@Override
	public boolean bindNode(NodeType node) {
		return false;
	}

	@Override
	public boolean bindTask(TaskType activity) {
		// A task whose unique mark is null fails both equals checks, so it is rejected.
		if (!"reviewWorkitemDesc".equals(activity.getTaskDesc().getUniqueMark())//评审
				&& !"communicateWorkitemDesc".equals(activity.getTaskDesc().getUniqueMark())) {//分发通知、征询确认
			return false;
		}
		
		return true;
	}

}
