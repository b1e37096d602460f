/*
 * Sends reminders to the pending handlers of the context node's active tasks and logs each
 * reminder sent. execute groups the active expecter logs of the context node's fact node by task
 * id, resolves each id to a task through its task type's provider, and skips tasks still inside a
 * per-user cooldown read from the static cache. For every other task it sends a press notification
 * carrying the truncated audit note, and saves one LbpmPressLog row per resolved person.
 * checkOperationInfo decides whether the press is offered, using the workitem ids that
 * PressInfoWorkitemListener stores under PRESS_HAS_OPT. The opinion helpers supply the text
 * recorded for the action.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.historyhandler;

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
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInfoLoader;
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

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;

/**
 * 从历史节点中催办
 */
public class LbpmHistoryHandlerPressBehaviour extends AbstractManualOperationBehaviour {

    /**
     * Injected through the setter below and used only by checkOperationInfo for the history
     * expecter log queries; execute saves its log rows through the context's access manager
     * instead.
     */
    private AccessManager accessManager;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	/**
	 * Static, so one cache is shared by all instances; execute reads a Date per user and task
	 * under the key user id + "reminderCooldown" + task id and treats it as the time until which
	 * reminders are held back. Nothing in this class writes to it.
	 */
	public  static final KmssCache kmssCache = new KmssCache(LbpmHistoryWorkitemAction.class);

    /**
     * execute returns this empty result after sending reminders, so a press yields no routing
     * result, unlike NodeBackOperator, which takes a node id and returns a completed result.
     */
    protected ExecuteResult getExecuteResult(TaskExecutionContext context, OperationParameters parameters) {
        return ExecuteResult.EMPTYRESULT;
    }

    /**
     * No data checks here; whether the press is offered at all is decided in checkOperationInfo.
     */
    public void checkData(OperationCheckerParameters checkParam, OperationParameters operParam) throws OperationCheckFailureExcepiton {
    }

    /**
     * Each task is handled on its own: a task in cooldown is skipped while the others still get
     * their reminder and log rows. The event fires once after the loop, even when every task was
     * skipped or no active expecter log was found.
     */
    public ExecuteResult execute(TaskExecutionContext context, OperationParameters parameters) throws Exception {
    	JSONObject paramObj = parameters.getParameterJson();
    	putNotifyTypeIntoTemp(context,paramObj);
        Map<TaskInstance, List<SysOrgElement>> taskNotifyTargets =
                getTaskNotifyTargets(context, context.getExecuteParameters());
        NotifyMessageKey messageKey = getMessageKey(context, parameters);

        //通知
        Iterator<Map.Entry<TaskInstance, List<SysOrgElement>>> iters = taskNotifyTargets.entrySet().iterator();
        while (iters.hasNext()) {
            Map.Entry<TaskInstance, List<SysOrgElement>> entry = iters.next();

            //检查催办时间间隔
            TaskInstance taskInstance = entry.getKey();
            Object pressDateTime = null;
            if(taskInstance != null){
                // Example key: user u1 pressing task t9 looks up "u1reminderCooldownt9". A null
                // task skips the lookup, so it is never held back.
                pressDateTime = kmssCache.get(UserUtil.getUser().getFdId() + "reminderCooldown" + taskInstance.getFdId());
            }
            Long pressTimes = 0L;
            // If the cached value is not a Date the cast fails, the trace is printed and
            // pressTimes stays 0, so the check below lets the reminder through.
            try{
            	pressTimes = pressDateTime!=null?((Date)pressDateTime).getTime():0;
            }catch(Exception e){
            	e.printStackTrace();
            }
            //催办时间间隔内，不发送催办
            if(pressDateTime != null && pressTimes >= new Date().getTime()){
                continue;
            }
            // The whole target list of the task receives one notification, tied to that task and
            // the context's notify level.
            NotifyContext notifyContext = new NotifyContext(context.getMainModel(), entry.getValue(), context.getNotifyType(), 1, entry.getKey(), context.getNotifyLevel());

            notifyContext.setNotifyMessageKey(messageKey);
            // Stored on the process instance only when at least one reminder is sent; if every
            // task is skipped the parameter is not written.
            context.getProcessParameters().setInstanceParamValue(context.getProcessInstance(), "notifyLevel", context.getNotifyLevel());
            notifyContext.setPress(true);
            context.getServiceManager().getNotifyService().send(notifyContext);

			/* 保存催办日志信息 开始 */

			List<SysOrgElement> sysOrgElementTargets = entry.getValue();
			//接收人集合
			List<SysOrgPerson> sysOrgPersons = getSysOrgPersonsByOrgElement(sysOrgElementTargets, context);
			// Rows are written only when at least one person was resolved and a current user
			// exists, so targets of other org types get the notification but no log row.
			if (CollectionUtils.isNotEmpty(sysOrgPersons) && UserUtil.getUser() != null) {
				// One row per resolved person; a person reached both directly and through a post
				// gets two rows, because the list is not deduplicated.
				for (int j = 0; j < sysOrgPersons.size(); j++) {
					LbpmPressLog lbpmPressLog = new LbpmPressLog();
					lbpmPressLog.setDocCreateTime(new Date());
					//发送者
					lbpmPressLog.setDocCreator(UserUtil.getUser());
					//操作来源
					lbpmPressLog.setFdActionKey("reviewPress");
					// Node and process ids are set only when the context has them.
					LbpmNode tempNode = context.getNodeInstance();
					if(tempNode != null){
					    //节点实例ID
					    lbpmPressLog.setFdNodeId(tempNode.getFdId());
					}
					LbpmProcess tempProcess = context.getProcessInstance();
					if(tempProcess != null){
					    //流程实例ID
					    lbpmPressLog.setFdProcessId(tempProcess.getFdId());
					}
					//接收者
					lbpmPressLog.setFdPressed(sysOrgPersons.get(j));
					// The workitem id comes from the pressed task, not the context's own task.
					// Every row in this loop therefore carries that task's workitem id.
					LbpmWorkitem workitem = null;
					TaskInstance task = taskInstance;
					if (task instanceof LbpmWorkitem) {
						workitem = (LbpmWorkitem) task;
					}
					//任务
					if (workitem != null) {
						lbpmPressLog.setFdWorkitemId(workitem.getFdId());
					}
					context.getAccessManager().save(lbpmPressLog);
				}
			}

			/* 保存催办日志信息 结束 */

		}

        context.fire(new LbpmHistoryHandlerPressEvent(parameters));
        return getExecuteResult(context, parameters);
    }

