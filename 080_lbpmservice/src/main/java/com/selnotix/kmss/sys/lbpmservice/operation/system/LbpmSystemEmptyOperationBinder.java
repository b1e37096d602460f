/*
 * Binding rule that attaches to every task type and to no node type, whatever value is passed.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.system;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

/**
 * 系统空操作和节点、任务绑定信息解析类
 */
public class LbpmSystemEmptyOperationBinder implements IOperationBinder {

	public boolean bindNode(NodeType nodeType) {
		return false;
	}

	public boolean bindTask(TaskType taskType) {
		return true;
	}
}
