/*
 * Adds a combined opinion on a process the user earlier sent from a send node, without moving the
 * flow. checkOperationInfo decides whether the operation is offered. execute notifies every
 * handler with an active expecter log on the process and returns an empty result. saveAuditNote
 * records the opinion against the send node the user handled, or the current node if none is
 * found, and adds the chosen readers. The injected accessManager runs the send-node history
 * queries; the other lookups use the context's access manager.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.historyhandler;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInfoLoader;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpmservice.node.sendnode.SendNode;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 综合意见操作
 *
 */
public class LbpmHistoryHandlerAddOpinionBehaviour extends AbstractManualOperationBehaviour {

	/**
	 * Injected through setAccessManager and used only by checkOperationInfo and
	 * getSendNodeIdForCurr, so both need it set before they are called.
	 */
	private AccessManager accessManager;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	protected String getActionInfoForOpinion(TaskExecutionContext context, OperationParameters parameters) {
		return "sys-lbpmservice-operation-historyhandler:lbpmOperations.fdOperType.historyhandler.addOpinion";
	}

	protected String getActionNameForOpinion(TaskExecutionContext context, OperationParameters parameters) {
		// The action name is a template with two placeholders, followed after "%%" by the two
		// resource keys that fill them, separated by ";".
		return "{0}-{1}%%sys-lbpmservice-operation-historyhandler:lbpmProcess.processor.identity.historyhandler.send;sys-lbpmservice-operation-historyhandler:lbpmOperations.fdOperType.historyhandler.addOpinion";
	}

	@Override
	protected void saveAuditNote(TaskExecutionContext context, OperationParameters parameters) {
		NodeDefinition node = null;
		// If the current user handled a send node in this process, the note is attached to that
		// node's definition. If the user handled none, or the id no longer resolves to an
		// activity, the current node is used instead.
		String currSendNode = getSendNodeIdForCurr(context);
		if (StringUtil.isNotNull(currSendNode)) {
			node = context.getProcessDefinition().findActivity(currSendNode);
		}
		if (node == null) {
			node = context.getNodeDefinition();
		}
		AuditNoteContext noteContext = new AuditNoteContext(context, node,
				operationType.getType(), getActionNameForOpinion(context, parameters),
				getActionInfoForOpinion(context, parameters), getAuditNote(context, parameters.getParameterJson()));
		noteContext.setOperationParameter(parameters.getParameterJson());
		noteContext.setHandler(UserUtil.getUser());
		// 综合意见通知处理人员
		String noticeHandlerIds = getParamStringValue(parameters, "noticeHandlerIds");
		if(StringUtil.isNotNull(noticeHandlerIds)) {
			Set<SysOrgElement> readers = noteContext.getReaders();
			// noticeHandlerIds is a ";"-separated list of org ids. For "a;;b", the empty middle
			// entry is skipped, and any id with no matching SysOrgElement is dropped rather than
			// failing.
			String[] noticeHandlerIdArr = noticeHandlerIds.split(";");
			for (String noticeHandlerId : noticeHandlerIdArr) {
				if(StringUtil.isNotNull(noticeHandlerId)) {
					SysOrgElement sysOrgElement =
							context.getAccessManager().get(SysOrgElement.class, noticeHandlerId);
					if(sysOrgElement != null) {
						readers.add(sysOrgElement);
					}
				}
			}
			// The readers are added to the set the note context already holds, and the set is then
			// written back, so existing readers are kept.
			noteContext.setReaders(readers);
		}
		context.getServiceManager().getLbpmAuditNoteAccessService().add(noteContext);
	}

	// 重写获取执行具体操作的执行结果，不需要执行相关动作
	protected ExecuteResult getExecuteResult(TaskExecutionContext context, OperationParameters parameters) {
		return ExecuteResult.EMPTYRESULT;
	}

	/**
	 * 不做额外校验
	 */
	public void checkData(OperationCheckerParameters checkParam, OperationParameters operParam)
			throws OperationCheckFailureExcepiton {
	}

	public ExecuteResult execute(TaskExecutionContext context, OperationParameters parameters) throws Exception {
		// The notification goes out before the result is built, and the result comes from
		// getExecuteResult, so a subclass can change the result without changing the notification.
		sendNotify(context);
		return getExecuteResult(context, parameters);
	}

