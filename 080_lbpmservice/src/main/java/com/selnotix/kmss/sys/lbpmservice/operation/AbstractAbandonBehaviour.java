/*
 * Provides the shared flow for abandoning a process. `execute` copies optional JSON options into
 * temp data and sets the expected main model status to "00". It then notifies the handlers still
 * active anywhere in the process and jumps to the process's finished node. The subclass event
 * fires only when the result status is "30". Subclasses supply that event and the notification
 * message key, and may filter the recipients through the list-based `getNotifyElements` hook.
 */
package com.selnotix.kmss.sys.lbpmservice.operation;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 作废执行基类
 */
public abstract class AbstractAbandonBehaviour
		extends
			AbstractManualOperationBehaviour {
	/**
	 * Ends the process by taking the finished node's id and reporting `COMPLETEDESULT`.
	 */
	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		// 跳转到结束节点，用于流程结束
		ProcessDefinition processDef = context.getProcessDefinition();
		NodeDefinition nodeDef = processDef.getFinished();
		context.takeNodeId(nodeDef.getId());
		return ExecuteResult.COMPLETEDESULT;
	}

	/**
	 * The notification is sent before `getExecuteResult` makes the jump, so recipients are read
	 * while their expecter logs are still active.
	 */
	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		// The JSON options are parsed only when a parameter string is present; otherwise the temp
		// data is left untouched.
		if (StringUtil.isNotNull(parameters.getParameter())) {
			JSONObject json = parameters.getParameterJson();
			putNotifyOnFinishIntoTemp(context, json);
			putNotifyTypeIntoTemp(context, json);
		}
		context.getExecuteParameters().setExpectMainModelStatus("00");
		sendNotify(context);
		ExecuteResult result = getExecuteResult(context, parameters);
		// A subclass overriding `getExecuteResult` with another status will not trigger
		// `fireOperationEvent`.
		if ("30".equals(result.getStatus()))
			fireOperationEvent(context, parameters);
		return result;
	}

	/**
	 * Performs no checks, so abandoning never fails validation here.
	 */
	public void checkData(OperationCheckerParameters checkerParam,
			OperationParameters opParam) throws OperationCheckFailureExcepiton {
	}

	protected abstract void fireOperationEvent(TaskExecutionContext context,
			OperationParameters parameters);

	/**
	 * Recipients come from `getNotifyElements` and the message key from the subclass, sent with
	 * notify type 2.
	 */
	protected void sendNotify(TaskExecutionContext context) {
		NotifyContext notifyContext = new NotifyContext(
				getNotifyElements(context), context.getNotifyType(),
				2,
				context.getProcessInstance(), context.getNotifyLevel());
		notifyContext.setNotifyMessageKey(this.getNotifyMessageKey(context));
		context.getServiceManager().getNotifyService().send(notifyContext);
	}

	/**
	 * Copies the active handlers into a new list before passing it to the overridable hook.
	 */
	protected List<SysOrgElement> getNotifyElements(
			TaskExecutionContext context) {
		List<SysOrgElement> notifyElements = new ArrayList<SysOrgElement>();
		// 取活动节点中的处理人
		ArrayUtil.concatTwoList(getExpecters(context), notifyElements);
		return getNotifyElements(notifyElements);
	}

	/**
	 * Returns the list unchanged; subclasses can override this to filter or extend recipients.
	 */
	protected List<SysOrgElement> getNotifyElements(
			List<SysOrgElement> elements) {
		return elements;
	}

	/**
	 * Selects active handlers across the whole process by process id, not just those of a single
	 * node.
	 */
	private List<SysOrgElement> getExpecters(TaskExecutionContext context) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("fdProcessId",
				context.getProcessInstance().getFdId());
		parameters.put("fdIsActive", true);
		return context.getAccessManager().find(
				"LbpmExpecterLog.findHandlersByProcessIdAndActive",
				parameters);
	}

	@SuppressWarnings("unused")
	private List<SysOrgElement> getHistoryHandlers(
			TaskExecutionContext context) {
		LbpmProcess process = context.getProcessInstance();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("processId", process.getFdId());
		parameters.put("nodeIds", this.getActiveNodeIds(process));
		return context.getAccessManager().find(
				"LbpmHistoryWorkitem.findHandlersByProcessIdAndNodeIds",
				parameters);
	}

	/**
	 * Collects the id of every node in `getFdNodes` without filtering by status.
	 */
	private List<String> getActiveNodeIds(LbpmProcess process) {
		List<String> nodeIds = new ArrayList<String>();
		for (LbpmNode node : process.getFdNodes()) {
			nodeIds.add(node.getFdId());
		}
		return nodeIds;
	}

	/**
	 * Supplies the message key that `sendNotify` attaches to the abandon notification.
	 */
	protected abstract NotifyMessageKey getNotifyMessageKey(
			TaskExecutionContext context);
}
