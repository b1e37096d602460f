/*
 * Sends reminder notices to the handlers still expected at the current node and writes one press
 * log per reminded person. execute gathers the active expecter logs for the process's current
 * node, groups their handlers by task, and resolves each task id to a TaskInstance through its
 * task type's provider. For each task it reads the static cache for a per-user, per-task cooldown
 * date and skips the task while that date is not yet past; otherwise it sends a press-flagged
 * notification built from one shared message key. After the loop it fires LbpmDrafterPressEvent
 * and returns the empty result, while the remaining overrides supply the opinion text and audit
 * note settings.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.drafter;

import com.selnotix.kmss.sys.cache.KmssCache;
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
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpmservice.support.actions.LbpmHistoryWorkitemAction;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmPressLog;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LbpmDrafterPressBehaviour extends AbstractManualOperationBehaviour {

	private Logger logger = LoggerFactory
			.getLogger(this.getClass());

	/**
	 * Shared by every instance and read in execute with a key per user and task; a Date stored
	 * there is the time until which reminding that task is held back.
	 */
	public static final KmssCache kmssCache = new KmssCache(LbpmHistoryWorkitemAction.class);

	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		// execute ends by returning this, so a press reports the shared empty result rather than a
		// completed one.
		return ExecuteResult.EMPTYRESULT;
	}

	/**
	 * No operation-specific checks are made, so any parameters pass this step.
	 */
	@Override
	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam)
			throws OperationCheckFailureExcepiton {
	}

	@Override
	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		logger.info("==LbpmDrafterPressBehaviour execute==");
		JSONObject paramObj = parameters.getParameterJson();
		// Runs before the loop, which reads context.getNotifyType() for every notification it
		// builds.
		putNotifyTypeIntoTemp(context, paramObj);
		Map<TaskInstance, List<SysOrgElement>> taskNotifyTargets = getTaskNotifyTargets(
				context, context.getExecuteParameters());
		// Built once and reused for every task's notification, so all reminders sent in one call
		// carry the same creator name and audit note text.
		NotifyMessageKey messageKey = getMessageKey(context, parameters);
		Iterator<Entry<TaskInstance, List<SysOrgElement>>> iters = taskNotifyTargets
				.entrySet().iterator();
		while (iters.hasNext()) {
			Entry<TaskInstance, List<SysOrgElement>> entry = iters.next();
			Object pressDateTime = null;
			TaskInstance taskInstance = entry.getKey();
			if (taskInstance != null) {
				logger.info("==taskInstance is null==" + taskInstance.getFdId());
				// The key joins the current user's id, the literal reminderCooldown and the task
				// id, so the cooldown is per user and per task; a null task skips the lookup and
				// is then always reminded.
				pressDateTime = kmssCache.get(UserUtil.getUser().getFdId() + "reminderCooldown" + taskInstance.getFdId());
			}

			if (pressDateTime == null) {
				logger.info("==pressDateTime is null==");
			} else {
				logger.info("==pressDateTime is not null==");
			}

			Long pressTimes = 0l;
			// If the cached value is not a Date the cast fails and pressTimes stays 0, which is
			// never at or after the current time, so the task is still reminded.
			try {
				pressTimes = pressDateTime == null ? 0l : ((Date)pressDateTime).getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}

			logger.info("pressTimes" + pressTimes);
			// Skip while the stored time is now or later: with 10:05 stored, a press at 10:00 is
			// skipped and one at 10:06 sends.
			if (pressDateTime != null && pressTimes >= new Date().getTime()) {
				continue;
			}

			// One notification per task, addressed to that task's grouped handlers and carrying
			// the context's main model, notify type and level.
			NotifyContext notifyContext = new NotifyContext(
					context.getMainModel(), entry.getValue(),
					context.getNotifyType(), 1, entry.getKey(),
					context.getNotifyLevel());
			notifyContext.setNotifyMessageKey(messageKey);
			// Written on every pass, always with the same context value, so the process keeps the
			// notify level used by the reminders.
			context.getProcessParameters().setInstanceParamValue(
					context.getProcessInstance(), "notifyLevel",
					context.getNotifyLevel());
			notifyContext.setPress(true);
			context.getServiceManager().getNotifyService()
					.send(notifyContext);

			//本地催办不放入待办也能记录催办日志
			List<SysOrgElement> sysOrgElementTargets =  entry.getValue();
			List<SysOrgPerson> sysOrgPersons = getSysOrgPersonsByOrgElement(sysOrgElementTargets,context);
			// Logs are written only when at least one person was resolved and a current user
			// exists, since that user becomes each log's creator.
			if(CollectionUtils.isNotEmpty(sysOrgPersons) && UserUtil.getUser() != null){
				for(int j=0;j<sysOrgPersons.size();j++){
					LbpmPressLog lbpmPressLog = new LbpmPressLog();

					lbpmPressLog.setDocCreateTime(new Date());
					lbpmPressLog.setDocCreator(UserUtil.getUser());

					// Each resolved person gets a separate log with this action key; a person
					// listed twice gets two logs.
					lbpmPressLog.setFdActionKey("draftPress");
					// Node and process ids come from the context, so every log in one call carries
					// the same ones. The workitem id comes from this entry's pressed task.
					LbpmNode tempNode = context.getNodeInstance();
					if ( tempNode != null) {
						lbpmPressLog.setFdNodeId(tempNode.getFdId());
					}
					LbpmProcess tempProcess = context.getProcessInstance();
					if (tempProcess != null) {
						lbpmPressLog.setFdProcessId(tempProcess.getFdId());
					}
					lbpmPressLog.setFdPressed(sysOrgPersons.get(j));
					LbpmWorkitem workitem = null;
					TaskInstance task = taskInstance;
					// Only an LbpmWorkitem task supplies a workitem id; for other task kinds or a
					// null task that field stays unset.
					if (task instanceof LbpmWorkitem) {
						workitem = (LbpmWorkitem) task;
					}

					if (workitem != null) {
						lbpmPressLog.setFdWorkitemId(workitem.getFdId());
					}
					context.getAccessManager().save(lbpmPressLog);
				}
			}

		}

		// 发布事件
		context.fire(new LbpmDrafterPressEvent(parameters));
		// Reached after the press event has fired, whether every task was reminded or all were
		// skipped by their cooldown.
		return getExecuteResult(context, parameters);
	}

	//得到人员信息
	private List<SysOrgPerson> getSysOrgPersonsByOrgElement(List<SysOrgElement> sysOrgElementTargets,TaskExecutionContext context){
		// Returns an empty list for null or empty input. Elements with org type 8 are passed
		// through the org parse service and cast to SysOrgPerson, those with type 4 add their
		// getFdPersons list, and other types add nothing; duplicates are kept.
		List<SysOrgPerson> sysOrgPersons = new ArrayList<>();

		if(CollectionUtils.isNotEmpty(sysOrgElementTargets)){
			for(int i=0;i<sysOrgElementTargets.size();i++){

				if(sysOrgElementTargets.get(i).getFdOrgType().intValue() == 8){
					SysOrgPerson sysOrgPerson = (SysOrgPerson) context.getServiceManager().getOrgParseService().format(sysOrgElementTargets.get(i));
					sysOrgPersons.add(sysOrgPerson);
				}

				if(sysOrgElementTargets.get(i).getFdOrgType().intValue() == 4){
					List<SysOrgPerson> sysOrgPersonTemps = sysOrgElementTargets.get(i).getFdPersons();

					if(CollectionUtils.isNotEmpty(sysOrgPersonTemps)){
						sysOrgPersons.addAll(sysOrgPersonTemps);
					}
				}
			}

			return sysOrgPersons;
		}

		return sysOrgPersons;
	}

	/**
	 * Groups the handlers of the node's active expecter logs by task id, keeping the task type of
	 * the first log seen for each id, then resolves each id to a TaskInstance. For logs (t1,A),
	 * (t1,B), (t2,C) the result maps t1's task to [A,B] and t2's task to [C]; a handler logged
	 * twice on one task appears twice.
	 */
	private Map<TaskInstance, List<SysOrgElement>> getTaskNotifyTargets(
			TaskExecutionContext context, ExecutionParameters executionParameters) {
		LbpmProcess process = context.getProcessInstance();
		Map<String, List<SysOrgElement>> taskIdNotifyTargets = new HashMap<>();
		Map<String, String> taskMap = new HashMap<>();
		List<LbpmExpecterLog> expecterLogs = getNodeActiveExpecterLogs(context);
		for (LbpmExpecterLog expecterLog : expecterLogs) {
			if (taskIdNotifyTargets.containsKey(expecterLog.getFdTaskId())) {
				taskIdNotifyTargets.get(expecterLog.getFdTaskId()).add(
						expecterLog.getFdHandler());
			} else {
				List<SysOrgElement> targets = new ArrayList<>();
				targets.add(expecterLog.getFdHandler());
				taskIdNotifyTargets.put(expecterLog.getFdTaskId(), targets);
				taskMap.put(expecterLog.getFdTaskId(),
						expecterLog.getFdTaskType());
			}
		}
		Map<TaskInstance, List<SysOrgElement>> taskNotifyTargets = new HashMap<>();
		Iterator<Entry<String, List<SysOrgElement>>> iters = taskIdNotifyTargets
				.entrySet().iterator();
		while (iters.hasNext()) {
			Entry<String, List<SysOrgElement>> entry = iters.next();
			String taskId = entry.getKey();
			String taskType = taskMap.get(taskId);
			TaskInstance taskInstance = getTask(taskId, taskType,
					process.getFdModelName(), executionParameters);
			taskNotifyTargets.put(taskInstance, entry.getValue());
		}
		return taskNotifyTargets;
	}

	private List<LbpmExpecterLog> getNodeActiveExpecterLogs(
			TaskExecutionContext context) {
		// Needs both a process and a node instance in the context; logs are matched by process id,
		// the node's fact node id and the active flag.
		Map<String, Object> params = new HashMap<>(3);
		params.put("fdProcessId", context.getProcessInstance().getFdId());
		params.put("fdFactId", context.getNodeInstance().getFdFactNodeId());
		params.put("fdIsActive", true);
		return context.getAccessManager().find(
				"LbpmExpecterLog.findLogByNodeFactIdAndActive", params);
	}

	private TaskInstance getTask(String taskId, String taskType,
			String fdModelName, ExecutionParameters executionParameters) {
		// The task type is looked up for the process's model name, and that type's provider loads
		// the task by id.
		TaskType task = TaskTypeManager.getInstance().getType(taskType,
				fdModelName);
		ITaskProvider provider = task.getTaskProvider();
		return provider.getTask(taskId, taskType, executionParameters);
	}

	private NotifyMessageKey getMessageKey(TaskExecutionContext context,
			OperationParameters parameters) {
		NotifyMessageKey messageKey = new NotifyMessageKey();
		// Uses the reminder message key; docCreator is filled with the process creator's name and
		// its language variants.
		messageKey
				.setMsgKey("sys-lbpmservice-support:lbpmProcess.operation.reminder.notify.currhandler");
		messageKey.addReplaceParameter(
				"docCreator",
				new NotifyTextHolder(context.getProcessInstance().getFdCreator()
						.getFdName(), LbpmLangUtil.getOrgNameLangJsonArray(context.getProcessInstance().getFdCreator()), "$org.fdName$",
						new Object[]{context.getProcessInstance().getFdCreator()}));
		String auditNote = getAuditNote(context, parameters.getParameterJson());
		// A note longer than 100 characters is cut to its first 100 plus an ellipsis, so a
		// 150-character note becomes 103 characters; null and shorter notes pass unchanged.
		if (auditNote != null && auditNote.length() > 100) {
			auditNote = auditNote.substring(0, 100) + "...";
		}
		messageKey.addReplaceParameter("auditNote",
				new NotifyTextHolder(auditNote));
		return messageKey;
	}

	@Override
	protected void adjustAuditNoteContext(TaskExecutionContext context,
			OperationParameters parameters, AuditNoteContext noteContext) {
		// Clears the action key on the audit note context for this operation.
		noteContext.setActionKey(null);
	}

	@Override
	protected String getActionNameForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		// A {0}-{1} pattern followed by %% and two resource keys separated by a semicolon.
		return "{0}-{1}%%sys-lbpmservice-operation-drafter:lbpmProcess.processor.identity.draft;sys-lbpmservice-operation-drafter:lbpmOperations.fdOperType.draft.press";
                // @resource(sys-lbpmservice-operation-drafter:lbpmProcess.processor.identity.draft)-----------@resource(sys-lbpmservice-operation-drafter:lbpmOperations.fdOperType.draft.press)
	}

	@Override
	protected String getActionInfoForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		// With language support on, the JSON form is returned; otherwise the request's operation
		// name is used and the press resource key is the fallback when that name is null.
		if (NodeInstanceUtils.isLangSuportEnabled()){
			return this.getActionInfoForOpinion4Lang( context, parameters);
		}
		String operationName = getOperationName(parameters);
		if (StringUtil.isNotNull(operationName)) {
			return operationName;
		}
		return "sys-lbpmservice-operation-drafter:lbpmOperations.fdOperType.draft.press";
		// @resource(sys-lbpmservice-operation-drafter:lbpmOperations.fdOperType.draft.press)
	}

	protected String getActionInfoForOpinion4Lang(
			TaskExecutionContext context, OperationParameters parameters) {
		// Builds {type: opr, value: operation type, def: operation name} but returns it only when
		// the name is not null; otherwise the plain press resource key is returned, as in the
		// non-language path.
		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", parameters.getOperationType());

		String operationName = getOperationName(parameters);
		opr.accumulate("def", operationName);
		if (StringUtil.isNotNull(operationName)) {
			return opr.toString();
		}
		return "sys-lbpmservice-operation-drafter:lbpmOperations.fdOperType.draft.press";
		// @resource(sys-lbpmservice-operation-drafter:lbpmOperations.fdOperType.draft.press)
	}

}
