/*
 * Reacts once to a drafter submit in a process that was started by a parent process. It loads the
 * parent's definition and finds the node that started this process. When that node's
 * StartNodeConfiguration says the draft node is skipped, it records a system audit note naming the
 * process creator. A per-instance parameter flag marks the work done, so later submits of the same
 * instance do nothing.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.event;

import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.StartSubProcessNode;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.configuration.StartNodeConfiguration;
import com.selnotix.kmss.sys.lbpmservice.operation.drafter.DrafterSubmitEvent;

/**
 * <pre>
 *   对于作为子流程起草节点的开始节点，已经移除了起草节点，则提交时自动生成一笔审批记录。
 * </pre>
 */
public class DrafterSubmitAddNoteListener implements IEventListener {

	/**
	 * Goes on only for a DrafterSubmitEvent on a process that has a main document and a parent,
	 * and whose instance flag is not yet "true"; the parameter argument is not read.
	 */
	private boolean isNeedAdd(EventExecutionContext execution, String parameter) {
		if (!(execution.getEvent() instanceof DrafterSubmitEvent)) {
			return false;
		}
		IDocStatusModel docStatusModel = (IDocStatusModel) execution.getMainModel();
		// 没有主文档
		if (docStatusModel == null) {
			return false;
		}
		// 不是子流程调用的流程
		if (execution.getProcessInstance().getFdParent() == null) {
			return false;
		}
		// 已经执行过了
		if ("true".equals(execution.getProcessParameters().getInstanceParamValue(execution.getProcessInstance(),
				"DrafterSubmitAddNoteListener"))) {
			return false;
		}
		return true;
	}

	private void doAddNote(EventExecutionContext execution) {

		String actionName = "{0}-{1}%%" + "sys-lbpmservice:lbpmProcess.processor.identity.system" + ";"
				+ "sys-lbpmservice-node-subprocess:lbpmOperations.fdOperType.system.subautosubmit";
		String actionInfo = "sys-lbpmservice-node-subprocess:lbpmOperations.fdOperType.system.subautosubmit" + "with%%"
				+ execution.getProcessInstance().getFdCreator().getFdName();

		AuditNoteContext auditNoteContext = new AuditNoteContext(execution, "_empty_operation", actionName, actionInfo,
				null);
		execution.getServiceManager().getLbpmAuditNoteAccessService().add(auditNoteContext);
	}

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		if (!isNeedAdd(execution, parameter)) {
			return;
		}
		LbpmProcess parent = execution.getProcessInstance().getFdParent();
		ProcessDefinition pd = execution.getServiceManager().getProcessInfoLoader().loadProcessDefinition(parent);
		NodeDefinition nd = pd.findActivity(execution.getProcessInstance().getFdParentNodeId());
		// The parent node must be a StartSubProcessNode, otherwise this cast throws
		// ClassCastException before the flag is written.
		StartNodeConfiguration configuration = new StartNodeConfiguration(
				((StartSubProcessNode) nd).getConfigContent());
		// The flag is set whether or not a note was added, so the configuration is read at most
		// once per instance unless an exception interrupts first.
		if (configuration.isSkipDraftNode()) {
			doAddNote(execution);
		}
		// 表明已经执行过了
		execution.getProcessParameters().addInstanceParamValue(execution.getProcessInstance(),
				"DrafterSubmitAddNoteListener", "true");
		return;
	}

}
