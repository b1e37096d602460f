package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

/**
 * 行为绑定 抢办行为行为实现类-适用于节点
 */
public class LbpmHandlerRobTodoBinder implements IOperationBinder {

	@Override
	public boolean bindNode(NodeType nodeType) {
		// The comparison starts from the literal, so a null type gives false rather than an
		// exception.
		if ("robtodoNode".equals(nodeType.getType())) {
			return true;
		}

		return false;
	}

	@Override
	public boolean bindTask(TaskType taskType) {
		if ("robTodoWorkitemDesc"
				.equals(taskType.getTaskDesc().getUniqueMark())) {
			return true;
		}

		return false;
	}

}
