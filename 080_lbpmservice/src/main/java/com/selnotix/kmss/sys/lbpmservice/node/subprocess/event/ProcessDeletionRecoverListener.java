/*
 * Spring listener that runs before a process is deleted and handles only sub-processes. It
 * recovers the sub-process, then notifies the parent's creator and/or definition admins as
 * configured on the parent's start-subprocess node. Nothing happens when the parent's status is
 * "30" or "00". A sub-process whose own status is "30" is only notified about, not recovered. It
 * uses processServiceManager and logger from the superclass.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.event;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_BeforeProcessDelete;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.StartSubProcessNode;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * 子流程删除时回收子流程并通知父流程起草人及特权人
 *
 */
public class ProcessDeletionRecoverListener extends SubProcessRecoverListener implements ApplicationListener{

	@Override
	public void onApplicationEvent(ApplicationEvent event) {

		if (event == null) {
			return;
		}

		// The listener gets every application event, so all other event types return here.
		if (!(event instanceof Event_BeforeProcessDelete)) {
			return;
		}

		// The event source is cast directly, so an Event_BeforeProcessDelete must carry the
		// LbpmProcess being deleted.
		LbpmProcess subProcess = (LbpmProcess)event.getSource();

		// 父流程为空，不触发回收
		if (subProcess.getFdParent() == null) {
			logger.debug("@@=======流程删除，不是子流程，不触发回收");
			return;
		}

		// 父流程状态为30或00时不处理
		if("30".equals(subProcess.getFdParent().getFdStatus())
				|| "00".equals(subProcess.getFdParent().getFdStatus())) {
			return;
		}

		// 子流程状态为30时只发送通知
		if("30".equals(subProcess.getFdStatus())) {
			sendNotifyToParentDrafterAndPrivilegers(subProcess);
			return;
		}

		// Recovery runs before the notification, so an exception during recovery means no
		// notification is sent.
		synchrExecuteRecover(subProcess);
		sendNotifyToParentDrafterAndPrivilegers(subProcess);
	}

	protected void sendNotifyToParentDrafterAndPrivilegers(LbpmProcess subProcess) {

		LbpmProcess parent = subProcess.getFdParent();

		if (parent == null) {
			return;
		}

		// The parent's definition is needed to find the start node that launched this sub-process;
		// the notify settings live on that node.
		ProcessDefinition processDefinition = processServiceManager.getProcessInfoLoader().loadProcessDefinition(parent);
		NodeDefinition nodeDefinition = processDefinition.findActivity(subProcess.getFdParentNodeId());
		if (!(nodeDefinition instanceof StartSubProcessNode)) {
			return;
		}
		StartSubProcessNode startSubProcessNode = (StartSubProcessNode)nodeDefinition;
		List<SysOrgElement> notifyTargets = new ArrayList<>( );
		// Admins are added only when that flag is set and the definition has admins. With both
		// flags off the target list stays empty and send is still called.
		if (startSubProcessNode.isNotifyPrivilegerOnError()
				&& !processDefinition.getAdmins().isEmpty()) {

			notifyTargets.addAll(processDefinition.getAdmins());
		}

		if (startSubProcessNode.isNotifyDrafterOnError()) {
			notifyTargets.add(parent.getFdCreator());
		}

		String notifyType = processDefinition.getNotifyType();
		int notifyFlag = 2;
		// The message key selects the deletion text; the parent process is passed as the context
		// the notice refers to.
		String msgKey= "sys-lbpmservice:lbpmProcess.notify.subprocess.deletion";
		NotifyContext notifyContext = new NotifyContext(notifyTargets, msgKey, notifyType, notifyFlag, parent, "3");
		processServiceManager.getNotifyService().send(notifyContext);
	}
}
