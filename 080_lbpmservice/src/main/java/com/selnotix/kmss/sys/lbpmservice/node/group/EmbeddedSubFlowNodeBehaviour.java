/*
 * Writes audit notes when an embedded sub-flow node is entered and when it is left. Each method
 * builds an AuditNoteContext from the task context and passes it to the audit note access service
 * that the service manager supplies.
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

public class EmbeddedSubFlowNodeBehaviour extends AbstractGroupNodeBehaviour {

	@Override
	protected void addInLog(TaskExecutionContext context) {
		// The entry note uses the five-argument constructor, which adds the subFlowNode_start
		// marker and passes null as its last argument. The exit note below passes only the name
		// and the info.
		String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.enterEmbeddedSubFlowNode";
		String actInfo = "sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.enterEmbeddedSubFlowNode";
		AuditNoteContext cxt = new AuditNoteContext(context, "subFlowNode_start", actName, actInfo, null);
		context.getServiceManager().getLbpmAuditNoteAccessService().add(cxt);
	}

	@Override
	protected void addOutLog(TaskExecutionContext context) {
		String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.leaveEmbeddedSubFlowNode";
		String actInfo = "sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.leaveEmbeddedSubFlowNode";
		AuditNoteContext cxt = new AuditNoteContext(context,actName, actInfo);
		context.getServiceManager().getLbpmAuditNoteAccessService().add(cxt);
	}
}
