/*
 * Binds the drafter submit operation to nodes and tasks by the unique mark of their task
 * description: nodes marked "draftNodeDesc" and tasks marked "draftWorkitemDesc" match, and all
 * others are rejected.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.drafter;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

/**
 * 起草人提交操作与起草节点、起草工作项的绑定
 *
 */
public class DrafterSubmitBinder implements IOperationBinder {

	@Override
	public boolean bindNode(NodeType nodeType) {

		if ("draftNodeDesc".equals(nodeType.getNodeDescType()
				.getTaskDesc().getUniqueMark())) {

			return true;

		}

		return false;
	}

	@Override
	public boolean bindTask(TaskType taskType) {

		if ("draftWorkitemDesc".equals(taskType.getTaskDesc()
				.getUniqueMark())) {

			return true;

		}

		return false;
	}

}
