/*
 * Ends a running process on the system's behalf. execute first uses checkStatus to require that
 * the execution is not suspended and that the process status is "20", which the warnings call
 * active. It then sets the expected main model status to "00", removes notifications for every
 * node, and writes an audit note. Next it notifies the creator and the active handlers, and
 * finally calls getExecuteResult to move the context to the finished node. Optional JSON
 * parameters can replace the audit action key, the action text and the notice message key.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.system;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.support.pvm.ExecutionLocker;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统自动废弃操作行为类
 */
public class LbpmSystemAbandonOperationBehaviour extends AbstractOperationBehaviour {

	/**
	 * Created per runtime class, so a subclass logs under its own name.
	 */
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Default audit action key; execute replaces it with a non-empty actionKey parameter.
	 */
	public static final String ACTION_KEY = "system_abandon";

	/**
	 * Points the context at the process definition's finished node and reports completion; execute
	 * calls it last, after the audit note and notice are written.
	 */
	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		ProcessDefinition processDef = context.getProcessDefinition();
		NodeDefinition nodeDef = processDef.getFinished();
		context.takeNodeId(nodeDef.getId());
		return ExecuteResult.COMPLETEDESULT;
	}

	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam) throws OperationCheckFailureExcepiton {
		// 无需校验
	}

	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		// 如果当前执行路径被挂起或流程未激活，不进行自动废弃
		if (!checkStatus(context)) {
			// When the status check fails, nothing is changed, removed, recorded or sent.
			return ExecuteResult.EMPTYRESULT;
		}

		// 更新流程状态为废弃
		context.getExecuteParameters()
				.setExpectMainModelStatus("00");

		// 删除流程所有节点的待办
		for (LbpmNode node : context.getProcessInstance().getFdNodes()) {
			// Removal is requested for every node instance of the process, not just the current
			// node.
			context.getServiceManager().getNotifyService().remove(
					context.getMainModel(), node);
		}

		// A fixed prefix to which a message key is appended below; for example, a parameter
		// actionName of "a:b" yields the prefix followed by "a:b" and also sets actionInfo to
		// "a:b".
		String actionName = "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.system;";
		String actionInfo = "sys-lbpmservice-operation-system:lbpmOperations.fdOperType.processor.abandon";
		// The raw parameter must be something JSONObject.fromObject accepts; parse errors are not
		// caught here and propagate out of execute after the status has already been set.
		JSONObject paramObj = JSONObject.fromObject(parameters.getParameter());
		if (paramObj.has("actionName")) {
			String paramActionName = paramObj.getString("actionName");
			if (StringUtil.isNotNull(paramActionName)) {
				actionName += paramActionName;
				actionInfo = paramActionName;
			} else {
				// A missing key and an empty actionName both fall back to the default abandon key,
				// and actionInfo keeps its default.
				actionName += "sys-lbpmservice-operation-system:lbpmOperations.fdOperType.processor.abandon";
			}
		} else {
			actionName += "sys-lbpmservice-operation-system:lbpmOperations.fdOperType.processor.abandon";
		}

		String actionKey = ACTION_KEY;
		if (paramObj.has("actionKey")) {
			String paramActionKey = paramObj.getString("actionKey");
			if (StringUtil.isNotNull(paramActionKey)) {
				actionKey = paramActionKey;
			}
		}
		AuditNoteContext auditNoteContext = new AuditNoteContext(context,
				actionKey, actionName, actionInfo, null);
		context.getServiceManager().getLbpmAuditNoteAccessService().add(
				auditNoteContext);

		// 通知流程创建者和当前处理人流程被废弃了
		String notifyMessageKey = "sys-lbpmservice:lbpmProcess.system.stop.notify.abandon";
		if (paramObj.has("notifyMessageKey")) {
			String paramNotifyMessageKey = paramObj.getString("notifyMessageKey");
			if (StringUtil.isNotNull(paramNotifyMessageKey)) {
				notifyMessageKey = paramNotifyMessageKey;
			}
		}
		// The notice is sent before getExecuteResult moves the context to the finished node.
		sendNotify(context, notifyMessageKey);
		return getExecuteResult(context, parameters);
	}

	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		ExecutionLocker locker = ExecutionLocker.getInstance();
		// The operation is available only while ExecutionLocker reports the current task as
		// locked.
		return locker.isLocked(checkParam.getTask());
	}

	protected boolean checkStatus(TaskExecutionContext execution) {
		// Suspension is checked before status; either failure logs a warning and returns false,
		// which execute turns into EMPTYRESULT.
		if (execution.getExecution().isSuspended()) {
			if (logger.isWarnEnabled()) {
				logger.warn("当前执行路径："
						+ execution.getExecution().getFdId() + "挂起，不进行自动废弃");
			}
			return false;
		}

		LbpmProcess process = execution.getProcessInstance();
		if (!"20".equals(process.getFdStatus())) {
			if (logger.isWarnEnabled()) {
				logger.warn("流程实例：" + process.getFdId() + "没有激活，不进行自动废弃");
			}
			return false;
		}

		return true;
	}

	protected void sendNotify(TaskExecutionContext context,
			String notifyMessageKey) throws Exception {
		// 获取通知方式
		String notifyType = new LbpmBaseInfo().getSystemNotifyType();
		// 构建通知对象
		NotifyContext notifyContext = new NotifyContext(context
				.getMainModel(), getNotifyTargets(context), notifyType,
				2, context.getTask(), context
						.getNotifyLevel());
		// The key string is wrapped through getNotifyMessageKey, which a subclass can override to
		// change the message.
		notifyContext.setNotifyMessageKey(getNotifyMessageKey(notifyMessageKey));
		// The notice's document creator is set to the admin person from the org parse service, not
		// to the process creator.
		notifyContext.setDocCreator(context.getServiceManager()
				.getOrgParseService().getAdminPerson());
		send(context, notifyContext);
	}

	protected void send(TaskExecutionContext execution, NotifyContext notifyContext) {
		// The task passed to the NotifyContext constructor is cleared before sending.
		notifyContext.setTask(null);
		execution.getServiceManager().getNotifyService()
				.send(notifyContext);
	}

	protected NotifyMessageKey getNotifyMessageKey(String notifyMessageKey) {
		return new NotifyMessageKey(notifyMessageKey);
	}

	protected List<SysOrgElement> getNotifyTargets(TaskExecutionContext execution) {
		List<SysOrgElement> notifyElements = new ArrayList<SysOrgElement>();
		// The process creator goes in first; the active handlers from getExpecters are combined
		// with this list through ArrayUtil.concatTwoList, and no duplicate filtering is done here.
		notifyElements.add(execution.getProcessInstance().getFdCreator());
		ArrayUtil
				.concatTwoList(getExpecters(execution), notifyElements);
		return notifyElements;
	}

	private List<SysOrgElement> getExpecters(TaskExecutionContext context) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters
				.put("fdProcessId", context.getProcessInstance().getFdId());
		parameters.put("fdIsActive", true);
		// Named query for the handlers of this process that have fdIsActive set to true.
		return context.getAccessManager().find(
				"LbpmExpecterLog.findHandlersByProcessIdAndActive", parameters);
	}
}
