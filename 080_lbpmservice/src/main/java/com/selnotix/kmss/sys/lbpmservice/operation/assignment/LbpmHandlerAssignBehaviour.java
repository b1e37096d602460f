/*
 * Implements the handler "assign" operation on a manual workflow node. checkData resolves the
 * assignee ids in the operation parameters and rejects an empty result. execute builds an
 * AssignTask under the current workitem, runs it through the task context, fires an event and
 * saves one history row per assignee. If postProcessAfterSaveAuditNote has already written the
 * saved note id into the parameter JSON, execute passes it to the new task. The remaining methods
 * build opinion text and decide whether the operation is offered and under which custom or
 * localized name.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.assignment;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationInfo;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessParameter;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitemAssignTemp;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpmservice.node.assignment.AssignTask;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmOperMainService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class LbpmHandlerAssignBehaviour extends AbstractManualOperationBehaviour {
	/**
	 * execute returns whatever this hook gives, so overriding it changes the result of every
	 * assignment.
	 */
	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		return ExecuteResult.EMPTYRESULT;
	}

	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam) throws OperationCheckFailureExcepiton {
		// The ids come from the toAssigneeIds parameter, so ids that resolve to no organization
		// element fail the check just like an empty parameter.
		List<SysOrgElement> assignees = getAssignees(operParam);
		if (assignees.isEmpty()) {
			throw new OperationCheckFailureExcepiton("\u52a0\u7b7e\u4eba\u5458\u4fe1\u606f\u4e3a\u7a7a");
		}
	}

	/**
	 * There is no caching: checkData, execute, adjustAuditNoteContext and both opinion builders
	 * each call this, and each call resolves the ids again.
	 */
	private List<SysOrgElement> getAssignees(OperationParameters operParam) {
		return processServiceManager.getOrgResolverService().getOrgs(
				getParamStringValue(operParam, "toAssigneeIds"));
	}

	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		JSONObject param = JSONObject.fromObject(parameters.getParameter());
		putNotifyOnFinishIntoTemp(context, param);
		String paramType = getParamStringValue(parameters.getParameter(), "assignType");
		// execute does not guard this value the way the opinion builders do, so unless assignType
		// is a numeric string, parseInt throws NumberFormatException before any task is created.
		Integer assignType = Integer.parseInt(paramType);
		AssignTask task = createAssignmentTask(context);
		task.setAssignType(assignType);
		// This id is present when postProcessAfterSaveAuditNote added it to the parameter string,
		// which links the new task to the audit note of the task doing the assignment.
		if (parameters.getParameterJson() != null
				&& parameters.getParameterJson().containsKey("Current_Task_AuditNoteId")) {
			String auditNoteId = parameters.getParameterJson().getString(
					"Current_Task_AuditNoteId");
			if (StringUtil.isNotNull(auditNoteId)) {
				task.getTempData().put("Parent_Task_AuditNoteId", auditNoteId);
			}
		}
		List<SysOrgElement> orgList = getAssignees(parameters);
		task.setAssignees(orgList);
		// A missing isMultiAssign flag is stored as the string "false", so the task always carries
		// "true" or "false".
		Boolean isMultiAssign = getParamValue(param, "isMultiAssign", Boolean.class);
		task.setFdIsMultiAssign(isMultiAssign == null ? "false" : isMultiAssign.toString());
		updateAssignPassSkip(context, param);
		// The name and type are placed in temp parameters before context.execute(task), so they
		// are available while the task runs.
		context.getExecuteParameters().getTempParameters().put("oprName",
				getOperationName(parameters));
		context.getExecuteParameters().getTempParameters().put("operationType",
				parameters.getOperationType());
		// The task is executed before the event fires, so listeners of LbpmHandlerAssignEvent run
		// after the assignment task has been processed.
		context.execute(task);
		context.fire(new LbpmHandlerAssignEvent(parameters));
		// Each resolved assignee gets its own temp row, each using a fresh Date. With two
		// assignees, two rows are saved with the same process id, assigning task id and original
		// assigner but different handler ids.
		if (!orgList.isEmpty()) {
			for (SysOrgElement org : orgList) {
				// 记录加签历史数据
				LbpmWorkitemAssignTemp lbpmWorkitemAssignTemp = new LbpmWorkitemAssignTemp();
				lbpmWorkitemAssignTemp.setFdProcessId(task.getFdProcessInstanceId());
				lbpmWorkitemAssignTemp.setFdAssignTaskId(context.getTask().getFdId());
				lbpmWorkitemAssignTemp.setFdAssignHandlerId(org.getFdId());
				// The assigner is the current user, set in createAssignmentTask.
				lbpmWorkitemAssignTemp.setOriginalAssignerId(task.getFdAssigner().getFdId());
				Date date = new Date();
				lbpmWorkitemAssignTemp.setFdCreateTime(date);
				context.getAccessManager().save(lbpmWorkitemAssignTemp);

				// 加签操作完成后，将待办的处理人及完成时间回写为执行加签的人员
				Map<String, Object> params = new HashMap<>(2);
				params.put("fdHandler", task.getFdAssigner());
				params.put("fdFinishDate", date);
				params.put("fdId", context.getTask().getFdId());
				// Every iteration runs the same update against the current task's id with the
				// assigner as handler, so the last iteration's date is the finish date that
				// remains.
				context.getAccessManager().execute("LbpmHistoryWorkitem.updateHandlerAndFinishDateByfdId", params);
			}
		}

		// Follow information is updated only after the task, the event and every history row are
		// done.
		context.getServiceManager().getLbpmFollowService().updateFollowInfo(context);
		return getExecuteResult(context, parameters);
	}

	/**
	 * The parameter is rewritten only when a note exists and the string holds both "{" and "}".
	 * For example, {"assignType":"1"} with note id n1 becomes
	 * {"assignType":"1","Current_Task_AuditNoteId":"n1"}, which execute later reads from the
	 * parameter JSON.
	 */
	protected void postProcessAfterSaveAuditNote(TaskExecutionContext context,
			OperationParameters parameters, LbpmAuditNote auditNote) {
		String parameter = parameters.getParameter();
		if (auditNote != null && StringUtil.isNotNull(parameter)
				&& parameter.indexOf("{") != -1 && parameter.indexOf("}") != -1) {
			com.alibaba.fastjson.JSONObject parameterJson = com.alibaba.fastjson.JSONObject.parseObject(parameter);
			parameterJson.put("Current_Task_AuditNoteId", auditNote.getFdId());
			parameters.setParameter(parameterJson.toJSONString());
		}
	}

	/**
	 * 保存加签通过后的跳过选项
	 */
	protected void updateAssignPassSkip(TaskExecutionContext context, JSONObject param) {
		// A missing flag is stored as "false".
		Boolean isAssignPassSkip = getParamValue(param,
				"isAssignPassSkip", Boolean.class);
		String isSkip = context.getProcessParameters()
				.getInstanceParamValue(context.getWorkitem(), "isAssignPassSkip");
		// An existing value other than "noSkip" is overwritten in place. When the stored value is
		// empty or "noSkip", the value is added instead of set, so a workitem that already holds
		// "noSkip" takes the add path.
		if (StringUtil.isNotNull(isSkip) && !"noSkip".equals(isSkip)) {
			context.getProcessParameters().setInstanceParamValue(
					context.getWorkitem(), "isAssignPassSkip",
					isAssignPassSkip == null ? "false" : isAssignPassSkip
							.toString());
		} else {
			context.getProcessParameters().addInstanceParamValue(
					context.getWorkitem(), "isAssignPassSkip",
					isAssignPassSkip == null ? "false" : isAssignPassSkip
							.toString());
		}
	}

	/**
	 * Every resolved assignee is added to the readers of the audit note.
	 */
	@Override
	protected void adjustAuditNoteContext(TaskExecutionContext context,
			OperationParameters parameters, AuditNoteContext noteContext) {
		List<SysOrgElement> orgList = getAssignees(parameters);
		noteContext.getReaders().addAll(orgList);
	}

	/**
	 * The task is attached to the current node instance, workitem and process, and its assigner is
	 * the user returned by UserUtil.getUser().
	 */
	private AssignTask createAssignmentTask(TaskExecutionContext context) {
		AssignTask task = new AssignTask();
		task.setFdActivityType("assignTask");
		task.setFdNode(context.getNodeInstance());
		task.setFdParent(context.getWorkitem());
		task.setFdProcess(context.getProcessInstance());
		task.setFdStatus("20");
		task.setFdAssigner(UserUtil.getUser());
		return task;
	}

	protected String getActionNameForOpinion(TaskExecutionContext context, OperationParameters parameters) {
		return "{0}-{1}%%sys-lbpmservice-operation-assignment:lbpmProcess.processor.identity.process;"
				+ "sys-lbpmservice-operation-assignment:lbpmOperations.fdOperType.processor.assign";
	}

	/**
	 * Assignee names are joined with ";" and cut to 1500 characters plus "...". assignType 10
	 * picks the key ending in ".serial", 1 picks ".single", and any other or empty value keeps
	 * ".all". Names "A" and "B" give key%%operationName##A;B.
	 */
	protected String getActionInfoForOpinion(TaskExecutionContext context, OperationParameters parameters) {
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			return getActionInfoForOpinion4Lang(context, parameters);
		}
		StringBuilder toOtherHandlerNames = new StringBuilder();
		for (SysOrgElement org : getAssignees(parameters)) {
			if (toOtherHandlerNames.length() > 0) {
				toOtherHandlerNames.append(";");
			}
			toOtherHandlerNames.append(org.getFdName());
		}

		String names = toOtherHandlerNames.toString();
		if (names.length() > 1500) {
			names = names.substring(0, 1500) + "...";
		}
		String paramType = getParamStringValue(parameters.getParameter(), "assignType");
		String messageKey = "sys-lbpmservice-operation-assignment:lbpmOperations.fdOperType.processor.assign.all";
		if (StringUtil.isNotNull(paramType)) {
			Integer assignType = Integer.parseInt(paramType);
			if (10 == assignType) {
				messageKey = "sys-lbpmservice-operation-assignment:lbpmOperations.fdOperType.processor.assign.serial";
			} else if (1 == assignType) {
				messageKey = "sys-lbpmservice-operation-assignment:lbpmOperations.fdOperType.processor.assign.single";
			}
		}
		return messageKey + "%%" + getOperationName(parameters) + "##" + names;
	}

	/**
	 * The length is checked before each id is appended, so the value can pass 1500 characters by
	 * up to one id. On the next assignee, "ext" is set to "..." and the loop stops. The result has
	 * the form key%%{"type":"opr",...}##{"type":"org",...}, using ids instead of names.
	 */
	protected String getActionInfoForOpinion4Lang(TaskExecutionContext context, OperationParameters parameters) {
		JSONObject json = new JSONObject();
		json.accumulate("type", "org");
		StringBuilder toOtherHandlerIds = new StringBuilder();
		for (SysOrgElement org : getAssignees(parameters)) {
			if (toOtherHandlerIds.length() > 1500) {
				json.accumulate("ext", "...");
				break;
			}
			if (toOtherHandlerIds.length() > 0) {
				toOtherHandlerIds.append(";");
			}
			toOtherHandlerIds.append(org.getFdId());
		}
		json.accumulate("value", toOtherHandlerIds.toString());
		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", parameters.getOperationType());
		opr.accumulate("def", getOperationName(parameters));
		String paramType = getParamStringValue(parameters.getParameter(), "assignType");
		String messageKey = "sys-lbpmservice-operation-assignment:lbpmOperations.fdOperType.processor.assign.all";
		if (StringUtil.isNotNull(paramType)) {
			Integer assignType = Integer.parseInt(paramType);
			if (10 == assignType) {
				messageKey = "sys-lbpmservice-operation-assignment:lbpmOperations.fdOperType.processor.assign.serial";
			} else if (1 == assignType) {
				messageKey = "sys-lbpmservice-operation-assignment:lbpmOperations.fdOperType.processor.assign.single";
			}
		}
		return messageKey + "%%" + opr.toString() + "##" + json.toString();
	}

    @Override
	public OperationInfo getOperationInfo(OperationCheckerParameters checkParam) {
        // The base name is replaced only when a custom name is found. A null OperationInfo is
        // returned unchanged.
        OperationInfo operationInfo = super.getOperationInfo(checkParam);
        if (operationInfo != null) {
        	String extName = getAssignCustomName(checkParam);
        	if (extName != null) {
        		operationInfo.setName(extName);
        	}
        }
        return operationInfo;
    }

    @Override
    protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
    	// A suspended execution never offers the operation.
    	if (checkParam.getExecution().isSuspended()) {
            return false;
        }
    	// On an assignWorkitem task the operation depends only on a process-level flag keyed by
    	// "isMultiAssign" plus the parent execution's task id. For parent task T1 the key is
    	// "isMultiAssignT1", and only a value that Boolean.valueOf reads as true enables it.
    	if ("assignWorkitem".equals(checkParam.getTask().getFdActivityType())) {
			Execution execution = checkParam.getExecution().getFdParent();
			if (execution == null) {
				return false;
			}
			String isMultiAssign = checkParam.getProcessParameters().
					getInstanceParamValue(checkParam.getProcess(), "isMultiAssign" + execution.getFdTaskId());
			if (isMultiAssign != null && Boolean.valueOf(isMultiAssign)) {
				return true;
			}
			return false;
		}
        // A task with status "50" is excluded.
        if ("50".equals(checkParam.getTask().getFdStatus())) {
            return false;
        }
        // The node definition must be ManualNodeDefinition or a subclass of it.
        return ManualNodeDefinition.class.isAssignableFrom(((Object) checkParam.getNodeDefinition()).getClass());
    }

	/**
	 * Returns def unless language support is on and the node is an AbstractManualNode. The node's
	 * langs JSON is the starting point, and a referenced operations definition replaces its
	 * "nodeOpr" entry with a map from "type-name" to each operation's langs. Every key that
	 * contains the type as a substring is scanned. When an entry's value equals def, the
	 * user-language text is appended, so several matching keys concatenate their texts. With no
	 * match, def is returned.
	 */
	private static String getLangName(NodeDefinition nodeDefinition, String type, String def) throws Exception {
		if (!NodeInstanceUtils.isLangSuportEnabled()) {
			return def;
		}
		if (nodeDefinition instanceof AbstractManualNode) {
			JSONObject json = new JSONObject();
			AbstractManualNode anode = (AbstractManualNode) nodeDefinition;
			if (StringUtil.isNotNull(anode.getLangs())) {
				json = JSONObject.fromObject(anode.getLangs());
			}
			if (StringUtil.isNotNull(anode.getOperationsDefinition().getRefId())) {
				IXMLDataBean bean = (IXMLDataBean) SpringBeanUtil.getBean("getOperationsByDefinitionService");
				RequestContext rc = new RequestContext();
				rc.setParameter("fdId", anode.getOperationsDefinition().getRefId());
				List<?> list = bean.getDataList(rc);
				if (!list.isEmpty()) {
					// Only the first row returned by the data bean is used.
					Map<String, String> operation = (Map) list.get(0);
					JSONObject ojs = new JSONObject();
					if (StringUtil.isNotNull(operation.get("operation"))) {
						JSONArray allOprs = JSONArray.fromObject(operation.get("operation"));
						for (int i = 0; i < allOprs.size(); i++) {
							JSONObject opr = allOprs.getJSONObject(i);
							if (opr.containsKey("langs") && StringUtil.isNotNull(opr.getString("langs"))) {
								ojs.put(opr.getString("type") + "-" + opr.getString("name"), opr.getString("langs"));
							}
						}
						json.put("nodeOpr", ojs);
					}
				}
			}
			String oprType = type;
			String currOprName = def;
			if (!json.has("nodeOpr")) {
				return def;
			}
			JSONObject nodeOpr = json.getJSONObject("nodeOpr");
			StringBuffer sb = new StringBuffer();
			for (Object obj: nodeOpr.keySet()) {
				String key = (String) obj;
				if (key.indexOf(oprType) != -1) {
					String langs = nodeOpr.getString(key);
					if (StringUtil.isNotNull(langs)) {
						JSONArray ja = JSONArray.fromObject(langs);
						for (int i = 0; i < ja.size(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							if (currOprName.equals(jo.getString("value"))) {
								sb.append(NodeInstanceUtils.getValueByUserLang(langs, currOprName));
								break;
							}
						}
					}
				}
			}
			if (sb.length() == 0) {
				return def;
			}
			return sb.toString();
		}
		return def;
	}

    /**
     * 获取操作自定义名称
     */
	public static String getAssignCustomName(NodeDefinition nodeDefinition, LbpmWorkitem workitem) {
		String oprName = null;
		if ("assignWorkitem".equals(workitem.getFdActivityType())
				&& workitem.getFdParent() != null) {
			AccessManager accessManager =
			        (AccessManager) SpringBeanUtil.getBean("accessManager");
			Map<String, Object> params = new HashMap<>();
			params.put("processId", workitem.getFdProcess().getFdId());
			params.put("taskId", workitem.getFdId());
			params.put("taskType", workitem.getFdActivityType());
			params.put("fdKeys", "assignTaskId");
			LbpmProcessParameter parameter = (LbpmProcessParameter) accessManager
					.findFirst("LbpmProcessParameter.findByProcessIdAndTaskIdAndTaskTypeAndFdkeys", params);
			if (parameter != null) {
				String assignTaskId = parameter.getFdValue();
				if (StringUtil.isNotNull(assignTaskId)) {
					// The same map is reused: processId is kept, while taskId, taskType and fdKeys
					// switch to the process-instance lookup.
					params.put("taskId", workitem.getFdProcess().getFdId());
					params.put("taskType", "processInstance");
					params.put("fdKeys", assignTaskId);
					parameter = (LbpmProcessParameter) accessManager
							.findFirst("LbpmProcessParameter.findByProcessIdAndTaskIdAndTaskTypeAndFdkeys", params);
					if (parameter != null) {
						String assignTaskParam = parameter.getFdValue();
						JSONObject taskParams = JSONObject.fromObject(assignTaskParam);
						if (taskParams.has("oprName")) {
							oprName = taskParams.getString("oprName");
						}
					}
				}
			}
		}
		if (nodeDefinition != null && nodeDefinition instanceof ManualNodeDefinition) {
			ManualNodeDefinition manualNodeDefinition = (ManualNodeDefinition) nodeDefinition;
	    	String extName = null;
			ILbpmOperMainService lbpmOperMainService =
			        (ILbpmOperMainService) SpringBeanUtil.getBean("lbpmOperMainService");
			for (OperationDefinition operationDefinition : lbpmOperMainService
					.getRefOperationsDefinition(manualNodeDefinition.getOperationsDefinition()).getHandlerOperations()) {
				if (!"handler_assign".equals(operationDefinition.getType())) {
					continue;
				}
				extName = operationDefinition.getName();
				try {
					String langName = getLangName(nodeDefinition, "handler_assign",
							StringUtil.isNotNull(oprName) ? oprName : extName);
					if (StringUtil.isNotNull(langName)) {
				  		extName = langName;
				  	}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			return extName;
		}
		return null;
	}

    /**
     * 获取操作自定义名称
     */
	public static String getAssignCustomName(OperationCheckerParameters checkParam) {
		String oprName = null;
		if ("assignWorkitem"
				.equals(checkParam.getTask().getFdActivityType())) {
			Execution execution = checkParam.getExecution().getFdParent();
			if (execution != null) {
				String assignTaskId = checkParam.getProcessParameters()
						.getInstanceParamValue(checkParam.getTask(), "assignTaskId");
				if (StringUtil.isNotNull(assignTaskId)) {
					String assignTaskParam = checkParam.getProcessParameters()
							.getInstanceParamValue(checkParam.getProcess(), assignTaskId);
					JSONObject taskParams = JSONObject.fromObject(assignTaskParam);
					if (taskParams.has("oprName")) {
						oprName = taskParams.getString("oprName");
					}
				}
			}
		}
		NodeDefinition nodeDefinition = checkParam.getNodeDefinition();
		if (nodeDefinition != null && nodeDefinition instanceof ManualNodeDefinition) {
			ManualNodeDefinition manualNodeDefinition = (ManualNodeDefinition) nodeDefinition;
	    	String extName = null;
			ILbpmOperMainService lbpmOperMainService =
			        (ILbpmOperMainService) SpringBeanUtil.getBean("lbpmOperMainService");
			for (OperationDefinition operationDefinition : lbpmOperMainService
					.getRefOperationsDefinition(manualNodeDefinition.getOperationsDefinition()).getHandlerOperations()) {
				if (!"handler_assign".equals(operationDefinition.getType())) {
					continue;
				}
				// The loop stops at the first handler_assign operation whether or not localization
				// succeeds.
				extName = operationDefinition.getName();
				try {
					String langName = getLangName(nodeDefinition, "handler_assign",
							StringUtil.isNotNull(oprName) ? oprName : extName);
					if (StringUtil.isNotNull(langName)) {
				  		extName = langName;
				  	}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			return extName;
		}
		return null;
	}

}
