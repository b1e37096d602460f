/*
 * Records entry and exit audit notes for a free sub-flow node from the behaviour side. It uses the
 * same resource keys as FreeSubFlowNode, so changing the wording in one class leaves the two out
 * of step.
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

public class FreeSubFlowNodeBehaviour extends AbstractGroupNodeBehaviour {

	@Override
	protected void addInLog(TaskExecutionContext context) {
		String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.enterFreeSubFlowNode";
		String actInfo = "sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.enterFreeSubFlowNode";
		// Each call adds exactly one note through the service manager's audit note access service.
		// Only the entry note carries the subFlowNode_start marker and the trailing null argument.
		AuditNoteContext cxt = new AuditNoteContext(context, "subFlowNode_start", actName, actInfo, null);
		context.getServiceManager().getLbpmAuditNoteAccessService().add(cxt);
	}

	@Override
	protected void addOutLog(TaskExecutionContext context) {
		String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.leaveFreeSubFlowNode";
		String actInfo = "sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.leaveFreeSubFlowNode";
		AuditNoteContext cxt = new AuditNoteContext(context,actName, actInfo);
		context.getServiceManager().getLbpmAuditNoteAccessService().add(cxt);
	}
}
