/*
 * Runs an assignment work item. On execute it keeps the assign task id on the work item, calls
 * updateTask, authorizes the formatted expecters, grants them main-document edit rights when the
 * node allows, and then waits for a signal. onTaskFinish takes the handlers from the expecter
 * logs, revokes their edit rights, moves each log to history and sets the finish-notification
 * options. signalForSubTaskFinished is the signal path: a per-work-item skip flag decides whether
 * the item takes its default transition and finishes or keeps waiting. The notify message key
 * depends on the assignType held in a JSON instance parameter.
 */
package com.selnotix.kmss.sys.lbpmservice.node.assignment;

import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogAccessService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualWorkitemBehaviour;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class AssignWorkitemBehaviour extends AbstractManualWorkitemBehaviour {

	@Override
	public void execute(TaskExecutionContext context) throws Exception {

		LbpmWorkitem workitem = (LbpmWorkitem) context.getTask();

		// Id passed in for this execution only; it may be null when the caller did not supply it.
		String assignTaskId = (String) context.getExecuteParameters()
				.getTempParameters().get("assignTaskId");
		String taskId = context.getProcessParameters().getInstanceParamValue(
				workitem, "assignTaskId");
		// The id is stored only when the work item holds none yet, so a later execution never
		// overwrites the first one.
		if (StringUtil.isNull(taskId)) {
			context.getProcessParameters().addInstanceParamValue(workitem,
					"assignTaskId", assignTaskId);
		}

		// 更新任务
		updateTask(context, workitem);

		// 添加文档编辑权限并授权
		addDocEditRight(context,
				doAuthorize(context, formatExpecter(context, workitem),
						getAuthorizeHolders(context, workitem)));

		// 等待信号
		context.waitForSignal();
	}

	/**
	 * 添加文档编辑权限(主文档、所有附件)
	 * @param context				执行上下文
	 * @param handlers				办理人列表
	 */
	private void addDocEditRight(TaskExecutionContext context,
			List<SysOrgElement> handlers) {
		// An empty handler list returns before the node definition is read.
		if (handlers.isEmpty()) {
			return;
		}

		AbstractManualNode node = (AbstractManualNode) context
				.getNodeDefinition();
		// When the node does not allow editing the main document, the handlers are still
		// authorized but get no edit right.
		if (node.isCanModifyMainDoc()) {
			// 赋予办理人编辑权限
			context.getServiceManager().getMainModelPerstenceService()
					.addMainModelEditRight(context, handlers);
		}

	}

	/**
	 * 删除文档编辑权限(主文档、所有附件)
	 * @param context				执行上下文
	 * @param expecterLogs			办理人记录列表
	 */
	private void removeDocEditRight(TaskExecutionContext context,
			List<LbpmExpecterLog> expecterLogs) {
		if (expecterLogs.isEmpty()) {
			return;
		}

		AbstractManualNode node = (AbstractManualNode) context
				.getNodeDefinition();
		if (node.isCanModifyMainDoc()) {
			// 取消办理人编辑权限
			List<SysOrgElement> editors = new ArrayList<SysOrgElement>();
			// One editor is collected per log, in log order; the handlers are not deduplicated.
			for (LbpmExpecterLog expecterLog : expecterLogs) {
				editors.add(expecterLog.getFdHandler());
			}
			context.getServiceManager().getMainModelPerstenceService()
					.removeMainModelEditRight(context, editors);
		}
	}

	@Override
	protected NotifyMessageKey getNotifyMessageKey(TaskExecutionContext context) {
		// Default key, kept when there is no assign info or when assignType is neither 10 nor 1.
		String _messageKey = "sys-lbpmservice-operation-assignment:lbpmProcess.handler.assign.notify.handler.all";// 全部子流程处理后才流转
		String assignTaskId = (String) context.getExecuteParameters()
				.getTempParameters().get("assignTaskId");
		if (StringUtil.isNotNull(assignTaskId)) {
			// 判断是否是单人处理完就流转
			String assignInfo = context.getProcessParameters()
					.getInstanceParamValue(context.getProcessInstance(),
							assignTaskId);
			// The assign info is stored on the process instance under a parameter named by the
			// assign task id itself. For example, {"assignType":10} gives the serial key, 1 gives
			// the single key, and 0 keeps the default.
			if (StringUtil.isNotNull(assignInfo)) {
				JSONObject json = JSONObject.fromObject(assignInfo);
				if (json != null && json.containsKey("assignType")) {
					int assignType = json.getInt("assignType");
					if (10 == assignType) {
						_messageKey = "sys-lbpmservice-operation-assignment:lbpmProcess.handler.assign.notify.handler.serial";
					} else if (1 == assignType) {
						_messageKey = "sys-lbpmservice-operation-assignment:lbpmProcess.handler.assign.notify.handler.single";
					}
				}
			}
		}
		NotifyMessageKey messageKey = new NotifyMessageKey();
		messageKey.setMsgKey(_messageKey);
		// 处理人
		SysOrgElement sysOrgElement = UserUtil.getUser();
		// The handler defaults to the current user; a fdAssigner temp parameter overrides it.
		if (context.getExecuteParameters().getTempParameters()
				.containsKey("fdAssigner")) {
			sysOrgElement = (SysOrgElement) context.getExecuteParameters()
					.getTempParameters("fdAssigner");
		}

		// The holder carries the plain name, the name in each language and a placeholder for the
		// current user.
		messageKey.addReplaceParameter("handler", new NotifyTextHolder(
				sysOrgElement.getFdName(),
				LbpmLangUtil.getOrgNameLangJsonArray(sysOrgElement),
				"$currentUser.fdName$", new Object[] { sysOrgElement }));
		String oprName = (String) context.getExecuteParameters()
				.getTempParameters().get("oprName");
		// With no oprName temp parameter, the official "assign" operation label is used.
		if (StringUtil.isNull(oprName)) {
			oprName = ResourceUtil.getOfficialString(
					"lbpmOperations.fdOperType.processor.assign",
					"sys-lbpmservice-operation-assignment");
		}
		messageKey.addReplaceParameter("oprName",
				new NotifyTextHolder(oprName,
						LbpmLangUtil.getOprNameLangJsonArray(
								context.getNodeDefinition(),
								context.getExecuteParameters().getOptType()
										.getType(), oprName)));

		return messageKey;
	}

	/**
	 * The expecter logs are fetched once and used for both steps, so edit rights are revoked from
	 * the same handlers whose logs then go to history.
	 */
	@Override
	protected void onTaskFinish(TaskExecutionContext context) throws Exception {
		// 删除文档编辑权限(主文档、所有附件)
		List<LbpmExpecterLog> expecterLogs = findExpecterLogs(context
				.getWorkitem());
		removeDocEditRight(context, expecterLogs);

		// 处理历史办理人记录
		ILbpmExpecterLogAccessService expecterLogService = context
				.getServiceManager().getLbpmExpecterLogAccessService();
		for (LbpmExpecterLog expecterLog : expecterLogs) {
			expecterLogService.moveToHistoryHandler(expecterLog);
		}

		Boolean notifyOnFinish = (Boolean) context.getExecuteParameters()
				.getTempParameters().get("notifyOnFinish");
		// Any value in the temp parameter wins, including false; only when it is absent does the
		// process definition decide.
		if (notifyOnFinish == null) {
			// 完成后是否通知：临时参数优先级高于流程定义，如果没有，就使用流程定义的完成后是否通知
			notifyOnFinish = context.getProcessDefinition().getNotifyOnFinish();
		}
		context.getWorkitem().setFdNotifyOnFinish(notifyOnFinish);

		// 设置通知方式（该待办的通知方式，高于流程通知方式）
		context.getWorkitem().setFdNotifyType(context.getNotifyType());
	}

	/**
	 * 子流程已结束
	 */
	public void signalForSubTaskFinished(TaskExecutionContext context)
			throws Exception {

		// Per-work-item flag; only the exact value "canSkip" lets the item pass.
		String isSkip = context.getProcessParameters().getInstanceParamValue(context.getWorkitem(), "isAssignPassSkip");
		if("canSkip".equals(isSkip)){
			// Set before the transition so later steps in the same execution can see that the pass
			// came from a rule set at run time.
			context.getExecuteParameters().getTempParameters().put("_isAssignPass", true);//是否流程中动态设置的规则 => 跳过后续审批环节
			// Cleared so the flag cannot make a later signal pass as well.
			context.getProcessParameters().removeInstanceParam(context.getWorkitem(), "isAssignPassSkip");
			context.takeDefaultTransition();
			// Runs after the transition, so rights and logs are cleaned up just as on a normal
			// finish.
			onTaskFinish(context);
		}else{
			// Any other non-empty value is discarded as well; when there is no value, nothing is
			// removed.
			if(StringUtil.isNotNull(isSkip)){
				context.getProcessParameters().removeInstanceParam(context.getWorkitem(), "isAssignPassSkip");
			}
			context.waitForSignal();
		}
	}

}
