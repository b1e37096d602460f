/*
 * Shared base for returning a task to an earlier handler. Subclasses implement execute and
 * getExecuteResult and call the helpers here to build a workitem for that handler, find who the
 * handler was, stamp the history workitem's finish date and notify the node's active handlers.
 * Every helper reads from the TaskExecutionContext it is given and keeps no state of its own.
 * sendNotify chains findNodeExpecters, getNodeActiveExpecterLogs and getNotifyMessageKey to build
 * a single notification.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.historyhandler;

import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.task.WorkitemUtils;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 前办退回操作的公共处理
 *
 */
abstract class BackOperator {
	// 执行退回操作
	abstract ExecuteResult execute(TaskExecutionContext context, OperationParameters params) throws Exception;

	/**
	 * Subclasses build the result separately from execute, so execute can do its work first and
	 * then hand back this result.
	 */
	abstract ExecuteResult getExecuteResult(TaskExecutionContext context, OperationParameters params);

	/*
	 * 创建指定处理人的工作项
	 */
	protected LbpmWorkitem createRepalceWorkitem(TaskExecutionContext context, String taskType, SysOrgElement expecter) {
		// The new workitem takes its node and process from the context; only the expecter is
		// replaced, so the caller chooses who receives it.
		LbpmWorkitem workitem = WorkitemUtils.newWorkitem(context, taskType);
		workitem.setFdExpecter(expecter);
		return workitem;
	}

	/**
	 * 获取当前节点类型对应的子任务类型
	 *
	 */
	protected String getWorkitemType(TaskExecutionContext context) {
		// The sub-task type comes from the node type registered for the current node's activity
		// type and model name, so it varies with the kind of node being returned.
		String type = context.getNodeInstance().getFdActivityType();
		String modelName = context.getExecuteParameters().getModelName();
		NodeTypeManager manager = NodeTypeManager.getInstance();
		return ((NodeType) (Object) manager.getType(type, modelName)).getSubTaskType();
	}

	/*
	 * 通过前办的任务Id找到前办人员，或当前人
	 */
	protected SysOrgElement getBackToExpecter(TaskExecutionContext context, String backToTaskId) {
		// Loads the history workitem by the id of the earlier task. The final true argument is
		// passed through to the access manager.
		LbpmHistoryWorkitem historyWorkitem = context.getAccessManager().get(LbpmHistoryWorkitem.class, backToTaskId, true);
		if (historyWorkitem != null) {
			return historyWorkitem.getFdExpecter();
		}
		// If no history workitem matches the id, the current user becomes the expecter, so a
		// return is still assigned to someone.
		return UserUtil.getUser();
	}

	// 发送消息
	protected void sendNotify(TaskExecutionContext context) throws Exception {
		List<SysOrgElement> notifyList = new ArrayList<SysOrgElement>();
		// Copies the active handlers into a fresh list, which is what NotifyContext receives.
		ArrayUtil.concatTwoList(findNodeExpecters(context), notifyList);
		// Stops before reading any setting when the node has no active expecter logs, since there
		// is nobody to notify.
		if (ArrayUtil.isEmpty(notifyList)) {
			return;
		}
		LbpmSetting setting = new LbpmSetting();
		// When the withdraw-approve setting is the string "true", no message is sent. Any other
		// value, including null, lets the notification go out.
		String isNotSendNotice = setting.getIsWithdrawalApproveNotSendNotice();
		if ("true".equals(isNotSendNotice)) {
			return;
		}
		String isChangeNotifyType = new LbpmSetting().getIsChangeNotifyType();
		NotifyContext notifyContext = null;
		// The change-notify-type setting only picks the third NotifyContext argument: 2 when it is
		// "true", otherwise 4. The other arguments are the same in both branches.
		if (StringUtil.isNotNull(isChangeNotifyType) && "true".equals(isChangeNotifyType)) {
			notifyContext = new NotifyContext(notifyList, context.getNotifyType(), 2, context.getProcessInstance(),
					context.getNotifyLevel());
		} else {
			notifyContext = new NotifyContext(notifyList, context.getNotifyType(), 4, context.getProcessInstance(),
					context.getNotifyLevel());
		}
		// Ties the notification to the current node instance, so it refers to the node being
		// returned.
		notifyContext.setTask(context.getNodeInstance());
		notifyContext.setNotifyMessageKey(getNotifyMessageKey(context));
		context.getServiceManager().getNotifyService().send(notifyContext);
	}

	/*
	 * 查找当前节点处理人员
	 */
	private List<SysOrgElement> findNodeExpecters(TaskExecutionContext context) {
		List<SysOrgElement> expecters = new ArrayList<SysOrgElement>();
		// Each active expecter log contributes its handler, so one handler holding several active
		// logs appears more than once.
		for (LbpmExpecterLog log : getNodeActiveExpecterLogs(context)) {
			expecters.add(log.getFdHandler());
		}
		return expecters;
	}

	/**
	 * Finds the expecter logs on this process whose fact node id matches the current node and that
	 * are still active, so handlers on other nodes or on finished logs are left out.
	 */
	private List<LbpmExpecterLog> getNodeActiveExpecterLogs(TaskExecutionContext context) {
		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put("fdProcessId", context.getProcessInstance().getFdId());
		params.put("fdFactId", context.getNodeInstance().getFdFactNodeId());
		params.put("fdIsActive", true);
		return context.getAccessManager().find("LbpmExpecterLog.findLogByNodeFactIdAndActive", params);
	}

	// 获取消息内容
	protected NotifyMessageKey getNotifyMessageKey(TaskExecutionContext context) {
		NotifyMessageKey messageKey = new NotifyMessageKey();
		// The current user is the person performing the return and fills the historyhandler
		// placeholder, with the org name in each language.
		SysOrgPerson user = UserUtil.getUser();
		messageKey.setMsgKey(
				"sys-lbpmservice-operation-historyhandler:lbpmProcess.historyhandler.default.notify.currhandler");
		messageKey.addReplaceParameter("historyhandler", new NotifyTextHolder(user.getFdName(),
				LbpmLangUtil.getOrgNameLangJsonArray(user), "$org.fdName$", user));
		// The oprName placeholder gets the localized return-operation label plus per-language
		// operation names taken from the node definition for the current operation type.
		messageKey.addReplaceParameter("oprName",
				new NotifyTextHolder(ResourceUtil.getString(
						"lbpmOperations.fdOperType.historyhandler.back",
						"sys-lbpmservice-operation-historyhandler"),
						LbpmLangUtil
								.getOprNameLangJsonArray(context.getNodeDefinition(),
										context.getExecuteParameters().getOptType().getType())));
		return messageKey;
	}

	/**
	 * Sets the finish date of the earlier task's history workitem to now and saves it. Nothing
	 * happens if no workitem matches the id.
	 */
	protected void updateHistoryTaskfinishDate(TaskExecutionContext context,String backToTaskId) {
		LbpmHistoryWorkitem historyWorkitem = context.getAccessManager().get(LbpmHistoryWorkitem.class, backToTaskId, true);
		if (historyWorkitem != null) {
			historyWorkitem.setFdFinishDate(new Date());
			context.getAccessManager().update(historyWorkitem);
		}
	}
}
