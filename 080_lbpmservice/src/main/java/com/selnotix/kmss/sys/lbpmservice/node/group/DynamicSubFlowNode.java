/*
 * Dynamic sub-flow group node: reports type "dynamicSubFlowNode" and records entry and exit audit
 * notes through the audit note service.
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

/**
 * 启动子流程节点
 * <p>
 * 相关处理事件：DynamicSubFlowNodeBehaviour.java类
 * </p>
 *
 */
public class DynamicSubFlowNode extends AbstractGroupNode {

	@Override
	public String getType() {
		return "dynamicSubFlowNode";
	}

	@Override
	public void addInLog(TaskExecutionContext context) {
		// Same layout as the other group nodes: a {0}-{1} pattern, then, after %%, the system
		// identity key and the dynamic sub-flow enter key. actInfo repeats the latter.
		String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.enterDynamicSubFlowNode";
		String actInfo = "sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.enterDynamicSubFlowNode";
		// Entry uses the five-argument context with the subFlowNode_start marker and a null last
		// argument. The exit note uses the three-argument form.
		AuditNoteContext cxt = new AuditNoteContext(context,
				"subFlowNode_start", actName, actInfo, null);
		context.getServiceManager().getLbpmAuditNoteAccessService().add(cxt);

	}

	@Override
	public void addOutLog(TaskExecutionContext context) {
		String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.leaveDynamicSubFlowNode";
		String actInfo = "sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.leaveDynamicSubFlowNode";
		AuditNoteContext cxt = new AuditNoteContext(context, actName, actInfo);
		context.getServiceManager().getLbpmAuditNoteAccessService().add(cxt);
	}
}
