/*
 * Defines the free sub-flow group node, whose type string is freeSubFlowNode. It records an audit
 * note on entry and another on exit through the audit note access service that the service manager
 * supplies.
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

public class FreeSubFlowNode extends AbstractGroupNode {

	@Override
	public String getType() {
		return "freeSubFlowNode";
	}

	/**
	 * These methods are public here, while the behaviour classes declare theirs protected.
	 * GroupEndNodeBehaviour calls addOutLog on the AbstractGroupNode it resolves, so the exit note
	 * is written from the node side.
	 */
	@Override
	public void addInLog(TaskExecutionContext context) {
		String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.enterFreeSubFlowNode";
		String actInfo = "sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.enterFreeSubFlowNode";
		// The entry note is tagged subFlowNode_start and passes null as its final argument. The
		// exit note uses the shorter constructor, which has no marker.
		AuditNoteContext cxt = new AuditNoteContext(context, "subFlowNode_start", actName, actInfo, null);
		context.getServiceManager().getLbpmAuditNoteAccessService().add(cxt);
	}

	@Override
	public void addOutLog(TaskExecutionContext context) {
		String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.leaveFreeSubFlowNode";
		String actInfo = "sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.leaveFreeSubFlowNode";
		AuditNoteContext cxt = new AuditNoteContext(context,actName, actInfo);
		context.getServiceManager().getLbpmAuditNoteAccessService().add(cxt);
	}
}
