/*
 * Carries out the reject action on an assignment workitem. The assigner and the holders of
 * workitems below this one are notified, the assign task is handed back to the parent execution,
 * and the workitem is abandoned. execute keeps a fixed order: it sends the notices, then resolves
 * the AssignTask and marks the parent workitem noSkip. After that it clears the workitem's data,
 * abandons it, signals the parent and fires the refuse event. The assigner used for notices,
 * opinions and audit readers is found through the workitem's assignTaskId, the process-instance
 * parameter holding fdAssignerId, and that LbpmTempOrg. Descendant workitems are matched by
 * hierarchy-id prefix.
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
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmTempOrg;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.pvm.execution.TaskExecution;
import com.selnotix.kmss.sys.lbpmservice.node.assignment.AssignTask;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 加签-驳回
 * 
 */
public class LbpmHandlerAssignRefuseBehaviour extends
		AbstractManualOperationBehaviour {

	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		// 因为当前逻辑为取消当前已经分发的任务，因此返回为空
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

		// Only notify-on-finish is copied here; unlike approval, no notify type is read from the
		// parameter.
		if (StringUtil.isNotNull(parameters.getParameter())) {
			JSONObject json = parameters.getParameterJson();
			// 通知已处理
			putNotifyOnFinishIntoTemp(context, json);
		}

		LbpmWorkitem workitem = context.getWorkitem();
		// Both sendRefuseNotify and getAssignTasks read this workitem's assignTaskId parameter,
		// and both run before its data is cleared and it is abandoned.
		sendRefuseNotify(context, workitem);
		// 获取加签任务
		AssignTask assignTask = getAssignTasks(context, workitem);
		updateAssignPassSkip(context, workitem);
		workitem.getFdWorkitemDatas().clear();
		// The flag is keyed by workitem id, for example oprAssignRefuse_<id> = "true", so it marks
		// this one workitem as refused within the execute parameters.
		context.getExecuteParameters().putTempParameters(
				"oprAssignRefuse_" + workitem.getFdId(), "true");
		context.abandon(workitem);
		// 将加签任务交回父执行
		TaskExecution parentExecution = (TaskExecution) context
				.getExecution().getFdParent();
		// The cast above requires the parent execution to be a TaskExecution; any other type
		// throws ClassCastException before the event fires.
		parentExecution.signal(assignTask);
		// The refuse event is fired whatever result is returned; approval, by contrast, fires its
		// event only for status "30".
		context.fire(new LbpmHandlerAssignRefuseEvent(parameters));
		return getExecuteResult(context, parameters);

	}
	
	/**
	 * Forces the parent workitem's isAssignPassSkip to noSkip. An existing value other than
	 * noSkip, for example "skip", is overwritten with setInstanceParamValue. When the value is
	 * absent or already noSkip, addInstanceParamValue is used. A workitem with no parent is left
	 * alone. The value is read from the context workitem's parent, which is the workitem that
	 * execute passes in.
	 */
	protected void updateAssignPassSkip(TaskExecutionContext context,LbpmWorkitem workitem){
		String isSkip = context.getProcessParameters().getInstanceParamValue(
				context.getWorkitem().getFdParent(),"isAssignPassSkip");
		if (workitem.getFdParent() != null && StringUtil.isNotNull(isSkip)
				&& !"noSkip".equals(isSkip)) {
			
			context.getProcessParameters().setInstanceParamValue(
					workitem.getFdParent(), "isAssignPassSkip", "noSkip");
		}
		else if(workitem.getFdParent() != null){
			context.getProcessParameters().addInstanceParamValue(
					workitem.getFdParent(), "isAssignPassSkip", "noSkip");
		}
	}

	@Override
	protected void adjustAuditNoteContext(TaskExecutionContext context,
                                          OperationParameters parameters, AuditNoteContext noteContext) {
		// The assigner is added as an extra reader of the audit note, and an org with an empty id
		// is skipped; getAssigner throws if no assign task is found.
		SysOrgElement org = getAssigner(context);
		if (org != null && !"".equals(org.getFdId())) {
			List<SysOrgElement> orgs = new ArrayList<SysOrgElement>();
			orgs.add(org);
			noteContext.getReaders().addAll(orgs);
		}
	}

	/**
	 * 返回操作名称（用于生成审批意见）
	 */
	@Override
	protected String getActionNameForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		return "{0}-{1}%%sys-lbpmservice-operation-assignment:lbpmProcess.processor.identity.process;"
				+ "sys-lbpmservice-operation-assignment:lbpmOperations.fdOperType.processor.assign.refuse";
	}

	/**
	 * 返回操作信息（用于生成审批意见），%%后为操作名称，##后为加签人
	 */
	@Override
	protected String getActionInfoForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {

		// Multi-language mode embeds ids as JSON; otherwise display names are written directly
		// into the opinion text.
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			return getActionInfoForOpinion4Lang(context, parameters);
		}

		SysOrgElement assigner = getAssigner(context);
		String name = assigner.getFdName();
		StringBuilder builder = new StringBuilder();
		builder.append("sys-lbpmservice-operation-assignment:lbpmNode.opInfo.handler.assign.refuse");
		// Result shape: refuse key%%operationName##assignerName.
		builder.append("%%").append(getParOprName(context, "oprName"));
		builder.append("##").append(name);
		return builder.toString();

	}

	/**
	 * Uses the same chain as getAssigner, but returns the named field or an empty string instead
	 * of throwing.
	 */
	private String getParOprName(TaskExecutionContext context, String paramType) {
		String tempOrgId = "";
		ProcessParameters params = context.getProcessParameters();
		String assignTaskId = params.getInstanceParamValue(
				context.getWorkitem(),
				"assignTaskId");
		if (assignTaskId != null) {
			String assignTask = params.getInstanceParamValue(
					context.getProcessInstance(), assignTaskId);
			if (assignTask != null) {
				tempOrgId = getParamStringValue(assignTask, paramType);
			}
		}
		return tempOrgId;
	}

	protected String getActionInfoForOpinion4Lang(TaskExecutionContext context,
			OperationParameters parameters) {

		JSONObject json = new JSONObject();
		json.accumulate("type", "org");
		SysOrgElement assigner = getAssigner(context);
		json.accumulate("value", assigner.getFdId());
		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", getParOprName(context, "operationType"));
		opr.accumulate("def", getParOprName(context, "oprName"));

		StringBuilder builder = new StringBuilder();
		// Uses the assign4lang.refuse key; the format is
		// key%%{type:opr,value:operationType,def:oprName}##{type:org,value:assignerId}.
		builder.append(
				"sys-lbpmservice-operation-assignment:lbpmNode.opInfo.handler.assign4lang.refuse")
				.append("%%").append(opr.toString());
		builder.append("##").append(json.toString());
		return builder.toString();
	}

	@Override
	public OperationInfo getOperationInfo(OperationCheckerParameters checkParam) {
		return super.getOperationInfo(checkParam);
	}

	@Override
	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		TaskInstance task = checkParam.getTask();
		// Unlike approval, no task status is checked, so any unsuspended assignWorkitem task may
		// be refused.
		if (!checkParam.getExecution().isSuspended()
				&& "assignWorkitem".equals(task.getFdActivityType())) {
			return true;
		}
		return false;
	}

	/**
	 * Loads the AssignTask through the provider registered for the assignTask activity type; a
	 * null or empty assignTaskId yields null without calling the provider.
	 */
	private AssignTask getAssignTasks(TaskExecutionContext context,
			LbpmWorkitem workitem) {
		AssignTask assignTask = null;
		ExecutionParameters params = context.getExecuteParameters();
		ITaskProvider taskProvider = getAssignTaskProvider(context,
				"assignTask");
		String taskId = context.getProcessParameters().getInstanceParamValue(
				workitem,
				"assignTaskId");
		if (StringUtil.isNotNull(taskId)) {
			assignTask = (AssignTask) taskProvider.getTask(taskId,
					"assignTask", params);
		}
		return assignTask;
	}

	private SysOrgElement getAssigner(TaskExecutionContext context) {
		ProcessParameters params = context.getProcessParameters();
		String assignTaskId = params.getInstanceParamValue(
				context.getWorkitem(),
				"assignTaskId");
		if (assignTaskId != null) {
			String assignTask = params.getInstanceParamValue(
					context.getProcessInstance(), assignTaskId);
			if (assignTask != null) {
				String tempOrgId = getParamStringValue(assignTask,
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
				+ UserUtil.getUser().getFdName() + "在执行退回加签时");
	}
	
	private ITaskProvider getAssignTaskProvider(
			TaskExecutionContext context, String activityType) {
		// The provider is chosen by both the activity type and the model name of the current
		// execute parameters.
		String modelName = context.getExecuteParameters().getModelName();
		TaskType taskType = TaskTypeManager.getInstance().getType(
				activityType, modelName);
		return taskType.getTaskProvider();
	}

	/**
	 * Sends one notice to this workitem's assigner, then one notice per assigner group of
	 * cancelled descendant workitems, each addressed to that group's expecters. Every notice
	 * replaces handler with the current user's name and oprName with the operation name and its
	 * language variants.
	 */
	private void sendRefuseNotify(TaskExecutionContext context, LbpmWorkitem workitem) {
		LbpmProcess process = context.getProcessInstance();
		String notifyType = context.getNotifyType();
		String messageKey = "sys-lbpmservice-operation-assignment:lbpmProcess.handler.assign.refuse.notify.handler";
		SysOrgElement assigner = getAssigner(context,workitem);
		List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
		
		targets.add(assigner);
		NotifyContext notifyContext = new NotifyContext(targets, messageKey, notifyType,
                2, process, context.getNotifyLevel());
		notifyContext.setTask(context.getNodeInstance());
		SysOrgElement handler = UserUtil.getUser();
		notifyContext.putReplaceText("handler", new NotifyTextHolder(handler.getFdName(), 
				LbpmLangUtil.getOrgNameLangJsonArray(handler), "$org.fdName$",
                new Object[]{handler}));

		notifyContext.putReplaceText("oprName",
				new NotifyTextHolder(getParOprName(context, "oprName"), 
						LbpmLangUtil.getOprNameLangJsonArray(context.getNodeDefinition(), getParOprName(context, "operationType"))));
		
		context.getServiceManager().getNotifyService().send(notifyContext);
		
		messageKey = "sys-lbpmservice-operation-assignment:lbpmProcess.handler.assign.cancel.notify.handler";
		// Descendant expecters are grouped by their own assigner, so each group gets a separate
		// notice with the cancel message key.
		Map<SysOrgElement,List<SysOrgElement>> orgElements = findCancelChildrenWorkitems(context, workitem);
		
		for(Map.Entry<SysOrgElement,List<SysOrgElement>> elements:orgElements.entrySet()){
			notifyContext = new NotifyContext(elements.getValue(), messageKey, notifyType,
	                2, process, context.getNotifyLevel());
			
			notifyContext.putReplaceText("handler", new NotifyTextHolder(handler.getFdName(), 
					LbpmLangUtil.getOrgNameLangJsonArray(handler), "$org.fdName$",
	                new Object[]{handler}));

			notifyContext.putReplaceText("oprName",
					new NotifyTextHolder(getParOprName(context, "oprName"), 
							LbpmLangUtil.getOprNameLangJsonArray(context.getNodeDefinition(), getParOprName(context, "operationType"))));
			context.getServiceManager().getNotifyService().send(notifyContext);
		}
	}
	
	private Map<SysOrgElement,List<SysOrgElement>> findCancelChildrenWorkitems(TaskExecutionContext context, LbpmWorkitem workitem) {
		// Maps each assigner to distinct expecters; for example, matching children with expecters
		// U1, U1 and U2 under assigner A give {A:[U1,U2]}. Each matching child must resolve an
		// assign task, or getAssigner throws and the refusal stops.
		Map<SysOrgElement,List<SysOrgElement>> orgElements  = new HashMap<SysOrgElement,List<SysOrgElement>>();
		List<LbpmWorkitem> currentbranchItems = findChildrenWorkitems(context);
		
		for (LbpmWorkitem item : currentbranchItems) {
			if (isCancelWorkitem(item,workitem)) {
				SysOrgElement assigner = getAssigner(context,item);
				List<SysOrgElement> elements = orgElements.get(assigner);
				if(elements == null) {
					elements  = new  ArrayList<SysOrgElement>();
					orgElements.put(assigner, elements);
				}
				if(!elements.contains(item.getFdExpecter())){
					elements.add(item.getFdExpecter());
				}
			}
		}
		return orgElements;
	}
	
	/**
	 * Queries the process's workitems with the current hierarchy id followed by "%" as the
	 * hierarchyId parameter, then drops the current workitem itself; a null result becomes an
	 * empty list.
	 */
	private List<LbpmWorkitem> findChildrenWorkitems(TaskExecutionContext context) {
		LbpmWorkitem currentItem = context.getWorkitem();
		Map<String,Object> paramInfo = new HashMap<String,Object>();
		paramInfo.put("fdProcessId", context.getProcessInstance().getFdId());
		paramInfo.put("hierarchyId", currentItem.getFdHierarchyId()+"%");
		List<LbpmWorkitem> workitems = context.getAccessManager().find("LbpmWorkitem.findByProcessIdByHierarchyId", paramInfo);
		if(workitems == null) {
			return new ArrayList<>();
		}
		workitems.remove(currentItem);
		return workitems;
	}
	
	/**
	 * True when compare's hierarchy id starts with workitem's; for example, refused "0101" matches
	 * "010102" but not "0102". The refused workitem would match itself, which is why
	 * findChildrenWorkitems removes it first.
	 */
	private boolean isCancelWorkitem(LbpmWorkitem compare,LbpmWorkitem workitem){
		String compareId  = compare.getFdHierarchyId();
		if(compareId.startsWith(workitem.getFdHierarchyId())){
			return true;
		}
		return false;
	}

	/**
	 * Same lookup as the one-argument getAssigner, but it starts from the given workitem so each
	 * descendant resolves its own assigner.
	 */
	private SysOrgElement getAssigner(TaskExecutionContext context, LbpmWorkitem workitem) {
		ProcessParameters params = context.getProcessParameters();
		String AssignTaskId = params.getInstanceParamValue(
								workitem,
								"assignTaskId");
		if (AssignTaskId != null) {
			String assignTask = params.getInstanceParamValue(
					context.getProcessInstance(), AssignTaskId);
			if (assignTask != null) {
				String tempOrgId = getParamStringValue(assignTask,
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
				+ UserUtil.getUser().getFdName() + "在执行退回加签时");
	}
}