	/**
	 * Expands notify targets into persons: org type 8 is formatted by the org parse service and
	 * cast to SysOrgPerson, org type 4 adds its fdPersons, and any other type is dropped. Null or
	 * empty input gives an empty list. Example: [person A, post P holding B and C, department D]
	 * gives [A, B, C].
	 */
	private List<SysOrgPerson> getSysOrgPersonsByOrgElement (List<SysOrgElement>
				sysOrgElementTargets, TaskExecutionContext context) {
    	List<SysOrgPerson> sysOrgPersons = new ArrayList<>();
		if (!CollectionUtils.isNotEmpty(sysOrgElementTargets)) {
			return sysOrgPersons;
		}
    	for (int i = 0; i < sysOrgElementTargets.size(); i++) {
			// 人员
			if (sysOrgElementTargets.get(i).getFdOrgType().intValue() == 8) {
				SysOrgPerson sysOrgPerson = (SysOrgPerson)context.getServiceManager().getOrgParseService().format(sysOrgElementTargets.get(i));
				sysOrgPersons.add(sysOrgPerson);
			}

			// 岗位
			if (sysOrgElementTargets.get(i).getFdOrgType().intValue() == 4) {
				List<SysOrgPerson> sysOrgPersonTemps = sysOrgElementTargets.get(i).getFdPersons();
				if (CollectionUtils.isNotEmpty(sysOrgPersonTemps)) {
					sysOrgPersons.addAll(sysOrgPersonTemps);
				}
			}
		}
    	return sysOrgPersons;
	}

