/*
 * Embedded sub-flow group node: reports type "embeddedSubFlowNode" and records entry and exit
 * audit notes through the audit note service.
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

/**
 * 嵌套子流程节点相关信息
 * 
 */
public class EmbeddedSubFlowNode extends AbstractGroupNode {

	@Override
	public String getType() {
		return "embeddedSubFlowNode";
	}

	@Override
	public void addInLog(TaskExecutionContext context) {
		// Same layout as the other group nodes: a {0}-{1} pattern, then, after %%, the system
		// identity key and the embedded sub-flow enter key. actInfo repeats the latter.
		String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.enterEmbeddedSubFlowNode";
		String actInfo = "sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.enterEmbeddedSubFlowNode";
		// Entry uses the five-argument context with the subFlowNode_start marker and a null last
		// argument. The exit note below uses the three-argument form.
		AuditNoteContext cxt = new AuditNoteContext(context,
				"subFlowNode_start", actName, actInfo, null);
		context.getServiceManager().getLbpmAuditNoteAccessService().add(cxt);
		
	}

	@Override
	public void addOutLog(TaskExecutionContext context) {
		// Only the leave key differs from the entry strings. Any behaviour class that logs for
		// this node should use the same text.
		String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.leaveEmbeddedSubFlowNode";
		String actInfo = "sys-lbpmservice-node-group:lbpmOperations.fdOperType.system.leaveEmbeddedSubFlowNode";
		AuditNoteContext cxt = new AuditNoteContext(context, actName, actInfo);
		context.getServiceManager().getLbpmAuditNoteAccessService().add(cxt);
	}

}
