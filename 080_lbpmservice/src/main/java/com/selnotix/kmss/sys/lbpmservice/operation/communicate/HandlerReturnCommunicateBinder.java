/*
 * Reports whether the handler return operation applies: nodes never match, and a task matches only
 * when its unique mark is communicateWorkitemDesc, so review workitems are excluded here.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.communicate;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

/**
 * 征询处理人工作项回退处理
 */
public class HandlerReturnCommunicateBinder implements IOperationBinder {

	@Override
	public boolean bindNode(NodeType node) {
		return false;
	}

	@Override
	public boolean bindTask(TaskType activity) {
		// A null unique mark simply returns false.
		if ("communicateWorkitemDesc".equals(activity.getTaskDesc().getUniqueMark())) {//分发通知、征询确认
			return true;
		}
		return false;
	}

}
