/*
 * Resumes a suspended node as an administrator operation. It is offered only while the process
 * status is "20" and the execution is suspended. execute then resumes the execution and
 * reactivates the to-do items whose ids the suspend operation saved under "suspend_todo_ids" on
 * the same node instance. It also removes the "isAdminOperation" marker that suspend set, copies
 * the notify type from the JSON operation parameter, notifies the node's current handlers when the
 * setting allows, and fires AdminNodeResumeOperationEvent. sendNotify takes its recipients from
 * findHandlers.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.lbpmservice.util.ProcessParametersWrapper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class AdminNodeResumeOperationBehaviour extends
		AbstractManualOperationBehaviour {

	@Override
	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		// Uses the suspend check with the execution flag reversed, so for a process in status "20"
		// exactly one of suspend and resume is offered.
		if ("20".equals(checkParam.getProcess().getFdStatus())
				&& checkParam.getExecution().isSuspended()) {
			return true;
		}
		return false;
	}

	/**
	 * Left empty: no checks beyond checkOperationInfo are made before execute.
	 */
	@Override
	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam) throws OperationCheckFailureExcepiton {
	}

	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		return ExecuteResult.EMPTYRESULT;
	}

	@Override
	protected String getActionNameForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		// Action-name pattern for the opinion: a "{0}-{1}" template, then "%%" and two resource
		// keys joined by ";". It is the same as the suspend pattern except for the final key.
		return "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.authority;sys-lbpmservice:lbpmOperations.fdOperType.processor.resume";
	}

	@Override
	protected String getActionInfoForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		return "sys-lbpmservice:lbpmOperations.fdOperType.processor.resume";
	}

	@Override
	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		// The execution is resumed before the stored to-do ids are read and reactivated.
		context.getExecution().resume();
		// 激活已经挂起的待办，取消挂起的待办，恢复流程的时候，从临时变量里面获取这些待办，并将这些待办激活
		List<String> Ids = new ProcessParametersWrapper(
				context.getProcessParameters()).getInstanceParamValues(
						context.getNodeInstance(), "suspend_todo_ids");
		context.getServiceManager().getNotifyService().updateTodoByIds(Ids, 3,
				1, context.getNotifyLevel());
		
		
		// Drops the "isAdminOperation" marker that the suspend operation wrote on this node
		// instance.
		context.getExecuteParameters().getProcessParameters().removeInstanceParam(context.getNodeInstance(), "isAdminOperation");
		
		// 通知方式写入临时参数
		JSONObject paramObj = JSONObject.fromObject(parameters.getParameter());
		// Runs before sendNotify, which passes context.getNotifyType() into the notice it builds.
		putNotifyTypeIntoTemp(context, paramObj);

		String isNotifyCurrentHandler = new LbpmSetting()
				.getIsNotifyCurrentHandler();
		// Only the exact string "true" sends the notice; null or any other value skips it, while
		// the event below still fires.
		if ("true".equals(isNotifyCurrentHandler)) {
			sendNotify(context);
		}
		context.fire(new AdminNodeResumeOperationEvent(parameters));
		return getExecuteResult(context, parameters);
	}

	/**
	 * Builds a notice with the fixed admin message key for the handlers returned by findHandlers.
	 * The "oprName" placeholder gets the localized text and language array of the inherited
	 * operationType's message key. The notify level is stored as a process-instance parameter
	 * before the notice is sent.
	 */
	private void sendNotify(TaskExecutionContext context) {
		String messageKey = "sys-lbpmservice-operation-admin:lbpmProcess.privileger.default.notify.currhandler";
		NotifyContext notifyContext = new NotifyContext(context.getMainModel(),
				findHandlers(context),
				messageKey,
				context.getNotifyType(),
				4,
				context.getTask(),
				context.getNotifyLevel());
		notifyContext.putReplaceText("oprName", new NotifyTextHolder(ResourceUtil.getString(operationType.getMessageKey()), LbpmLangUtil.getMsgKeyLangJsonArray(operationType.getMessageKey())));
		context.getProcessParameters().setInstanceParamValue(context.getProcessInstance(), "notifyLevel", context.getNotifyLevel());
		context.getServiceManager().getNotifyService().send(notifyContext);
	}

	/**
	 * Loads the active expecter logs for this process and fact node id and keeps the handler of
	 * each log whose handler type is "1" or "3". A null query result or no match gives an empty
	 * list, never null.
	 */
	private List<SysOrgElement> findHandlers(TaskExecutionContext context) {
		List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
        Map<String, Object> paramInfo = new HashMap<String, Object>();
        paramInfo.put("fdProcessId", context.getProcessInstance().getFdId());
        paramInfo.put("fdFactId", context.getNodeInstance().getFdFactNodeId());
        paramInfo.put("fdIsActive", true);
        @SuppressWarnings("unchecked")
		List<LbpmExpecterLog> expecterLogs = context.getAccessManager().find("LbpmExpecterLog.findLogByNodeFactIdAndActive",paramInfo);
        if (expecterLogs != null) {
        	for (LbpmExpecterLog expecterLog:expecterLogs) {
        		if ("1".equals(expecterLog.getFdHandlerType()) || "3".equals(expecterLog.getFdHandlerType())) {
        			handlers.add(expecterLog.getFdHandler());
        		}
        	}
        	return handlers;
        } else {
        	return handlers;
        }
	}
}
