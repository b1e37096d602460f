/*
 * An administrator operation that ends a running process by jumping straight to its definition's
 * finish node. It is offered only while the execution is not suspended. execute records the
 * expected main model status, copies the optional rerunIfError flag and the notify type from the
 * JSON parameter into temporary parameters, and may notify the current handlers. It then fires
 * LbpmAdminPassEvent and, last of all, getExecuteResult points the context at the finish node and
 * returns the completed result.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LbpmAdminPassBehaviour extends AbstractManualOperationBehaviour {

	@Override
	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		// A suspended execution hides this operation, so it cannot be used until
		// ProcessResumeOperationBehaviour, which requires suspension, has resumed the process.
		return !checkParam.getExecution().isSuspended();
	}

	/**
	 * Used in this class only to log a failure inside sendNotifyIfPossible.
	 */
	private static Logger logger = LoggerFactory.getLogger(LbpmAdminPassBehaviour.class);

	/**
	 * execute calls this as its final step, after the notification and the event, so the jump
	 * target is set only once everything else has run.
	 */
	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		context.takeNodeId(getEndNodeId(context));//直接跳转到结束节点，然后自动走完
		return ExecuteResult.COMPLETEDESULT;
	}

	/**
	 * With no finish node in the definition this throws WorkflowRuntimeException; by then execute
	 * has already sent notifications and fired the event.
	 */
	private String getEndNodeId(TaskExecutionContext context) {
		ProcessDefinition process = context.getProcessDefinition();
		NodeDefinition node = process.getFinished();
		if (node == null) {
			throw new WorkflowRuntimeException("没找到结束节点");
		}
		return node.getId();
	}

	@Override
	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam)
			throws OperationCheckFailureExcepiton {

	}

	@Override
	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		// Records the status code "30" in the execute parameters before any notification or jump.
		context.getExecuteParameters().setExpectMainModelStatus("30");
		JSONObject paramObj = JSONObject.fromObject(parameters.getParameter());
		// The key is copied only when present, so a parameter without rerunIfError leaves the
		// temporary parameters untouched.
		if (paramObj.has("rerunIfError")) {
			String rerunIfError = paramObj.getString("rerunIfError");
			context.getExecuteParameters().getTempParameters().put("rerunIfError", rerunIfError);
		}
		putNotifyTypeIntoTemp(context, paramObj);

		// Notification happens before the jump is requested, so handlers are looked up from the
		// process as it stands when the operation starts.
		sendNotifyIfPossible(context);

		// Listeners receive the original operation parameters through the event.
		context.fire(new LbpmAdminPassEvent(parameters));
		return getExecuteResult(context, parameters);
	}

	@Override
	protected String getActionNameForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		// The layout is placeholders {0} and {1}, then "%%", then two message keys separated by
		// ";": an authority identity key and the finish-pass operation key.
		return "{0}-{1}%%sys-lbpmservice-operation-admin:lbpmProcess.processor.identity.authority;sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.finishpass";
	}

	@Override
	protected String getActionInfoForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		return "sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.finishpass";
	}

	/**
	 * 强制完成-是否给当前处理人发待办
	 */
	private void sendNotifyIfPossible(TaskExecutionContext context){

		// An empty handler list returns at once, so neither the setting nor the notify service is
		// touched.
		List<SysOrgElement> approvalHandlers = findApprovalingHandlers(context);
		if (approvalHandlers.isEmpty()) {
			return;
		}
		// Any exception from reading the setting or sending is logged and swallowed, so a
		// notification problem never stops the pass operation.
		try {
			LbpmSetting setting = new LbpmSetting();
			String isNotifyCurrentHandler = setting.getIsNotifyCurrentHandler();
			// Only the exact string "true" turns notification on; null or any other value skips
			// it.
			if ("true".equals(isNotifyCurrentHandler)) {
				String messageKey = "sys-lbpmservice-operation-admin:lbpmProcess.privileger.default.notify.currhandler";
				NotifyContext  notifyContext = new NotifyContext(context.getMainModel(), approvalHandlers,
						messageKey, context.getNotifyType(), 2, context.getTask(),context.getNotifyLevel());
				// The oprName text pairs the localized finish-pass label with the multilingual
				// JSON for this operation type's message key.
				notifyContext.putReplaceText("oprName", new NotifyTextHolder(ResourceUtil.getString("lbpmOperations.fdOperType.processor.finishpass", "sys-lbpmservice-operation-admin"),
						LbpmLangUtil.getMsgKeyLangJsonArray(this.operationType.getMessageKey())));
				context.getServiceManager().getNotifyService()
						.send(notifyContext);
			}
		} catch (java.lang.Exception e) {
			logger.error("获取特权人处理流程是否通知当前处理人出错!", e);
		}
	}

	/**
	 * 查找本流程有效的、处理人类型为1的处理人列表
	 * @param context
	 * @return
	 */
	private List<SysOrgElement> findApprovalingHandlers(TaskExecutionContext context){
		// Duplicates are kept: a person with two active type "1" logs appears twice in the list.
		List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
		Map<String,Object> paramInfo = new HashMap<String,Object>();
		paramInfo.put("processId", context.getProcessInstance().getFdId());
		paramInfo.put("isActive", true);
		List<LbpmExpecterLog> expecterLogs = context.getAccessManager()
				.find("LbpmExpecterLog.findActiveByProcessId", paramInfo);
		// A null query result is treated like no logs, giving an empty list.
		if (expecterLogs != null) {
			for (LbpmExpecterLog expecterLog : expecterLogs) {
				if ("1".equals(expecterLog.getFdHandlerType())) {
					handlers.add(expecterLog.getFdHandler());
				}
			}
		}
		return handlers;
	}
}
