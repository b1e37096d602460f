/*
 * Suspends a running node as an administrator operation. It is offered only while the process
 * status is "20" and the execution is not suspended. execute suspends the execution, suspends the
 * node's to-do items through the notify service, and saves their returned ids under
 * "suspend_todo_ids" on the node instance for the resume operation to reactivate. It then sets
 * "isAdminOperation" to "true" on the node, stores the notify type from the JSON operation
 * parameter, notifies current handlers when the setting allows, and fires
 * AdminNodeSuspendOperationEvent.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.BaseNotifyContext;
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

/**
 * 挂起
 */
public class AdminNodeSuspendOperationBehaviour extends
		AbstractManualOperationBehaviour {

	@Override
	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		// Mirrors the resume check with the suspended flag negated, so an already suspended
		// execution is not offered suspend again.
		if ("20".equals(checkParam.getProcess().getFdStatus())
				&& !checkParam.getExecution().isSuspended()) {
			return true;
		}
		return false;
	}

	/**
	 * Empty: whether the operation is allowed rests only on checkOperationInfo.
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
		// Same opinion pattern as resume except for the final resource key.
		return "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.authority;sys-lbpmservice:lbpmOperations.fdOperType.processor.suspend";
	}

	@Override
	protected String getActionInfoForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		return "sys-lbpmservice:lbpmOperations.fdOperType.processor.suspend";
	}

	@SuppressWarnings("unchecked")
	@Override
	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		// The execution is suspended first. The to-do items are suspended after it, and their ids
		// are kept so resume can reactivate exactly this set.
		context.getExecution().suspend();
		// 挂起待办
		BaseNotifyContext baseNotifyContext = new BaseNotifyContext(context
				.getMainModel(), context.getNodeInstance(), context
				.getNotifyLevel());
		// The BaseNotifyContext ties the request to the main model and this node instance; the ids
		// returned here are the ones stored below.
		List<String> fdIds = context.getServiceManager().getNotifyService()
				.setTodoSuspend(baseNotifyContext);
		// 将挂起的待办ID存入节点参数，恢复时使用
		new ProcessParametersWrapper(context.getProcessParameters())
				.addInstanceParamValue(context.getNodeInstance(),
						"suspend_todo_ids", fdIds);
		// The resume operation removes this marker again from the same node instance.
		context.getExecuteParameters().getProcessParameters().setInstanceParamValue(context.getNodeInstance(), "isAdminOperation", "true");
		
		// 通知方式写入临时参数
		JSONObject paramObj = JSONObject.fromObject(parameters.getParameter());
		// Placed before sendNotify, which reads context.getNotifyType().
		putNotifyTypeIntoTemp(context, paramObj);

		String isNotifyCurrentHandler = new LbpmSetting()
				.getIsNotifyCurrentHandler();
		// Notifies only when the setting is exactly "true"; the event below fires either way.
		if ("true".equals(isNotifyCurrentHandler)) {
			sendNotify(context);
		}
		context.fire(new AdminNodeSuspendOperationEvent(parameters));
		return getExecuteResult(context, parameters);
	}

	/**
	 * Works the same as the resume version. Recipients come from findHandlers and "oprName" gets
	 * the localized operationType message. The notify level is saved on the process instance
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
	 * Returns the handlers of active expecter logs for this process and fact node whose handler
	 * type is "1" or "3", or an empty list when the query returns null.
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
