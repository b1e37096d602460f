/*
 * Lets an administrator replace or add to the handlers of the current work items at a manual node.
 * checkData checks the parameters. execute then loads the node's expecter logs and builds new work
 * items for the replacement people. It shifts later serial indexes, writes the node's handler list
 * back into the process instance and, in replace mode, abandons the selected items. It can notify
 * the old handlers, then activates or saves the new items and fires
 * LbpmAdminChangeCurHandlerEvent. processDefinitionService must be set through its setter before
 * execute runs.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ExpecterLogContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualNodeAdminOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.engine.task.WorkitemUtils;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.util.CollectionUtils;

/**
 * 管理员 批量修改待办处理人
 *
 */
public class LbpmAdminChangeCurHandlerBehaviour extends AbstractManualNodeAdminOperationBehaviour {

	/**
	 * Injected through setProcessDefinitionService and used only in replaceNodeHandlersInInstance
	 * to store the rebuilt handler list on the process instance.
	 */
	private ProcessDefinitionService processDefinitionService;

	@Override
    protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		// The work is done inside execute, so the operation reports the shared empty result.
		return ExecuteResult.EMPTYRESULT;
	}

	@Override
	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam)
			throws OperationCheckFailureExcepiton {
		String param = operParam.getParameter();
		String repHandlerType = getParamStringValue(param, "repHandlerType");
		// A missing repHandlerType counts as replace, the same test used in execute, in the index
		// refresh and in the opinion text. Replace needs both taskIds and repHandlerIds, while
		// append needs only repHandlerIds.
		if (StringUtil.isNull(repHandlerType) || "replace".equals(repHandlerType)) {
			if (StringUtil.isNull(getParamStringValue(param, "taskIds"))) {
				throw new OperationCheckFailureExcepiton("操作参数没有被修改处理人");
			}
			if (StringUtil.isNull(getParamStringValue(param, "repHandlerIds"))) {
				throw new OperationCheckFailureExcepiton("操作参数没有被替换处理人工作项ID数组");
			}
		} else {
			if (StringUtil.isNull(getParamStringValue(param, "repHandlerIds"))) {
				throw new OperationCheckFailureExcepiton(
                        "操作参数没有追加处理人工作项ID数组");
			}
		}
	}

	@Override
	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		String repHandlerType = getParamStringValue(parameters, "repHandlerType");
		boolean isRepalce = StringUtil.isNull(repHandlerType) || "replace".equals(repHandlerType);
		List<String> selectedTaskIds = getSelectedTaskIds(parameters);

		// These logs are loaded once and shared. The index refresh updates some of these same
		// objects, and the notification reads their handlers.
		List<LbpmExpecterLog> expecterLogs = getExpecterLogs(context);
		List<LbpmWorkitem> replaceWorkitems = new ArrayList<LbpmWorkitem>();
		//替换操作同样适用
		replaceNodeHandlersInInstance(context, selectedTaskIds, expecterLogs, parameters, replaceWorkitems);
        // This must run after replaceNodeHandlersInInstance has filled replaceWorkitems, because
        // abandonSelectedWorkitems copies the notify type of the first selected item onto those
        // new items.
        if (isRepalce) {
            abandonSelectedWorkitems(context, selectedTaskIds, replaceWorkitems);
        }
		
		// The raw parameter string is parsed as JSON so the notify type chosen for the operation
		// can be put into the context.
		JSONObject paramObj = JSONObject.fromObject(parameters.getParameter());
		putNotifyTypeIntoTemp(context, paramObj);

		String isNotifyCurrentHandler = new LbpmSetting().getIsNotifyCurrentHandler();
		// The displaced handlers are told only when the global setting is "true" and the mode is
		// replace. Append leaves the existing handlers in place.
		if ("true".equals(isNotifyCurrentHandler) && isRepalce) {
			notifySelectedWorkitemHandlers(context, selectedTaskIds, expecterLogs);
		}
		for (LbpmWorkitem workitem : replaceWorkitems) {
			// Only a serial item made active by createSerialExpecterLog has status "20" and is
			// executed at once. Every other new item is only saved.
			if ("20".equals(workitem.getFdStatus())) {
				context.execute(workitem);
			} else {
				context.getAccessManager().save(workitem);
			}
			context.getExecuteParameters().getProcessParameters()
					.setInstanceParamValue(workitem,
							"isAdminChangeHandlerOperation",
							"true");
		}
		// The event carries the unchanged operation parameters.
		context.fire(new LbpmAdminChangeCurHandlerEvent(parameters));

		return getExecuteResult(context, parameters);
	}

	/**
	 * taskIds is a semicolon list, for example "t1;t2" gives [t1, t2]. An empty value gives an
	 * empty fixed-size list, and callers only read it with contains.
	 */
	private List<String> getSelectedTaskIds(OperationParameters parameters) {
		String taskIds = getParamStringValue(parameters, "taskIds");
		if (StringUtil.isNull(taskIds)) {
			return Arrays.<String>asList();
		}
		return Arrays.asList(taskIds.split(";"));
	}

	/**
	 * Logs are matched by process id, the node's activity id and the node's sub task type. A null
	 * query result becomes an empty list so the callers' loops need no null check.
	 */
	private List<LbpmExpecterLog> getExpecterLogs(
			TaskExecutionContext context) {
		String taskType = getWorkitemType(context);
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("fdProcessId", context.getProcessInstance().getFdId());
		paramInfo.put("fdFactId", context.getNodeInstance().getFdActivityId());
		paramInfo.put("fdTaskType", taskType);
		@SuppressWarnings("unchecked")
		List<LbpmExpecterLog> expecterLogs = context.getAccessManager().find(
				"LbpmExpecterLog.findByProcessIdFactIdTaskType", paramInfo);
		if (expecterLogs == null) {
			return new ArrayList<LbpmExpecterLog>();
		}
		return expecterLogs;
	}

	@Override
	protected String getActionNameForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		// A fixed pattern, then after %% two resource keys separated by ;.
		return "{0}-{1}"
				+ "%%"
				+ "sys-lbpmservice-operation-admin:lbpmProcess.processor.identity.authority"
				+ ";"
				+ "sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.modifyhandler";
	}

	@Override
	protected String getActionInfoForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		String repHandlerType = getParamStringValue(parameters, "repHandlerType");
		// In append mode only the added handlers follow the key. In replace mode the selected
		// handlers come first, then ##, then the replacements.
		if (!StringUtil.isNull(repHandlerType) && !"replace".equals(repHandlerType)) {
			//追加处理人
			return new StringBuilder(
					"sys-lbpmservice-operation-admin:lbpmNode.opInfo.handler.modify.append%%")
					.append(getReplaceHandlerNames(context, parameters))
					.toString();
		} else {
			return new StringBuilder(
			"sys-lbpmservice-operation-admin:lbpmNode.opInfo.handler.modify%%")
					.append(getSelectedHandlerNames(context, parameters))
					.append("##")
					.append(getReplaceHandlerNames(context, parameters))
					.toString();
		}
		
	}

	private String getSelectedHandlerNames(TaskExecutionContext context,
			OperationParameters parameters) {
		List<LbpmWorkitem> workitems = getSelectedWorkitems(context,
				getSelectedTaskIds(parameters));
        // With language support this returns JSON of expecter ids before the empty check, so no
        // items gives a JSON value of "".
        if (NodeInstanceUtils.isLangSuportEnabled()) {
            return getSelectedHandler4Lang(workitems);
        } else {
        if (CollectionUtils.isEmpty(workitems)) {
			return "";
		}

		StringBuffer names = new StringBuffer();
		for (LbpmWorkitem workitem : workitems) {
			names.append(";").append(workitem.getFdExpecter().getFdName());
		}
		// Each name is prefixed with ";", and substring(1) drops the first one, so A and B give
		// ";A;B" and then "A;B".
		return names.toString().substring(1);
        }
	}

	/**
	 * Same shape as getSelectedHandlerNames, but for the people resolved from repHandlerIds.
	 */
	private String getReplaceHandlerNames(TaskExecutionContext context,
			OperationParameters parameters) {
		List<SysOrgElement> replaceElements = getReplaceElements(context,
				parameters);
        if (NodeInstanceUtils.isLangSuportEnabled()) {
            return getReplaceHandler4Lang(replaceElements);
        } else {
        if (CollectionUtils.isEmpty(replaceElements)) {
			return "";
		}

		StringBuffer names = new StringBuffer();
		for (SysOrgElement element : replaceElements) {
			names.append(";").append(element.getFdName());
		}
		return names.toString().substring(1);
        }
	}

    /**
     * Builds {"type":"org","value":"id1;id2"}, adding a separator only between ids. accumulate on
     * a fresh object behaves like put.
     */
    private String getSelectedHandler4Lang(List<LbpmWorkitem> workitems) {
        JSONObject json = new JSONObject();
        json.accumulate("type", "org");
        StringBuilder toOtherHandlerIds = new StringBuilder();
        for (LbpmWorkitem item : workitems) {
            if (toOtherHandlerIds.length() > 0) {
                toOtherHandlerIds.append(";");
            }
            toOtherHandlerIds.append(item.getFdExpecter().getFdId());
        }
        json.accumulate("value", toOtherHandlerIds.toString());
        return json.toString();
    }
    
    /**
     * Same JSON form as getSelectedHandler4Lang, but built from org element ids.
     */
    private String getReplaceHandler4Lang(List<SysOrgElement> handlers) {
        JSONObject json = new JSONObject();
        json.accumulate("type", "org");
        StringBuilder toOtherHandlerIds = new StringBuilder();
        for (SysOrgElement org : handlers) {
            if (toOtherHandlerIds.length() > 0) {
                toOtherHandlerIds.append(";");
            }
            toOtherHandlerIds.append(org.getFdId());
        }
        json.accumulate("value", toOtherHandlerIds.toString());
        return json.toString();
    }
	
	/**
	 * The handler list is built with the handlers already approved at this node first. The
	 * remaining and new handlers follow in expecter-log order from the index refresh, which also
	 * fills newItems as a side effect.
	 */
	protected void replaceNodeHandlersInInstance(
			TaskExecutionContext context, List<String> selectedTaskIds,
			List<LbpmExpecterLog> expecterLogs,
			OperationParameters parameters,List<LbpmWorkitem> newItems) {
		List<SysOrgElement> nodeHandlers = new ArrayList<SysOrgElement>();
		ArrayUtil
				.concatTwoList(getApprovedExpecters(context), nodeHandlers);
		ArrayUtil.concatTwoList(refreshWorkitemIndexIfPossible(context,
				selectedTaskIds, parameters, getExpecterLogsForExpecter(expecterLogs),newItems),
				nodeHandlers);
		processDefinitionService.replaceProcessInstanceNodeHandlers(context
				.getProcessInstance(), context.getNodeInstance()
				.getFdFactNodeId(), nodeHandlers);
	}

	/**
	 * Collects the expecter of each approved history work item at this node. A null query result
	 * gives an empty list.
	 */
	private List<SysOrgElement> getApprovedExpecters(
			TaskExecutionContext context) {
		List<SysOrgElement> elements = new ArrayList<SysOrgElement>();
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("processId", context.getProcessInstance().getFdId());
		paramInfo.put("nodeId", context.getNodeInstance().getFdId());
		@SuppressWarnings("unchecked")
		List<LbpmHistoryWorkitem> historyWorkitems = context.getAccessManager()
				.find("LbpmHistoryWorkitem.findApprovedByProcessIdAndNodeId",
						paramInfo);
		if (historyWorkitems != null) {
			for (LbpmHistoryWorkitem historyWorkitem : historyWorkitems) {
				elements.add(historyWorkitem.getFdExpecter());
			}
			return elements;

		}
		return elements;
	}

	/**
	 * Keeps every log whose handler type is not "2", in the original order.
	 */
	private List<LbpmExpecterLog> getExpecterLogsForExpecter(
			List<LbpmExpecterLog> expecterLogs) {
		List<LbpmExpecterLog> expecterLogsToUse = new ArrayList<LbpmExpecterLog>();
		for (LbpmExpecterLog expecterLog : expecterLogs) {
			if (!"2".equals(expecterLog.getFdHandlerType())) {
				expecterLogsToUse.add(expecterLog);
			}
		}
		return expecterLogsToUse;
	}

	/**
	 * Walks the logs in query order. At the first selected log it creates every replacement item
	 * once: serial nodes at that log's index, parallel nodes with no index. In replace mode a
	 * selected handler is left out of the result; in append mode it is kept. For example, a serial
	 * node has logs at 0..3, the task at index 1 is replaced by two people. The new items take 1
	 * and 2, then log 2 moves to 2-1+2=3 and log 3 moves to 4.
	 */
	private List<SysOrgElement> refreshWorkitemIndexIfPossible(
			TaskExecutionContext context, List<String> selectedTaskIds,
			OperationParameters parameters,
			List<LbpmExpecterLog> expecterLogs,
			List<LbpmWorkitem> newItems) {
		List<SysOrgElement> unapprovedElements = new ArrayList<SysOrgElement>();
		List<SysOrgElement> replaceElements = getReplaceElements(context,
				parameters);
		int adjustHandlers = replaceElements.size();
		// process type 0 means serial handling
		boolean isSerial = (((AbstractManualNode) context.getNodeDefinition())
				.getProcessType() == 0);
		
		String repHandlerType = getParamStringValue(parameters, "repHandlerType");
		boolean isRepalce = StringUtil.isNull(repHandlerType) || "replace".equals(repHandlerType);
		
		// -1 means nothing inserted yet, and -2 marks the parallel case. Both are below zero, so
		// later logs keep their index.
		int insertPoint = -1;
		int adjustCount = 0;
		for (LbpmExpecterLog expecterLog : expecterLogs) {
			int index = expecterLog.getFdIndex();
			if (selectedTaskIds.contains(expecterLog.getFdTaskId())) {
				if(!isRepalce) {
					unapprovedElements.add(expecterLog.getFdHandler());
					// When appending, the new items go directly after the selected handler rather
					// than at its index.
					index += 1;
				}
				if (insertPoint == -1) {
					if (isSerial) {
						insertPoint = index;
						newItems.addAll(createSerialWorkitems(context,
								replaceElements, index, unapprovedElements));
					} else {
						insertPoint = -2;
						newItems.addAll(createOtherWorkitems(context,
								replaceElements, unapprovedElements));
					}
				}
				if(isRepalce) {
					adjustCount += 1;
				}
				
				continue;
			}

			// Logs before the insertion, and all logs when the new count equals the removed count,
			// need no shift.
			if (insertPoint < 0
					|| (adjustHandlers - adjustCount) == 0) {
				unapprovedElements.add(expecterLog.getFdHandler());
				continue;
			}
			unapprovedElements.add(expecterLog.getFdHandler());
			expecterLog
					.setFdIndex((index - adjustCount + adjustHandlers));
			context.getAccessManager().update(expecterLog);
		}

		return unapprovedElements;
	}

	private List<SysOrgElement> getReplaceElements(
			TaskExecutionContext context, OperationParameters parameters) {
		String replaceIds = getParamStringValue(parameters, "repHandlerIds");
		return context.getServiceManager().getOrgResolverService().getOrgs(
				replaceIds);
	}

	/**
	 * Gives the new items consecutive indexes from insertPoint. Only the first can be active, and
	 * only when no handler precedes it, because each loop adds to unapprovedElements. The
	 * haveExpecterLog flag records that a log already exists.
	 */
	private List<LbpmWorkitem> createSerialWorkitems(
			TaskExecutionContext context,
			List<SysOrgElement> replaceElements, int insertPoint, List<SysOrgElement> unapprovedElements) {
		List<LbpmWorkitem> newWorkitems = new ArrayList<LbpmWorkitem>();
		String taskType = getWorkitemType(context);
		int count = 0; 
		for (SysOrgElement replaceElement : replaceElements) {
			LbpmWorkitem workitem = createRepalceWorkitem(context, taskType,
					replaceElement);
			createSerialExpecterLog(context, workitem, insertPoint + count,
					unapprovedElements.size() == 0);
			workitem.getTempData().put("haveExpecterLog", true);
			newWorkitems.add(workitem);
			unapprovedElements.add(replaceElement);
			count += 1;
		}
		return newWorkitems;
	}

	/**
	 * Parallel items get logs with no index or active flag, and their status is not set here.
	 */
	private List<LbpmWorkitem> createOtherWorkitems(
			TaskExecutionContext context,
			List<SysOrgElement> replaceElements, List<SysOrgElement> unapprovedElements) {
		List<LbpmWorkitem> newWorkitems = new ArrayList<LbpmWorkitem>();
		String taskType = getWorkitemType(context);
		for (SysOrgElement replaceElement : replaceElements) {
			LbpmWorkitem workitem = createRepalceWorkitem(context, taskType,
					replaceElement);
			createOtherExpecterLog(context, workitem);
			workitem.getTempData().put("haveExpecterLog", true);
			newWorkitems.add(workitem);
			unapprovedElements.add(replaceElement);
		}
		return newWorkitems;
	}

	private LbpmWorkitem createRepalceWorkitem(
			TaskExecutionContext context, String taskType,
			SysOrgElement expecter) {
		LbpmWorkitem workitem = WorkitemUtils.newWorkitem(context, taskType);
		workitem.setFdExpecter(expecter);
		return workitem;
	}

	/**
	 * Looks up the sub task type in the node type registry by the node's activity type and the
	 * model name.
	 */
	private String getWorkitemType(TaskExecutionContext context) {
		String type = context.getNodeInstance().getFdActivityType();
		String modelName = context.getExecuteParameters().getModelName();
		NodeTypeManager manager = NodeTypeManager.getInstance();
		return manager.getType(type, modelName).getSubTaskType();
	}

	private void createSerialExpecterLog(TaskExecutionContext context,
			LbpmWorkitem workitem, int index, boolean active) {
		// "20" marks the active item, which execute runs at once, and "40" marks a waiting one.
		workitem.setFdStatus(active ? "20" : "40");
		ExpecterLogContext logContext = new ExpecterLogContext(workitem,
				workitem.getFdExpecter(),
				ExpecterLogContext.HandlerType.expecter, Integer.valueOf(index),
				Boolean.valueOf(active));
		context.getServiceManager().getLbpmExpecterLogAccessService()
				.recordExpecter(logContext);
	}

	private void createOtherExpecterLog(TaskExecutionContext context,
			LbpmWorkitem workitem) {
		ExpecterLogContext logContext = new ExpecterLogContext(workitem,
				workitem.getFdExpecter(),
				ExpecterLogContext.HandlerType.expecter);
		context.getServiceManager().getLbpmExpecterLogAccessService()
				.recordExpecter(logContext);
	}

	/**
	 * Sends the message to the handlers of the selected logs. It also stores the context's notify
	 * level on the process instance.
	 */
	private void notifySelectedWorkitemHandlers(TaskExecutionContext context,
			List<String> selectedTaskIds, List<LbpmExpecterLog> expecterLogs) {
		List<SysOrgElement> selectedWorkitemElements = getSelectedWorkitemHandlers(
				expecterLogs, selectedTaskIds);
		String msgKey = "sys-lbpmservice-operation-admin:lbpmProcess.privileger.modify.notify.currhandler";
		NotifyContext notifyContext = new NotifyContext(
				context.getMainModel(), selectedWorkitemElements, msgKey,
				context.getNotifyType(), 2, context.getTask(), context
						.getNotifyLevel());
		context.getProcessParameters().setInstanceParamValue(
				context.getProcessInstance(), "notifyLevel",
				context.getNotifyLevel());

		context.getServiceManager().getNotifyService().send(notifyContext);

	}

	/**
	 * Keeps log order and any duplicate handlers.
	 */
	private List<SysOrgElement> getSelectedWorkitemHandlers(
			List<LbpmExpecterLog> expecterLogs, List<String> selectedTaskIds) {
		List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
		for (LbpmExpecterLog expecterLog : expecterLogs) {
			if (selectedTaskIds.contains(expecterLog.getFdTaskId())) {
				handlers.add(expecterLog.getFdHandler());
			}
		}
		return handlers;
	}

	/**
	 * The new items take the notify type of the first selected item. If no selected item is found,
	 * nothing is copied and nothing is abandoned.
	 */
	private void abandonSelectedWorkitems(TaskExecutionContext context,
			List<String> selectedTaskIds, List<LbpmWorkitem> newItems) {
		List<LbpmWorkitem> workitems = getSelectedWorkitems(context,
				selectedTaskIds);
		if (CollectionUtils.isEmpty(workitems)) {
			return;
		}
		String notifyType = workitems.get(0).getFdNotifyType();
		for(LbpmWorkitem workitem: newItems){
			workitem.setFdNotifyType(notifyType);
		}
		for (LbpmWorkitem workitem : workitems) {
			context.abandon(workitem);
		}

	}

	/**
	 * Finds the work items by the given ids within the current process. A null result becomes an
	 * empty list.
	 */
	private List<LbpmWorkitem> getSelectedWorkitems(TaskExecutionContext context, List<String> selectedTaskIds) {
		Map<String, Object> paramInfo = new HashMap<>();
		paramInfo.put("fdProcessId", context.getProcessInstance().getFdId());
		paramInfo.put("ids", selectedTaskIds);
		@SuppressWarnings("unchecked")
		List<LbpmWorkitem> workitems = context.getAccessManager()
				.find("LbpmWorkitem.findByFdIds", paramInfo);
		if (workitems == null) {
			return new ArrayList<>();
		}
		return workitems;
	}

	public void setProcessDefinitionService(ProcessDefinitionService processDefinitionService) {
		this.processDefinitionService = processDefinitionService;
	}
}