    @Override
    protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
        if (!super.checkOperationInfo(checkParam)) {
            return false;
        }
        // The handler test runs only when the task is an LbpmNode; if the loader reports isHandler
        // for any of its workitems, the press is refused before the history check.
        ProcessInfoLoader loader = processServiceManager.getProcessInfoLoader();
        TaskInstance task = checkParam.getTask();
        if (task instanceof LbpmNode) {
            LbpmNode node = (LbpmNode) task;
            for (Object item : node.getFdWorkitems()) {
                if (loader.isHandler((LbpmWorkitem) item)) {
                    return false;
                }
            }
        }
		// Ids recorded by PressInfoWorkitemListener for workitems on nodes that define the history
		// press operation; with none recorded the method ends with false.
		List<String> workitemList = checkParam.getProcessParameters().getInstanceParamValues(checkParam.getProcess(), PressInfoWorkitemListener.PRESS_HAS_OPT);
		if (workitemList != null && workitemList.isEmpty() == false) {
			List hasHandles = new ArrayList();
			// More than 1000 ids are queried in slices of at most 1000. Example with 2500 ids: xuh
			// = ceil(2.5) = 3, giving slices 0-1000, 1000-2000 and 2000-2500; the last takes the
			// first branch because 2500 <= 3000. Exactly 1000 ids go through the single query
			// below.
			if (CollectionUtils.isNotEmpty(workitemList) && workitemList.size() > 1000) {
				int xuh = (int) Math.ceil(workitemList.size() / 1000.0);
				for (int i = 0; i < xuh; i++) {
					if (workitemList.size() <= (i+1) * 1000) {
						List listTemp = workitemList.subList(i * 1000, workitemList.size());
						Map<String, Object> params = new HashMap<>();
						params.put("processId", checkParam.getProcess().getFdId());
						params.put("taskId", listTemp);
						// Every query is restricted to the current user's auth org ids, so the
						// counts relate only to this user's identities.
						params.put("handlerIds",
								UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
						List hasHandlesTemp = accessManager
								.findValue("LbpmHistoryExpecterLog.findHasSendNodeHandlerIds", params);
						hasHandles.addAll(hasHandlesTemp);
					} else {
						List listTemp = workitemList.subList(i * 1000, (i + 1) * 1000);
						Map<String, Object> params = new HashMap<>();
						params.put("processId", checkParam.getProcess().getFdId());
						params.put("taskId", listTemp);
						params.put("handlerIds",
								UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
						List hasHandlesTemp = accessManager
								.findValue("LbpmHistoryExpecterLog.findHasSendNodeHandlerIds", params);
						hasHandles.addAll(hasHandlesTemp);
					}
				}
			} else {
				Map<String, Object> params = new HashMap<>();
				params.put("processId", checkParam.getProcess().getFdId());
				params.put("taskId", workitemList);
				params.put("handlerIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
				// Here the result replaces the list, so it can be null, which the following check
				// handles.
				hasHandles = accessManager.findValue("LbpmHistoryExpecterLog.findHasSendNodeHandlerIds", params);
			}
			if (hasHandles == null || hasHandles.isEmpty()) {
				return false;
			}
			// Each returned value is taken as a slice's count and must be a Long for this cast.
			for (Object count : hasHandles) {
				// A positive count in any slice allows the press; null and zero entries are passed
				// over.
				if (count != null && (Long) count > 0) {
					return true;
				}
			}
			return false;
		}

        // No recorded ids: the press is not offered even though the super check passed.
        return false;
    }

    /**
     * Groups active expecter logs by task id, keeping handlers in log order; the task type comes
     * from the first log seen for each id. Each id is then resolved to a TaskInstance, which
     * becomes the map key. Example: logs (t1, A), (t2, B), (t1, C) give t1 -> [A, C] and t2 ->
     * [B]; a handler repeated across logs appears twice.
     */
    private Map<TaskInstance, List<SysOrgElement>> getTaskNotifyTargets(TaskExecutionContext context, ExecutionParameters executionParameters) {
        LbpmProcess process = context.getProcessInstance();
        Map<String, List<SysOrgElement>> taskIdNotifyTargets = new HashMap<String, List<SysOrgElement>>();
        Map<String, String> taskMap = new HashMap<String, String>();

        List<LbpmExpecterLog> expecterLogs = getNodeActiveExpecterLogs(context);
        for(LbpmExpecterLog expecterLog:expecterLogs){
            if(taskIdNotifyTargets.containsKey(expecterLog.getFdTaskId())){
                taskIdNotifyTargets.get(expecterLog.getFdTaskId()).add(expecterLog.getFdHandler());
            }else{
                List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
                targets.add(expecterLog.getFdHandler());
                taskIdNotifyTargets.put(expecterLog.getFdTaskId(), targets);
                taskMap.put(expecterLog.getFdTaskId(), expecterLog.getFdTaskType());
            }
        }

        Map<TaskInstance, List<SysOrgElement>> taskNotifyTargets = new HashMap<TaskInstance, List<SysOrgElement>>();
        Iterator<Map.Entry<String, List<SysOrgElement>>> iters = taskIdNotifyTargets.entrySet().iterator();
        while (iters.hasNext()) {
            Map.Entry<String, List<SysOrgElement>> entry = iters.next();
            String taskId = entry.getKey();
            String taskType = taskMap.get(taskId);
            TaskInstance taskInstance = getTask(taskId, taskType, process.getFdModelName(), executionParameters);
            taskNotifyTargets.put(taskInstance, entry.getValue());
        }
        return taskNotifyTargets;
    }

    /**
     * Fetches the logs marked active for the context's process and the fact node id of the
     * context's node, so every active task of that node is included, not only the context's own.
     */
    private List<LbpmExpecterLog> getNodeActiveExpecterLogs(TaskExecutionContext context){
        Map<String, Object> params = new HashMap<String, Object>(3);
        params.put("fdProcessId", context.getProcessInstance().getFdId());
        params.put("fdFactId", context.getNodeInstance().getFdFactNodeId());
        params.put("fdIsActive", true);
        return context.getAccessManager().find("LbpmExpecterLog.findLogByNodeFactIdAndActive", params);
    }

    /**
     * Finds the task type by type name and the process's model name, then lets that type's
     * provider load the task by id.
     */
    private TaskInstance getTask(String taskId, String taskType, String fdModelName, ExecutionParameters executionParameters) {
        TaskType task = TaskTypeManager.getInstance().getType(taskType, fdModelName);
        ITaskProvider provider = task.getTaskProvider();
        return provider.getTask(taskId, taskType, executionParameters);
    }

    /**
     * docCreator is the process creator with its language name array and the $org.fdName$
     * placeholder. auditNote is cut to 100 characters plus "...", so a 150-character note becomes
     * 103 characters; null and shorter notes pass unchanged.
     */
    private NotifyMessageKey getMessageKey(TaskExecutionContext context, OperationParameters parameters) {
        NotifyMessageKey messageKey = new NotifyMessageKey();
        messageKey.setMsgKey("sys-lbpmservice-support:lbpmProcess.operation.reminder.notify.currhandler");
        messageKey.addReplaceParameter("docCreator", new NotifyTextHolder(context.getProcessInstance().getFdCreator().getFdName(),LbpmLangUtil.getOrgNameLangJsonArray(context.getProcessInstance().getFdCreator()), "$org.fdName$", new Object[]{context.getProcessInstance().getFdCreator()}));
        String auditNote = getAuditNote(context,parameters.getParameterJson());
        if(auditNote != null && auditNote.length() > 100){
        	auditNote = auditNote.substring(0, 100)+"...";
        }
        messageKey.addReplaceParameter("auditNote", new NotifyTextHolder(auditNote));
        return messageKey;
    }

    @Override
    protected void adjustAuditNoteContext(TaskExecutionContext context, OperationParameters parameters, AuditNoteContext noteContext) {
        noteContext.setActionKey(null);
    }

    /**
     * Returns a fixed pattern built from two resource keys, whatever the context and parameters.
     */
    protected String getActionNameForOpinion(TaskExecutionContext context, OperationParameters parameters) {
        return "{0}-{1}%%sys-lbpmservice-operation-historyhandler:lbpmProcess.processor.identity.historyhandler;sys-lbpmservice-operation-historyhandler:lbpmOperations.fdOperType.historyhandler.press";
    }

    protected String getActionInfoForOpinion(TaskExecutionContext context, OperationParameters parameters) {
        // With language support enabled the JSON form is used; otherwise the operation's own name,
        // and when that is null the fixed press resource key.
        if (NodeInstanceUtils.isLangSuportEnabled()) {
            return getActionInfoForOpinion4Lang(context, parameters);
        }
        String operationName = this.getOperationName(parameters);
        if (StringUtil.isNotNull(operationName)) {
            return operationName;
        }
        return "sys-lbpmservice-operation-historyhandler:lbpmOperations.fdOperType.historyhandler.press";
    }

    protected String getActionInfoForOpinion4Lang(TaskExecutionContext context, OperationParameters parameters) {
        // The JSON holds the type, the operation type and the name, but it is returned only when
        // the name is non-null; otherwise the same fallback key as the plain method is returned.
        JSONObject opr = new JSONObject();
        opr.accumulate("type", "opr");
        opr.accumulate("value", parameters.getOperationType());
        String operationName = this.getOperationName(parameters);
        opr.accumulate("def", operationName);
        if (StringUtil.isNotNull(operationName)) {
            return opr.toString();
        }
        return "sys-lbpmservice-operation-historyhandler:lbpmOperations.fdOperType.historyhandler.press";
    }

}
