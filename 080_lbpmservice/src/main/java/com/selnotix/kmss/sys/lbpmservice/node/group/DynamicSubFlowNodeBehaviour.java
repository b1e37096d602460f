/*
 * Behaviour for dynamic sub-flow nodes. It writes the same entry and exit audit notes as
 * DynamicSubFlowNode, and the base class calls addOutLog here after the default transition.
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

/**
 * 启动子流程节点相关事件触发操作
 *
 */
public class DynamicSubFlowNodeBehaviour extends AbstractGroupNodeBehaviour {

	@Override
	protected void addInLog(TaskExecutionContext context) {
		// Strings match DynamicSubFlowNode.addInLog. Change both together to keep the entry audit
		// text consistent.
		String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.enterDynamicSubFlowNode";
		String actInfo = "sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.enterDynamicSubFlowNode";
		AuditNoteContext cxt = new AuditNoteContext(context,
				"subFlowNode_start", actName, actInfo, null);
		context.getServiceManager().getLbpmAuditNoteAccessService().add(cxt);
	}

	@Override
	protected void addOutLog(TaskExecutionContext context) {
		// Strings match DynamicSubFlowNode.addOutLog. Only the enter or leave key differs from the
		// entry note.
		String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.leaveDynamicSubFlowNode";
		String actInfo = "sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.leaveDynamicSubFlowNode";
		AuditNoteContext cxt = new AuditNoteContext(context, actName, actInfo);
		context.getServiceManager().getLbpmAuditNoteAccessService().add(cxt);

	}

}
