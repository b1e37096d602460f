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
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.pvm.execution.TaskExecution;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.RecoverSubProcessNode;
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
 * 流程暂停操作行为类
 */
public class ProcessSuspendOperationBehaviour extends AbstractManualOperationBehaviour {
	
	@Override
	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		
		// Recover-subprocess nodes never get this operation, whatever the process status is.
		if (checkParam.getNodeDefinition() instanceof RecoverSubProcessNode) {
			return false;
		}
		// "20": running
		if ("20".equals(checkParam.getProcess().getFdStatus())
				&& !checkParam.getProcessExecution().isSuspended()) {
			// Both tests must pass, so an execution that is already suspended is not offered a
			// second suspend even while the status is still "20".
			return true;
		}
		// Any other status lands here, including "40", which execute sets itself.
		return false;
	}
	
	@Override
	public void checkData(OperationCheckerParameters checkParam, OperationParameters operParam)
			throws OperationCheckFailureExcepiton {
		
	}
	
	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext context, OperationParameters parameters) {
		// No follow-up data is produced, and execute returns this same value.
		return ExecuteResult.EMPTYRESULT;
	}

	@Override
	protected String getActionNameForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		// Returns a fixed string: the pattern "{0}-{1}", then "%%", then two resource keys joined
		// by ';'.
		return "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.authority;sys-lbpmservice:lbpmOperations.fdOperType.admin.suspend";
	}
	
	@Override
	protected String getActionInfoForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		return "sys-lbpmservice:lbpmOperations.fdOperType.admin.suspend";
	}
	
	@Override
	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		TaskExecution tExecution = context.getExecution();
		tExecution.getProcessExecution().suspend();
		BaseNotifyContext baseNotifyContext = new BaseNotifyContext(context.getMainModel(),
				context.getProcessInstance(), context.getNotifyLevel());
		List<String> fdIds = context.getServiceManager().getNotifyService().setTodoSuspend(baseNotifyContext);
		ProcessParametersWrapper parametersWrapper = new ProcessParametersWrapper(context.getProcessParameters());
		parametersWrapper.addInstanceParamValue(context.getProcessInstance(), "suspend_todo_ids", fdIds);
		
		LbpmProcess process = context.getProcessInstance();
		// "40": suspended
		process.setFdStatus("40");
		// Persists the status change through the access manager. Without this call only the
		// in-memory process object would show "40".
		context.getAccessManager().update(process);
		
		JSONObject paramObj = JSONObject.fromObject(parameters.getParameter());
		// This runs before sendNotify, which reads the notify type back from the context.
		putNotifyTypeIntoTemp(context, paramObj);
		// Notification happens only when the setting is exactly "true". A null value or any other
		// text skips it.
		String isNotifyCurrentHandler = new LbpmSetting().getIsNotifyCurrentHandler();
		if("true".equals(isNotifyCurrentHandler)){
			sendNotify(context);
		}
		// The event fires last, after the status is saved and any notice is sent.
		context.fire(new ProcessSuspendOperationEvent(parameters));
		return getExecuteResult(context, parameters);
	}
	
	/**
	 * Builds one notice addressed to the handlers from findHandlersOnProcess. Its "oprName"
	 * placeholder holds the operation's localized name, both as a resolved string and as a
	 * per-language JSON array. It records the notify level on the instance and then sends the
	 * notice.
	 */
	private void sendNotify(TaskExecutionContext context) {
		String messageKey = "sys-lbpmservice-operation-admin:lbpmProcess.privileger.default.notify.currhandler";
		NotifyContext notifyContext = new NotifyContext(context.getMainModel(),
				findHandlersOnProcess(context), messageKey, context.getNotifyType(),
				4, context.getTask(), context.getNotifyLevel());
		notifyContext.putReplaceText("oprName",
				new NotifyTextHolder(ResourceUtil.getString(operationType.getMessageKey()),
						LbpmLangUtil.getMsgKeyLangJsonArray(operationType.getMessageKey())));
		context.getProcessParameters().setInstanceParamValue(context.getProcessInstance(), "notifyLevel",
				context.getNotifyLevel());
		context.getServiceManager().getNotifyService().send(notifyContext);
	}
	
	/**
	 * Loads the active expecter logs of this process through a named query and keeps the handler
	 * of each log whose handler type is "1" or "3". A null result gives an empty list. No
	 * duplicates are removed, so a handler on two logs appears twice.
	 */
	private List<SysOrgElement> findHandlersOnProcess(TaskExecutionContext context) {
		List<SysOrgElement> handlers = new ArrayList<>();
		Map<String, Object> paramInfo = new HashMap<>();
		paramInfo.put("processId", context.getProcessInstance().getFdId());
		paramInfo.put("isActive", true);
		List<LbpmExpecterLog> expecterLogs = context.getAccessManager()
				.find("LbpmExpecterLog.findActiveByProcessId", paramInfo);
		if (expecterLogs != null) {
			for (LbpmExpecterLog expecterLog : expecterLogs) {
				if ("1".equals(expecterLog.getFdHandlerType())
						|| "3".equals(expecterLog.getFdHandlerType())) {
					handlers.add(expecterLog.getFdHandler());
				}
			}
		}
		return handlers;
	}
}
