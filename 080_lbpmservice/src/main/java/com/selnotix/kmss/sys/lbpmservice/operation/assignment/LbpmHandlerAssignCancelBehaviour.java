/*
 * Cancels chosen workitems that were added beneath the current workitem. It reads their ids from
 * the "cancelAssigneeIds" parameter and caches the loaded list in the current workitem's temp data
 * under "cancelAssignWorkitems", so execution, audit notes and opinion texts all work on the same
 * list. Execution runs in this order: notify the affected people, grouped by who assigned them;
 * delete or abandon the workitems; signal each distinct assignment task once; fire a cancel event.
 * Each workitem's "assignTaskId" instance parameter names a process-instance parameter whose
 * string holds oprName, operationType and fdAssignerId. The operation is offered only for an
 * unsuspended execution whose task has status "51" and has child "assignWorkitem" workitems.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.assignment;

import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationInfo;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskProvider;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmTempOrg;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.node.assignment.AssignTask;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;

public class LbpmHandlerAssignCancelBehaviour extends AbstractManualOperationBehaviour {

	/**
	 * Injected through setAccessManager and read only by haveChildWorkitems; the execution path
	 * uses context.getAccessManager() instead.
	 */
	private AccessManager accessManager;

	/**
	 * execute returns through this hook, so a subclass can replace the empty result without
	 * repeating the cancel steps.
	 */
	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		return ExecuteResult.EMPTYRESULT;
	}

	/**
	 * The "cancelAssigneeIds" value holds ";"-separated workitem ids. A null or blank value
	 * rejects the operation before execute runs.
	 */
	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam) throws OperationCheckFailureExcepiton {
		if (StringUtil.isNull(getCancelWorkitemIds(operParam))) {
			throw new OperationCheckFailureExcepiton("取消加签人员不能为空");
		}
	}
	
	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		// 判断是否带有通知信息
		if (StringUtil.isNotNull(parameters.getParameter())) {
			JSONObject json = parameters.getParameterJson();
			putNotifyOnFinishIntoTemp(context, json);
		}
		
		List<LbpmWorkitem> workitems = findCancelWorkitems(context, parameters);
		
		// 联动加签跳转
		updateAssignPassSkip(context, parameters, workitems); 
		
		// Notification comes before the delete loop because it re-queries the branch's workitems
		// by hierarchy id, and rows deleted below would no longer be found.
		sendCancelNotify(context, workitems);
		// Assignment tasks are resolved here, while every cancelled workitem still exists with its
		// assignTaskId instance parameter.
		List<AssignTask> commTasks = getAssignTasks(context, workitems);
		
		for (LbpmWorkitem workitem : workitems) {
			// 状态为40的工作项直接删除，其余作废
			if ("40".equals(workitem.getFdStatus())) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("processId", context.getProcessInstance().getFdId());
				map.put("taskId", workitem.getFdId());
				context.getAccessManager().delete(workitem);
				context.getAccessManager().execute(
						"LbpmExpecterLog.deleteByProcessIdAndtaskId",
						map);
			} else {
				context.abandon(workitem);
			}
		}
		// 激活加签任务分支
		for (AssignTask commTask : commTasks) {
			// getAssignTasks has already dropped duplicates, so each assignment task is signalled
			// once even when several cancelled workitems share it.
			context.getExecution().signal(commTask);
		}
		context.fire(new LbpmHandlerAssignCancelEvent(parameters));
		return getExecuteResult(context, parameters);
	}

	/**
	 * Writes "noSkip" to the current workitem's isAssignPassSkip only when the number of cancelled
	 * workitems equals the count of ";"-separated ids in allAssigneeIds. For example, "a;b" with
	 * two workitems found sets the flag, but with one found nothing changes. A non-empty value
	 * other than "noSkip" is overwritten with set; otherwise the value is added.
	 */
	protected void updateAssignPassSkip(TaskExecutionContext context,
			OperationParameters parameters, List<LbpmWorkitem> workitems) {
		// 与工作项取消人员数量进行比对
		String allAssigneeIds = getAllAssigneeIds(parameters);
		List assigneesList = Arrays.asList(allAssigneeIds.split(";"));
		if (workitems != null && assigneesList != null && workitems.size() > 0
				&& assigneesList.size() > 0
				&& workitems.size() == assigneesList.size()) {

			String isSkip = context.getProcessParameters()
					.getInstanceParamValue(context.getWorkitem(),
							"isAssignPassSkip");
			if (StringUtil.isNotNull(isSkip) && !"noSkip".equals(isSkip)) {
				context.getProcessParameters().setInstanceParamValue(
						context.getWorkitem(), "isAssignPassSkip",
						"noSkip");
			} else {
				context.getProcessParameters().addInstanceParamValue(
						context.getWorkitem(), "isAssignPassSkip",
						"noSkip");
			}
		}
	}

	@Override
	protected void adjustAuditNoteContext(TaskExecutionContext context,
			OperationParameters parameters, AuditNoteContext noteContext) {
		// The people behind the cancelled workitems become readers of the audit note; the helper
		// returns null when there are none, hence the guard.
		List<SysOrgElement> orgList = getCancelAssigneeIds(context, parameters);
		if (CollectionUtils.isNotEmpty(orgList)) {
			noteContext.getReaders().addAll(orgList);
		}
	}

	/**
	 * 找出待取消的工作项
	 */
	private List<LbpmWorkitem> findCancelWorkitems(TaskExecutionContext context,
			OperationParameters parameters) {
		// The cached list is returned first, so repeated calls during one operation skip the
		// query. A null query result is returned as an empty list and is not cached.
		List<LbpmWorkitem> cancelWorkitems = (List<LbpmWorkitem>) (context
				.getWorkitem().getTempData().get("cancelAssignWorkitems"));
		if (cancelWorkitems != null) {
			return cancelWorkitems;
		}
		String workitemids = getCancelWorkitemIds(parameters);
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("fdProcessId", context.getProcessInstance().getFdId());
		paramInfo.put("ids", Arrays.asList(workitemids.split(";")));
		List<LbpmWorkitem> workitems = context
				.getAccessManager().find("LbpmWorkitem.findByFdIds", paramInfo);
		if (workitems == null) {
			return new ArrayList<LbpmWorkitem>();
		}
		context.getWorkitem().getTempData()
				.put("cancelAssignWorkitems", workitems);
		return workitems;
	}

	/**
	 * Expands org elements into people. Type 8 elements are formatted through the org parse
	 * service and cast to SysOrgPerson, type 4 elements contribute their fdPersons, and any other
	 * type is dropped. For example, [type 8 A, type 4 B with persons X and Y, type 1 C] gives [A
	 * formatted, X, Y].
	 */
	private List<SysOrgElement> getSysOrgPersonsByOrgElement(List<SysOrgElement> sysOrgElementTargets,
			TaskExecutionContext context) {
		List<SysOrgElement> sysOrgElements = new ArrayList<SysOrgElement>();
		if (CollectionUtils.isNotEmpty(sysOrgElementTargets)) {
			for (int i = 0; i < sysOrgElementTargets.size(); i++) {
				if (sysOrgElementTargets.get(i).getFdOrgType().intValue() == 8) {
					SysOrgPerson sysOrgPerson = (SysOrgPerson) context
							.getServiceManager().getOrgParseService()
							.format(sysOrgElementTargets.get(i));
					sysOrgElements.add(sysOrgPerson);
				}
				if (sysOrgElementTargets.get(i).getFdOrgType().intValue() == 4) {
					List<SysOrgPerson> sysOrgPersonTemps = sysOrgElementTargets
							.get(i).getFdPersons();
					if (CollectionUtils.isNotEmpty(sysOrgPersonTemps)) {
						sysOrgElements.addAll(sysOrgPersonTemps);
					}
				}
			}
			return sysOrgElements;
		} else {
			return sysOrgElements;
		}
	}

	/**
	 * 获取取消人员，主要用于记录审批日志
	 */
	private List<SysOrgElement> getCancelAssigneeIds(
			TaskExecutionContext context, OperationParameters parameters) {
		// Despite the name, this returns people rather than ids: the expecters of the cancelled
		// workitems, expanded into persons. It returns null when no workitems are found.
		List<LbpmWorkitem> workitems = findCancelWorkitems(context, parameters);
		List<SysOrgElement> orgElements = new ArrayList<SysOrgElement>();
		if (CollectionUtils.isNotEmpty(workitems)) {
			for (int i = 0; i < workitems.size(); i++) {
				orgElements.add(workitems.get(i).getFdExpecter());
			}
		}
		if (CollectionUtils.isNotEmpty(orgElements)) {
			return getSysOrgPersonsByOrgElement(orgElements, context);
		}
		return null;
	}

	private String getCancelWorkitemIds(OperationParameters parameters) {
		return getParamStringValue(parameters.getParameter(),
				"cancelAssigneeIds");
	}

	private String getAllAssigneeIds(OperationParameters parameters) {
		return getParamStringValue(parameters.getParameter(),
				"allAssigneeIds");
	}

	/**
	 * Returns a pattern "{0}-{1}" followed by "%%" and two ";"-separated message keys, which fill
	 * the pattern.
	 */
	protected String getActionNameForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		// 加签取消（#role:）
		return "{0}-{1}%%sys-lbpmservice-operation-assignment:lbpmProcess.processor.identity.process;"
				+ "sys-lbpmservice-operation-assignment:lbpmOperations.fdOperType.processor.assign.cancel";
	}

	/**
	 * Result format is key%%label##names. The label is getOperationName(parameters) when some
	 * workitem in the current branch falls under a cancelled workitem by hierarchy prefix.
	 * Otherwise it is the oprName stored on the current workitem's assignment task.
	 */
	protected String getActionInfoForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			return getActionInfoForOpinion4Lang(context, parameters);
		}
		// 这里的name决定了审批记录的默认意见与标题(#role:)
		String name = findAssignees(context, parameters);
		// Caps the joined names at 1500 characters plus "...", so "A;B;…" longer than that is cut
		// mid-name if needed.
		if (name.length() > 1500) {
			name = name.substring(0, 1500) + "...";
		}
		// 检查是当前人员加签取消还是其他人员加签取消
		List<LbpmWorkitem> cancelWorkitems = findCancelWorkitems(context,
				parameters);
		List<LbpmWorkitem> currentbranchItems = findWorkitemsIncludeChildren(context);
		if (cancelWorkitems != null && cancelWorkitems.size() > 0) {
			for (LbpmWorkitem workitem : currentbranchItems) {
				// 自己加签人员取消自己任务
				if (isCancelWorkitem(workitem, cancelWorkitems)) {
					// 自由加签（#processor:）
					return "sys-lbpmservice-operation-assignment:lbpmNode.opInfo.handler.assign.cancel%%"
							+ getOperationName(parameters) + "##" +
							// 被取消的人员
							name;
				}
			}
		}
		return "sys-lbpmservice-operation-assignment:lbpmNode.opInfo.handler.assign.cancel%%"
				+ getParOprName(context, "oprName") + "##" +
				// 被取消的人员
				name;
	}
	
	/**
	 * Resolves the chain: current workitem's assignTaskId, then the process-instance string stored
	 * under that id, then the named key within it. It returns "" when either link is missing.
	 */
	private String getParOprName(TaskExecutionContext context, String paramType) {
		String tempOrgId = "";
		ProcessParameters params = context.getProcessParameters();
		String assignTaskId = params
				.getInstanceParamValue(context.getWorkitem(),
						"assignTaskId");
		if (assignTaskId != null) {
			String assignTask = params.getInstanceParamValue(
					context.getProcessInstance(), assignTaskId);
			if (assignTask != null) {
				tempOrgId = getParamStringValue(assignTask,
						paramType);
			}
		}
		return tempOrgId;
	}

	/**
	 * Same lookup as getParOprName but starting from the given workitem; sendCancelNotify passes
	 * the first cancelled workitem.
	 */
	private String getParamOprName(TaskExecutionContext context, LbpmWorkitem workitem, String paramType) {
		String tempOrgId = "";
		ProcessParameters params = context.getProcessParameters();
		String assignTaskId = params
				.getInstanceParamValue(workitem,
						"assignTaskId");
		if (assignTaskId != null) {
			String assignTask = params.getInstanceParamValue(
					context.getProcessInstance(), assignTaskId);
			if (assignTask != null) {
				tempOrgId = getParamStringValue(assignTask,
						paramType);
			}
		}
		return tempOrgId;
	}

	protected String getActionInfoForOpinion4Lang(TaskExecutionContext context,
			OperationParameters parameters) {
		// Builds two JSON parts. The "org" part holds the cancelled expecters' fdIds joined by
		// ";". The "opr" part holds the current assignment task's operationType as value and
		// oprName as default. Each key is accumulated once, so each stays a plain value.
		JSONObject json = new JSONObject();
		json.accumulate("type", "org");
		StringBuilder sb = new StringBuilder();
		List<LbpmWorkitem> workitems = findCancelWorkitems(context, parameters);
		for (LbpmWorkitem workitem : workitems) {
			// Length is checked before appending, so the last id added may take the value past
			// 1500. "ext" then marks that the remaining ids were left out.
			if (sb.length() > 1500) {
				json.accumulate("ext", "...");
				break;
			}
			if (sb.length() > 0) {
				sb.append(";");
			}
			sb.append(workitem.getFdExpecter().getFdId());
		}
		
		json.accumulate("value", sb.toString());

		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", getParOprName(context, "operationType"));
		opr.accumulate("def", getParOprName(context, "oprName"));

		// 这里的name决定了审批记录的默认意见与标题(#role:)
		return "sys-lbpmservice-operation-assignment:lbpmNode.opInfo.handler.assign4lang.cancel%%"
				+ opr.toString() + "##" +
				// 被取消的人员
				json.toString();
	}

	/**
	 * Each name is prefixed with ";" and substring(1) strips the first separator: A, B gives
	 * ";A;B" and then "A;B". An empty list gives "" before any substring call.
	 */
	private String findAssignees(TaskExecutionContext context,
			OperationParameters parameters) {
		List<LbpmWorkitem> workitems = findCancelWorkitems(context, parameters);
		if (workitems.isEmpty()) {
			return "";
		}
		// 这里的name决定了审批记录的默认意见与标题(#role:)
		StringBuffer buff = new StringBuffer();
		for (LbpmWorkitem workitem : workitems) {
			buff.append(";").append(workitem.getFdExpecter().getFdName());
		}
		return buff.toString().substring(1);
	}

	@Override
	public OperationInfo getOperationInfo(OperationCheckerParameters checkParam) {
		return super.getOperationInfo(checkParam);
	}

	/**
	 * Availability requires all three: the execution is not suspended, the task status is "51",
	 * and at least one child assignment workitem exists.
	 */
	@Override
	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		TaskInstance task = checkParam.getTask();

		// 流程未挂起且任务状态为51
		if (!checkParam.getExecution().isSuspended()
				&& "51".equals(task.getFdStatus())) {
			// 存在子工作项
			if (haveChildWorkitems(checkParam)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts workitems of this process whose parent is the checked task and whose activity type is
	 * "assignWorkitem". The first value of the result is read as a Long, and a null result counts
	 * as none.
	 */
	private boolean haveChildWorkitems(OperationCheckerParameters checkParam) {
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("fdProcessId", checkParam.getProcess().getFdId());
		paramInfo.put("fdParentId", checkParam.getTask().getFdId());
		paramInfo.put("fdActivityType", "assignWorkitem");
		List<?> values = accessManager.findValue(
				"LbpmWorkitem.countByParentAndCommType", paramInfo);
		if (values != null) {
			Long count = (Long) values.get(0);
			if (count > 0) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * 获取加签任务
	 */
	private List<AssignTask> getAssignTasks(TaskExecutionContext context,
			List<LbpmWorkitem> workitems) {
		List<AssignTask> assignTasks = new ArrayList<AssignTask>();
		ExecutionParameters params = context.getExecuteParameters();
		ITaskProvider taskProvider = getAssignTaskProvider(context,
				"assignTask");
		List<String> taskIds = new ArrayList<String>();
		for (LbpmWorkitem workitem : workitems) {
			String taskId = context.getProcessParameters()
					.getInstanceParamValue(workitem, "assignTaskId");
			if (StringUtil.isNotNull(taskId) && !taskIds.contains(taskId)) {
				AssignTask task = (AssignTask) taskProvider.getTask(taskId,
						"assignTask", params);
				taskIds.add(task.getFdId());
				assignTasks.add(task);
			}
		}
		return assignTasks;
	}

	private ITaskProvider getAssignTaskProvider(TaskExecutionContext context,
			String activityType) {
		String modelName = context.getExecuteParameters().getModelName();
		// The provider comes from the task type registered for the given activity type under the
		// current model name.
		TaskType taskType = (TaskType) (Object) TaskTypeManager.getInstance().getType(activityType,
				modelName);
		return taskType.getTaskProvider();
	}

	/**
	 * 发送通知信息
	 */
	private void sendCancelNotify(TaskExecutionContext context,
			List<LbpmWorkitem> workitems) throws Exception {
		LbpmProcess process = context.getProcessInstance();
		String notifyType = context.getNotifyType();
		String messageKey = "sys-lbpmservice-operation-assignment:lbpmProcess.handler.assign.cancel.notify.handler";
		// 被取消的人员
		NotifyContext notifyContext = null;
		Map<SysOrgElement, List<SysOrgElement>> orgElements = findCancelWorkitemsIncludeChildren(
				context, workitems);
		LbpmSetting lbpmSetting = new LbpmSetting();
        String isChangeNotifyType = lbpmSetting.getIsChangeNotifyType();
		for (Map.Entry<SysOrgElement, List<SysOrgElement>> elements : orgElements
				.entrySet()) {
			// The number passed to NotifyContext is 2 when LbpmSetting's isChangeNotifyType is
			// "true" and 4 otherwise.
			if (StringUtil.isNotNull(isChangeNotifyType)
					&& "true".equals(isChangeNotifyType)) {
				notifyContext = new NotifyContext(elements.getValue(),
						messageKey, notifyType,
						2,
						process, context.getNotifyLevel());
			} else {
				notifyContext = new NotifyContext(elements.getValue(),
						messageKey, notifyType,
						4,
						process, context.getNotifyLevel());
			}
			notifyContext.setTask(context.getNodeInstance());
			notifyContext.putReplaceText("handler", new NotifyTextHolder(
					elements.getKey().getFdName(), LbpmLangUtil
							.getOrgNameLangJsonArray(elements.getKey()),
					"$org.fdName$", new Object[] { elements.getKey() }));
			// 操作标签
			notifyContext.putReplaceText("oprName", new NotifyTextHolder(
					getParamOprName(context, workitems.get(0), "oprName"),
					LbpmLangUtil.getOprNameLangJsonArray(
							context.getNodeDefinition(),
							getParOprName(context,
									"operationType"))));
			// The current notify level is written to the process instance on each pass, before
			// that pass's send.
			context.getProcessParameters()
					.setInstanceParamValue(
							context.getProcessInstance(),
									"notifyLevel",
							context.getNotifyLevel());
			context.getServiceManager().getNotifyService()
					.send(notifyContext);
		}
	}

	/**
	 * 包括子节点的信息填充
	 */
	private Map<SysOrgElement, List<SysOrgElement>> findCancelWorkitemsIncludeChildren(
			TaskExecutionContext context, List<LbpmWorkitem> workitems) {
		Map<SysOrgElement, List<SysOrgElement>> orgElements = new HashMap<SysOrgElement, List<SysOrgElement>>();
		List<LbpmWorkitem> currentbranchItems = findWorkitemsIncludeChildren(context);
		for (LbpmWorkitem workitem : currentbranchItems) {
			if (isCancelWorkitem(workitem, workitems)) {
				SysOrgElement assigner = getAssigner(context, workitem);
				List<SysOrgElement> elements = orgElements.get(assigner);
				if (elements == null) {
					elements = new ArrayList<SysOrgElement>();
					orgElements.put(assigner, elements);
				}
				if (!elements.contains(workitem.getFdExpecter())) {
					elements.add(workitem.getFdExpecter());
				}
			}
		}
		return orgElements;
	}

	/**
	 * 当前分支子工作项
	 */
	private List<LbpmWorkitem> findWorkitemsIncludeChildren(
			TaskExecutionContext context) {
		LbpmWorkitem currentItem = context.getWorkitem();
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("fdProcessId", context.getProcessInstance().getFdId());
		// The trailing "%" makes this a prefix match, so the result includes the current workitem
		// and every workitem whose hierarchy id extends its own.
		paramInfo.put("hierarchyId", currentItem.getFdHierarchyId() + "%");
		List<LbpmWorkitem> workitems = context
				.getAccessManager().find("LbpmWorkitem.findByProcessIdByHierarchyId",
						paramInfo);
		if (workitems == null) {
			return new ArrayList<LbpmWorkitem>();
		}
		return workitems;
	}

	/**
	 * 检查是否是取消的 workitem
	 */
	private boolean isCancelWorkitem(LbpmWorkitem compare,
			List<LbpmWorkitem> workitems) {
		// With cancelled hierarchy id "X", candidates "X" and "XY" both match, but "Z" does not.
		String compareId = compare.getFdHierarchyId();
		for (LbpmWorkitem workitem : workitems) {
			if (compareId.startsWith(workitem.getFdHierarchyId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resolves the assigner through assignTaskId, then the assignment task string, then
	 * fdAssignerId, then LbpmTempOrg, and returns its fdOrg. It throws WorkflowRuntimeException
	 * naming the current user when assignTaskId, the task string or fdAssignerId is missing.
	 */
	private SysOrgElement getAssigner(TaskExecutionContext context,
			LbpmWorkitem workitem) {
		ProcessParameters params = context.getProcessParameters();
		String assignTaskId = params
				.getInstanceParamValue(workitem, "assignTaskId");
		if (assignTaskId != null) {
			String commTask = params.getInstanceParamValue(
					context.getProcessInstance(), assignTaskId);
			if (commTask != null) {
				String tempOrgId = getParamStringValue(commTask,
						"fdAssignerId");
				if (tempOrgId != null) {
					LbpmTempOrg tempOrg = context
							.getAccessManager().get(LbpmTempOrg.class,
									tempOrgId);
					return tempOrg.getFdOrg();
				}
			}
		}
		throw new WorkflowRuntimeException("没找到加签任务，"
				+ UserUtil.getUser().getFdName() + "在执行取消加签时");
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

}
