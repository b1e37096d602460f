/*
 * Attaches the vote operations only to nodes whose node description's task description has the
 * unique mark "voteNodeDesc", and only to tasks whose task description's mark is
 * "voteWorkitemDesc".
 */
package com.selnotix.kmss.sys.lbpmservice.operation.vote;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public class HandlerVoteOperationBinder implements IOperationBinder{

	public boolean bindNode(NodeType nodeType) {
		return "voteNodeDesc".equals(nodeType.getNodeDescType().getTaskDesc().getUniqueMark());
	}

	public boolean bindTask(TaskType taskType) {
		return "voteWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark());
	}

}
