/*
 * Grants read access on a sub-process document to people tied to its parent process when a
 * draft-node event fires, and does this once per process instance. handleEvent goes ahead only if
 * the main model is an IBaseAuthModel, the sub-process conditions hold, and the instance parameter
 * "PermissionTransferListener" is not yet set. It first adds notify targets configured on the
 * parent's start-subprocess node. Then, if that node asks for right synchronization, it adds the
 * handlers of the parent and of each higher ancestor that also asks for it. The access manager
 * updates the document only when the reader list actually grew.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.event;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.node.draftnode.DraftNode;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.StartSubProcessNode;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthModel;

import java.util.ArrayList;
import java.util.List;

public class PermissionTransferListener implements IEventListener {

	public PermissionTransferListener() {
	}

	// 判断是否为子流程
	private boolean isSubprocess(EventExecutionContext execution, String parameter) {
		// Only events raised on a draft node count, so the transfer happens while the sub-process
		// document is being drafted.
		if (!(execution.getObservableElement() instanceof DraftNode)) {
			return false;
		}


		// 主文档不得为空
		if (execution.getMainModel() == null) {
			return false;
		}

		// 父流程不得为空
		LbpmProcess parent = execution.getProcessInstance().getFdParent();
		if (parent == null) {
			return false;
		}

		return true;
	}

	// 判断是否传播过
	private boolean hasTransfered(EventExecutionContext execution, String parameter) {
		// A null or other flag value means the instance has not been handled yet. "true" and
		// "none" both mark it done, so repeated draft events do no further work.
		String flag = execution.getProcessParameters().getInstanceParamValue(execution.getProcessInstance(),
				"PermissionTransferListener");
		if ("true".equals(flag) || "none".equals(flag)) {
			return true;
		}

		return false;
	}

	private void setNoneFlag(EventExecutionContext execution, String parameter) {
		execution.getProcessParameters().addInstanceParamValue(execution.getProcessInstance(),
				"PermissionTransferListener", "none");
	}

	private void setTrueFlag(EventExecutionContext execution, String parameter) {
		execution.getProcessParameters().addInstanceParamValue(execution.getProcessInstance(),
				"PermissionTransferListener", "true");
	}

	/**
	 * Loads the parent's definition and finds the node that launched this instance through
	 * fdParentNodeId. Each call loads the definition again, and handleEvent can reach this twice
	 * per event.
	 */
	private StartSubProcessNode getParentStartNode(EventExecutionContext execution) {
		LbpmProcess parent = execution.getProcessInstance().getFdParent();
		ProcessDefinition pd = execution.getServiceManager().getProcessInfoLoader().loadProcessDefinition(parent);
		NodeDefinition nd = pd.findActivity(execution.getProcessInstance().getFdParentNodeId());
		if (!(nd instanceof StartSubProcessNode)) {
			return null;
		}

		return (StartSubProcessNode) nd;
	}

	// 传播通知权限到文档
	private void transferNotifyRight(EventExecutionContext execution, String parameter) {
		StartSubProcessNode startSubProcessNode = getParentStartNode(execution);
		if (startSubProcessNode == null) {
			return;
		}
		// These two flags pick the readers here: the admins of the start node's process
		// definition, the parent's creator, both, or none.
		boolean notifyAdmin = startSubProcessNode.isNotifyPrivilegerOnError();
		boolean notifyDrafter = startSubProcessNode.isNotifyDrafterOnError();

		IBaseModel baseAuthModel = execution.getMainModel();
		List<SysOrgElement> readers = new ArrayList<>();

		if (notifyAdmin) {
			readers.addAll(startSubProcessNode.getProcessDefinition().getAdmins());
		}

		if (notifyDrafter) {
			readers.add(execution.getProcessInstance().getFdParent().getFdCreator());
		}

		// addReaders returns false when nothing new was added, so an empty or already present
		// reader list skips the update.
		if (PermissionUtils.addReaders(baseAuthModel, readers)) {
			execution.getAccessManager().update(baseAuthModel);
		}
	}

	// 父流程中是否需要传播权限
	private boolean isNeedTransfer(EventExecutionContext execution, String parameter) {
		StartSubProcessNode startSubProcessNode = getParentStartNode(execution);
		if (startSubProcessNode == null) {
			return false;
		}
		return startSubProcessNode.isSynchronizeRight();
	}

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {

		// 只针对文档类型
		if (!(execution.getMainModel() instanceof IBaseAuthModel)) {
			return;
		}

		// 是否是子流程
		if (!isSubprocess(execution, parameter)) {
			return;
		}

		// 判断是否传播过
		if (hasTransfered(execution, parameter)) {
			return;
		}

		// 传播通知权限到文档
		transferNotifyRight(execution, parameter);

		// 判断是否要传播
		if (!isNeedTransfer(execution, parameter)) {
			// Storing "none" here keeps later events from granting the notify readers again, even
			// though synchronization is off.
			setNoneFlag(execution, parameter);
			return;
		}

		// 修改文档中阅读者参数，如果父流程也是子流程，需要补充父流程的父流程的处理人
		LbpmProcess parent = execution.getProcessInstance().getFdParent();
		// The immediate parent always goes first, then synchronizing ancestors are appended; for
		// this instance under B, and B under A with B's start node syncing, ps becomes [B, A].
		List<LbpmProcess> ps = new ArrayList<>();
		ps.add(parent);
		findNeedSynchronizeRightParent(execution, parent, ps);
		List<SysOrgElement> readers = PermissionUtils.findSynchronizeHandlers(execution, ps);
		IBaseModel baseAuthModel = execution.getMainModel();
		if (PermissionUtils.addReaders(baseAuthModel, readers)) {
			execution.getAccessManager().update(baseAuthModel);
		}
		// 设置标记
		setTrueFlag(execution, parameter);
	}

	private void findNeedSynchronizeRightParent(EventExecutionContext execution, LbpmProcess process, List<LbpmProcess> ps) throws Exception {
		PermissionUtils.findNeedSynchronizeRightParent(execution, process, ps);
	}

}
