/*
 * Sends a document back to its draft node at the drafter's request. execute marks both the
 * expected main model status and the process status as 10, sets the notify type, notifies past
 * handlers of the process's nodes together with all active expecters, fires LbpmDrafterReturnEvent
 * and stores a card status text in the process temp data. It then calls getExecuteResult, which
 * records the current task's start date as preStartDate, sends the flow to the first node whose
 * type's task description is marked draftNodeDesc, and reports completion. The notice goes out
 * before that jump, so it uses the node instance current at call time.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.drafter;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeDescType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class LbpmDrafterReturnBehaviour extends
		AbstractManualOperationBehaviour {

	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		TaskInstance task = context.getTask();
		Date startDate = null;
		// A node task gives the node instance's start date and a workitem task gives the
		// workitem's; the workitem check runs second, so it wins if both match, and any other task
		// stores null.
		if (task instanceof NodeInstance) {
			startDate = context.getNodeInstance().getFdStartDate();
		}
		if (task instanceof WorkitemInstance) {
			startDate = context.getWorkitem().getFdStartDate();
		}
		context.getExecuteParameters().getTempParameters()
				.put("preStartDate", startDate);
		// If the definition has no draft node, findDraftNode throws and no result is returned.
		context.takeNodeId(findDraftNode(context));
		return ExecuteResult.COMPLETEDESULT;
	}

	private String findDraftNode(TaskExecutionContext context) {
		String modelName = context.getExecuteParameters().getModelName();
		NodeTypeManager typeManager = NodeTypeManager.getInstance();
		// Walks the definition's nodes in order and returns the first whose type, resolved for the
		// current model name, has the draftNodeDesc unique mark; if none matches, a
		// WorkflowRuntimeException is thrown.
		for (Iterator iterator = context.getProcessDefinition().getNodes()
				.iterator(); iterator.hasNext();) {
			NodeDefinition node = (NodeDefinition) iterator.next();
			NodeType nodeType = typeManager.getType(node.getType(), modelName);
			NodeDescType descType = nodeType.getNodeDescType();
			if ("draftNodeDesc".equals(descType.getTaskDesc().getUniqueMark()))
				return node.getId();
		}

		throw new WorkflowRuntimeException("没找到起草类型的节点");
	}

	/**
	 * No extra checks are made, so any parameters pass.
	 */
	@Override
	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam)
			throws OperationCheckFailureExcepiton {
	}

	@Override
	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		// Both statuses are set before notifying and firing the event, so the event's listeners
		// already see status 10 on the process.
		context.getExecuteParameters().setExpectMainModelStatus("10");
		context.getProcessInstance().setFdStatus("10");
		// The raw parameter string is parsed into JSON here, before the notify type is read from
		// it.
		JSONObject paramObj = JSONObject.fromObject(parameters.getParameter());
		putNotifyTypeIntoTemp(context, paramObj);
		sendNotify(context, parameters);
		context.fire(new LbpmDrafterReturnEvent(parameters));
		// 钉钉卡片消息状态
		context.getProcessInstance().getTempData().put("dingCardMessageKey", "已撤销");
		// Runs last, after the notice and the event, because it moves the flow to the draft node.
		return getExecuteResult(context, parameters);
	}

	@Override
	protected String getActionNameForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		// Same {0}-{1} pattern as the press operation, with the return resource key in place of
		// the press key.
		return "{0}-{1}%%sys-lbpmservice-operation-drafter:lbpmProcess.processor.identity.draft;sys-lbpmservice-operation-drafter:lbpmOperations.fdOperType.draft.return";
                // @resource(sys-lbpmservice-operation-drafter:lbpmProcess.processor.identity.draft)-----------@resource(sys-lbpmservice-operation-drafter:lbpmOperations.fdOperType.draft.return)
	}

	@Override
	protected String getActionInfoForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		// With language support on, the JSON form is returned; otherwise the operation name is
		// used, falling back to the return resource key when it is null.
		if (NodeInstanceUtils.isLangSuportEnabled()){
			return this.getActionInfoForOpinion4Lang( context, parameters);
		}
		String operationName = getOperationName(parameters);
		if (StringUtil.isNotNull(operationName)) {
			return operationName;
		}
		return "sys-lbpmservice-operation-drafter:lbpmOperations.fdOperType.draft.return";
		// @resource(sys-lbpmservice-operation-drafter:lbpmOperations.fdOperType.draft.return)
	}

	protected String getActionInfoForOpinion4Lang(
			TaskExecutionContext context, OperationParameters parameters) {
		// The JSON is returned only when the operation name is not null; otherwise the plain
		// return resource key is returned.
		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", parameters.getOperationType());

		String operationName = getOperationName(parameters);
		opr.accumulate("def", operationName);
		if (StringUtil.isNotNull(operationName)) {
			return opr.toString();
		}
		return "sys-lbpmservice-operation-drafter:lbpmOperations.fdOperType.draft.return";
		// @resource(sys-lbpmservice-operation-drafter:lbpmOperations.fdOperType.draft.return)
	}

	private void sendNotify(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		List<SysOrgElement> notifyList = new ArrayList<>();
		// Historical handlers of the process's nodes and active expecters are merged into one
		// list; with nobody to notify, the method returns without sending.
		ArrayUtil.concatTwoList(findHistoryHandlers(context), notifyList);
		ArrayUtil.concatTwoList(findExpecters(context), notifyList);
		if (ArrayUtil.isEmpty(notifyList))
			return;
		String isChangeNotifyType= new LbpmSetting().getIsChangeNotifyType();
		NotifyContext notifyContext =null;
		// Only the exact string true selects 2 as the third constructor argument; a missing or
		// different setting selects 4.
		if(StringUtil.isNotNull(isChangeNotifyType)&& "true".equals(isChangeNotifyType)){
			notifyContext = new NotifyContext(notifyList,
					context.getNotifyType(),
					2,
					context.getProcessInstance(), context.getNotifyLevel());
		}else{
			notifyContext = new NotifyContext(notifyList,
					context.getNotifyType(), 4,
					context.getProcessInstance(), context.getNotifyLevel());
		}
		
		// The current node instance is attached as the notice's task, and notifyLevel is then
		// stored on the process before sending.
		notifyContext.setTask(context.getNodeInstance());
		notifyContext.setNotifyMessageKey(getNotifyMessageKey(context,
				parameters));
		context.getProcessParameters().setInstanceParamValue(
				context.getProcessInstance(), "notifyLevel",
				context.getNotifyLevel());
		context.getServiceManager().getNotifyService().send(notifyContext);
	}

	private List<SysOrgElement> findExpecters(TaskExecutionContext context) {
		Map<String, Object> parameters = new HashMap<>();
		// This query covers every active expecter log of the process, not just those of one node.
		parameters.put("fdProcessId", context.getProcessInstance().getFdId());
		parameters.put("fdIsActive", true);
		return context
				.getAccessManager()
				.find(
						"LbpmExpecterLog.findHandlersByProcessIdAndActive",
						parameters);
	}

	private NotifyMessageKey getNotifyMessageKey(TaskExecutionContext context,
			OperationParameters parameters) {
		NotifyMessageKey messageKey = new NotifyMessageKey();
		messageKey
				.setMsgKey("sys-lbpmservice-operation-drafter:lbpmProcess.drafter.default.notify.currhandler");
		// oprName is filled with the request's operation name and the language variants taken from
		// the node definition for the inherited operation type.
		messageKey.addReplaceParameter("oprName", new NotifyTextHolder(
				getOperationName(parameters), LbpmLangUtil.getOprNameLangJsonArray(context.getNodeDefinition(), operationType.getType())));
		return messageKey;
	}

	private List<SysOrgElement> findHistoryHandlers(TaskExecutionContext context) {
		// Finds handlers of the history workitems of this process whose node id is one of the
		// process's current nodes.
		LbpmProcess process = context.getProcessInstance();
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("processId", process.getFdId());
		parameters.put("nodeIds", getActiveNodeIds(process));
		return context.getAccessManager().find(
				"LbpmHistoryWorkitem.findHandlersByProcessIdAndNodeIds",
				parameters);
	}

	private List<String> getActiveNodeIds(LbpmProcess process) {
		// Collects the id of every node in process.getFdNodes(), in list order, with no filtering.
		List<String> nodeIds = new ArrayList<>();
		for (LbpmNode node : process.getFdNodes()) {
			nodeIds.add(node.getFdId());
		}
		return nodeIds;
	}

}
