/*
 * Behaviour for ad hoc sub-flow nodes. It writes the same entry and exit audit notes as
 * AdHocSubFlowNode, and the base class calls addOutLog here after the default transition.
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

/**
 * 临时子流程节点相关事件触发操作
 *
 */
public class AdHocSubFlowNodeBehaviour extends AbstractGroupNodeBehaviour {
	@Override
	protected void addInLog(TaskExecutionContext context) {
		// Strings match AdHocSubFlowNode.addInLog. Change both together to keep the entry audit
		// text consistent.
		String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.enterAdHocSubFlowNode";
		String actInfo = "sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.enterAdHocSubFlowNode";
		AuditNoteContext cxt = new AuditNoteContext(context,
				"subFlowNode_start", actName, actInfo, null);
		context.getServiceManager().getLbpmAuditNoteAccessService().add(cxt);
	}

	@Override
	protected void addOutLog(TaskExecutionContext context) {
		// Strings match AdHocSubFlowNode.addOutLog, and like there the exit note uses the
		// three-argument context.
		String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.leaveAdHocSubFlowNode";
		String actInfo = "sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.leaveAdHocSubFlowNode";
		AuditNoteContext cxt = new AuditNoteContext(context, actName, actInfo);
		context.getServiceManager().getLbpmAuditNoteAccessService().add(cxt);
	}
}