	/**
	 * 综合意见发送消息
	 */
	protected void sendNotify(TaskExecutionContext context) {
		// Message type 2 is passed to NotifyContext, and the main model and current task are
		// attached.
		NotifyContext notifyContext = new NotifyContext(context.getMainModel(), getNotifyElements(context),
				context.getNotifyType(), 2, context.getTask(), context.getNotifyLevel());
		notifyContext.setNotifyMessageKey(getNotifyMessageKey());
		context.getServiceManager().getNotifyService().send(notifyContext);
	}

	protected NotifyMessageKey getNotifyMessageKey() {
		NotifyMessageKey messageKey = new NotifyMessageKey();
		messageKey.setMsgKey(
				"sys-lbpmservice-operation-historyhandler:lbpmProcess.historyhandler.addOpinion.notify.currhandler");
		// The orgName placeholder shows the current user's name, the person adding the opinion.
		messageKey.addReplaceParameter("orgName", new NotifyTextHolder(UserUtil.getUser().getFdName(),
				"$org.fdName$", UserUtil.getUser()));
		return messageKey;
	}

	protected List<SysOrgElement> getNotifyElements(TaskExecutionContext context) {
		List<SysOrgElement> notifyElements = new ArrayList<SysOrgElement>();
		// Copies the query result into a new list, so the filter hook receives a list that no
		// other code holds.
		ArrayUtil.concatTwoList(getExpecters(context), notifyElements);
		return getNotifyElements(notifyElements);
	}

	/**
	 * 查找流程中所有活动的处理人
	 */
	private List<SysOrgElement> getExpecters(TaskExecutionContext context) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("fdProcessId", context.getProcessInstance().getFdId());
		parameters.put("fdIsActive", true);
		// Covers active expecter logs across the whole process, not only the current node, so
		// handlers on parallel nodes are notified too.
		return context.getAccessManager().find("LbpmExpecterLog.findHandlersByProcessIdAndActive", parameters);
	}

	/**
	 * 返回待通知人员，子类可重写以过滤
	 */
	protected List<SysOrgElement> getNotifyElements(List<SysOrgElement> elements) {
		// Returns the list unchanged. This is the hook subclasses override to drop recipients.
		return elements;
	}

	@Override
	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {

		// 如果挂起，不允许操作
		Object execution = checkParam.getExecution().getProcessExecution();
		// Some executions have no separate process execution; the task's own execution is then
		// checked for suspension.
		if (execution == null) {
			execution = checkParam.getExecution();
		}
		if (((Execution) execution).isSuspended()) {
			return false;
		}

		// 判断是否可以用该综合意见
		ProcessInfoLoader loader = processServiceManager.getProcessInfoLoader();
		TaskInstance task = checkParam.getTask();
		boolean isZh = true;
		if (task instanceof LbpmNode) {
			// 当前用户是该节点的处理人时不可用
			for (Object item : ((LbpmNode) task).getFdWorkitems()) {
				// If the current user handles any workitem on the current node, the operation is
				// hidden, so a handler does not see a combined opinion on their own node.
				if (loader.isHandler((LbpmWorkitem) item)) {
					isZh = false;
					break;
				}
			}
		}
		if (!isZh) {
			return false;
		}
		List<String> nodeList = checkParam.getProcessParameters().getInstanceParamValues(checkParam.getProcess(),
				"Send_Node_FdId");

		// 判断通过前办ID限制使用
		if (nodeList == null || nodeList.isEmpty()) {
			// Without a recorded Send_Node_FdId on the process, there is no send node to check
			// against, so the operation is hidden.
			return false;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", checkParam.getProcess().getFdId());
		params.put("taskId", nodeList);
		// The current user's authorised org ids are matched against the send node handlers. A
		// first result such as 3 enables the operation; 0, or an empty result, hides it.
		params.put("handlerIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		List<?> hasHandles = accessManager.findValue("LbpmHistoryExpecterLog.findHasSendNodeHandlerIds", params);
		if (hasHandles != null && !hasHandles.isEmpty()) {
			Long count = (Long) hasHandles.get(0);
			if (count > 0) {
				return true;
			}
		}
		return false;
	}
	
	private String getSendNodeIdForCurr(TaskExecutionContext context) {
		// 查找当前用户处理过的发送节点
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", context.getProcessInstance().getFdId());
		params.put("handlerIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		params.put("fdTaskType", new SendNode().getType());
		List<?> nodes = accessManager.findValue("LbpmHistoryExpecterLog.findSendNodeByHandlerIds", params);
		if (nodes != null && !nodes.isEmpty()) {
			// Only the first send node id the query returns is used, and null means the user
			// handled no send node.
			return (String) nodes.get(0);
		}
		return null;
	}

}
