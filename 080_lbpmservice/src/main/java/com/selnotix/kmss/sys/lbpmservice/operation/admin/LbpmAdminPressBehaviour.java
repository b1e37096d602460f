/*
 * An administrator "press" operation that re-notifies the active handlers of the context's current
 * node, with one notification per task. execute stores the notify type and groups the node's
 * active expecter logs by task id. It resolves each id to a TaskInstance through TaskTypeManager
 * and that type's task provider. A single message key, holding the document creator and a
 * truncated audit note, is shared by all the notifications, each marked as a press. After the loop
 * it fires LbpmAdminPressEvent and returns the empty result, and no node jump is requested
 * anywhere on this path.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskProvider;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualNodeAdminOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.sf.json.JSONObject;

public class LbpmAdminPressBehaviour extends
		AbstractManualNodeAdminOperationBehaviour {

	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		// Unlike the pass operation, nothing here calls takeNodeId, so the process stays on its
		// current node.
		return ExecuteResult.EMPTYRESULT;
	}

	@Override
	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam)
			throws OperationCheckFailureExcepiton {

	}

	@Override
	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		JSONObject paramObj = parameters.getParameterJson();
		putNotifyTypeIntoTemp(context, paramObj);

		Map<TaskInstance, List<SysOrgElement>> taskNotifyTargets = getTaskNotifyTargets(
				context, context.getExecuteParameters());
		// Built once before the loop, so every task's notification carries the same creator and
		// audit-note text.
		NotifyMessageKey messageKey = getMessageKey(context, parameters);
		Iterator<Entry<TaskInstance, List<SysOrgElement>>> iters = taskNotifyTargets
				.entrySet().iterator();
		while (iters.hasNext()) {
			Entry<TaskInstance, List<SysOrgElement>> entry = iters
					.next();

			// Each notification goes to every handler grouped under that task and carries the
			// resolved task instance.
			NotifyContext notifyContext = new NotifyContext(
					context.getMainModel(), entry.getValue(),
					context.getNotifyType(), 1, entry.getKey(), context.getNotifyLevel());
			notifyContext.setNotifyMessageKey(messageKey);
			// The same notifyLevel is written once per task; when no task has active logs, the
			// loop never runs and nothing is written.
			context.getProcessParameters().setInstanceParamValue(context.getProcessInstance(),"notifyLevel",context.getNotifyLevel());
			notifyContext.setPress(true);
			context.getServiceManager().getNotifyService().send(notifyContext);
		}

		// The event fires even when there was no one to notify.
		context.fire(new LbpmAdminPressEvent(parameters));
		return getExecuteResult(context, parameters);
	}

	/**
	 * Groups logs by task id, then resolves ids to task instances. Example: logs (t1,A), (t1,B),
	 * (t2,C) give {t1:[A,B], t2:[C]}, and each key is then replaced by its TaskInstance.
	 */
	private Map<TaskInstance, List<SysOrgElement>> getTaskNotifyTargets(
			TaskExecutionContext context,
			ExecutionParameters executionParameters) {
		LbpmProcess process = context.getProcessInstance();
		Map<String, List<SysOrgElement>> taskIdNotifyTargets = new HashMap<String, List<SysOrgElement>>();
		Map<String,String> taskMap=new HashMap<String,String>();
		List<LbpmExpecterLog> expecterLogs = getNodeActiveExpecterLogs(context);
		for (LbpmExpecterLog expecterLog : expecterLogs) {
			if (taskIdNotifyTargets.containsKey(expecterLog.getFdTaskId())) {
				taskIdNotifyTargets.get(expecterLog.getFdTaskId()).add(
						expecterLog.getFdHandler());
			} else {
				List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
				targets.add(expecterLog.getFdHandler());
				taskIdNotifyTargets.put(expecterLog.getFdTaskId(), targets);
				// The task type is taken only from the first log seen for each task id; later logs
				// with that id are not checked for a different type.
				taskMap.put(expecterLog.getFdTaskId(),expecterLog.getFdTaskType());
			}
		}
		Map<TaskInstance, List<SysOrgElement>> taskNotifyTargets = new HashMap<TaskInstance, List<SysOrgElement>>();
		Iterator<Entry<String, List<SysOrgElement>>> iters = taskIdNotifyTargets.entrySet().iterator();
		while(iters.hasNext()){
			Entry<String, List<SysOrgElement>> entry = iters.next();
			String taskId=entry.getKey();
			String taskType=taskMap.get(taskId);
			// The process's model name goes into the type lookup together with the task type.
			TaskInstance taskInstance = getTask(taskId, taskType, process.getFdModelName(),
					executionParameters);
			taskNotifyTargets.put(taskInstance, entry.getValue());
		}
		return taskNotifyTargets;
	}

	/**
	 * 获取流程的指定节点的有效日志实体
	 *
	 * @param context
	 * @return
	 */
	private List<LbpmExpecterLog> getNodeActiveExpecterLogs(
			TaskExecutionContext context) {
		// Sized for the three filters: process id, the current node's fact node id, and active
		// flag true.
		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put("fdProcessId", context.getProcessInstance().getFdId());
		params.put("fdFactId", context.getNodeInstance().getFdFactNodeId());
		params.put("fdIsActive", true);
		return context
				.getAccessManager().find(
						"LbpmExpecterLog.findLogByNodeFactIdAndActive", params);
	}

	private TaskInstance getTask(String taskId, String taskType, String fdModelName,
			ExecutionParameters executionParameters) {
		// The task type is looked up by type name and model name, and that type's provider builds
		// the TaskInstance from the id and the execution parameters.
		TaskType task = TaskTypeManager.getInstance()
				.getType(taskType, fdModelName);
		ITaskProvider provider = task.getTaskProvider();
		return provider.getTask(taskId, taskType, executionParameters);
	}

	private NotifyMessageKey getMessageKey(TaskExecutionContext context, OperationParameters parameters) {
		NotifyMessageKey messageKey = new NotifyMessageKey();
		messageKey
				.setMsgKey("sys-lbpmservice-support:lbpmProcess.operation.reminder.notify.currhandler");
		// The docCreator replacement carries the creator's plain name, the multilingual name JSON,
		// the "$org.fdName$" placeholder and the creator element itself.
		messageKey
				.addReplaceParameter("docCreator", new NotifyTextHolder(context
						.getProcessInstance().getFdCreator().getFdName(), LbpmLangUtil.getOrgNameLangJsonArray(context
						.getProcessInstance().getFdCreator()),
						"$org.fdName$", context.getProcessInstance()
						.getFdCreator()));
		// 拼装审批意见，过长时截断
		String auditNote = getAuditNote(context, parameters.getParameterJson());
		// For example, a 150-character note becomes its first 100 characters plus "...", 103 in
		// all; a note of exactly 100 characters is kept whole, and null passes through unchanged.
		if (auditNote != null && auditNote.length() > 100) {
			auditNote = auditNote.substring(0, 100) + "...";
		}

		messageKey.addReplaceParameter("auditNote", new NotifyTextHolder(
				auditNote));
		return messageKey;
	}

	@Override
	protected void adjustAuditNoteContext(TaskExecutionContext context,
			OperationParameters parameters, AuditNoteContext noteContext) {
	}

	@Override
	protected String getActionNameForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		return "{0}-{1}%%sys-lbpmservice-operation-admin:lbpmProcess.processor.identity.authority;sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.press";
	}

	@Override
	protected String getActionInfoForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		// A custom operation name in the parameters, when StringUtil.isNotNull accepts it, takes
		// precedence over the default press key.
		String operationName = getOperationName(parameters);
		if (StringUtil.isNotNull(operationName)) {
			return operationName;
		}
		return "sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.press";
	}

}
