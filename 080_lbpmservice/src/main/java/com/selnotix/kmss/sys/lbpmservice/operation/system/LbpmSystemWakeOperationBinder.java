/*
 * Binding rule that attaches to every node type and every task type, whatever value is passed.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.system;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

/**
 * 系统自动唤醒操作和节点、任务绑定信息解析类
 */
public class LbpmSystemWakeOperationBinder implements IOperationBinder {

	public boolean bindNode(NodeType nodeType) {
		return true;
	}

	public boolean bindTask(TaskType taskType) {
		return true;
	}
}
