/*
 * Handles a manual refuse operation by a handler, which sends a process instance back to an
 * earlier node named by the jumpToNodeId parameter. checkData first validates that target: it must
 * be set, recorded as a history node of the process, and logged with at least one handler. execute
 * then optionally notifies earlier handlers and stores the chosen handlers and refuse flags for
 * later steps. It picks a notify key by node type, fires LbpmHandlerRefuseEvent, and finally
 * getExecuteResult moves the context to the target node. saveAuditNote records the refuse opinion,
 * whose text comes from getActionInfoForOpinion in plain or multi-language form, and stores the
 * note id under a key built from the target node.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.service.ConcurrentFinder;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecutionFinder;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.TaskExecutionHolder;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmManualRefuseHolder;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;

/**
 * The three collaborators are set through the setters at the end of the class and must be in place
 * before checkData, execute or traceJumpNodeFrom run.
 */
public class LbpmHandlerSuperRefuseBehaviour extends AbstractManualOperationBehaviour {

	/**
	 * JSON key under which the operation parameters carry the target node id; every lookup of the
	 * refuse target goes through this key.
	 */
	protected static String JUMP_TO_NODE_ID = "jumpToNodeId";

	/**
	 * Within this class it is read only by traceJumpNodeFrom.
	 */
	protected ConcurrentFinder concurrentFinder;

	/**
	 * Receives the refuse flags and the return-back node id in execute so that later steps of the
	 * engine can read them from the context.
	 */
	protected ILbpmManualRefuseHolder refuseHolder;

	/**
	 * Runs the named count queries in checkData; the other methods use context.getAccessManager()
	 * instead.
	 */
	protected AccessManager accessManager;

	/**
	 * Called as the last step of execute, so takeNodeId runs only after the event has fired; it
	 * reports the task as completed.
	 */
	protected ExecuteResult getExecuteResult(TaskExecutionContext context, OperationParameters parameters) {
		context.takeNodeId(getJumpToNodeId(parameters));
		return ExecuteResult.COMPLETEDESULT;
	}

	/**
	 * Reads the target node id from the parameter JSON; checkData rejects a null or empty result
	 * before any query runs.
	 */
	protected String getJumpToNodeId(OperationParameters parameters) {
		return getParamStringValue(parameters.getParameterJson(), JUMP_TO_NODE_ID);
	}

	/**
	 * The checks run in a fixed order: the cheap presence check comes first, so the two database
	 * queries never run with an empty node id. Each failure throws with its own message.
	 */
	public void checkData(OperationCheckerParameters checkParam, OperationParameters operParam) throws OperationCheckFailureExcepiton {
		String jumpNodeId = getJumpToNodeId(operParam);
		if (StringUtil.isNull(jumpNodeId)) {
			throw new OperationCheckFailureExcepiton("没设置驳回节点");
		}

		String processId = checkParam.getProcess().getFdId();
		// Only nodes already reached in this process instance count as valid targets.
		if (!findHistoryNode(processId, jumpNodeId)) {
			throw new OperationCheckFailureExcepiton("驳回节点不是历史节点");
		}
		// A history node with no logged handler fails here even though it passed the history check
		// above.
		if (!findExpecterLog(processId, jumpNodeId)) {
			throw new OperationCheckFailureExcepiton("驳回节点不能是处理人为空的节点，此情况有可能是身份重复跳过的节点");
		}
	}

	/**
	 * Returns true when the named count query finds at least one history node row for this process
	 * and fact node id.
	 */
	protected boolean findHistoryNode(String processId, String nodeFactId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("processId", processId);
		params.put("factNodeId", nodeFactId);
		if (accessManager.findCount("LbpmHistoryNode.findCountByProcessIdAndFactNodeId", params) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Expects the named query to return a list whose first element is a Long handler count. For
	 * example, a result of [3] gives true and [0] gives false. The bind name is "factId" here but
	 * "factNodeId" in findHistoryNode, because each named query defines its own parameter names.
	 */
	protected boolean findExpecterLog(String processId, String nodeFactId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("processId", processId);
		params.put("factId", nodeFactId);
		List<?> result = accessManager.findValue("LbpmHistoryExpecterLog.findHandlerCountByProcessIdAndFactId", params);
		if (result != null && (Long) result.get(0) > 0) {
			return true;
		}
		return false;

	}
	/**
	 * The docSubject replacement is added only when the main model implements IDocSubjectModel;
	 * for other models the message key carries no subject parameter.
	 */
	private NotifyMessageKey getNotifyMessageKeyBySysNotifyTodo(TaskExecutionContext context) {
		NotifyMessageKey messageKey = new NotifyMessageKey();
		//拒绝历史节点处理人提醒知会消息
		messageKey.setMsgKey("sys-lbpmservice-operation-handler:lbpmProcess.notify.historyHandlerNotify");
		if (context.getMainModel() instanceof IDocSubjectModel) {
			IDocSubjectModel docSubjectModel = (IDocSubjectModel) context.getMainModel();
			messageKey.addReplaceParameter("docSubject",
					docSubjectModel.getDocSubject());
		}
		return messageKey;
	}
	
	/**
	 * 驳回到N2节点时，向流程历史处理人发送提醒
	 * 
	 * @param jumpNodeId
	 * @param context
	 */
	private void sendHistoryHandlerNotify(String jumpNodeId,
			TaskExecutionContext context) throws Exception {
		// 拒绝到节点不是N2不提醒
		if (!"N2".equals(jumpNodeId)) {
			return;
		}
		// The notice goes out only when both the global LbpmSetting flag is the string "true" and
		// the process definition enables it. For example, a global "true" with the definition flag
		// off returns here.
		String isSendHistoryHandlerNotify = new LbpmSetting()
				.getIsSendHistoryHandlerNotify();
		if (!"true".equals(isSendHistoryHandlerNotify)
				|| !context.getProcessDefinition()
						.isSendHistoryHandlerNotify()) {
			return;
		}

		HashMap<String, String> paramter = new HashMap<String, String>();
		paramter.put("processId", context.getProcessInstance().getFdId());
		// Collects every handler logged for the process as the notify target list.
		List notifyTargets = context
				.getAccessManager()
				.find("LbpmHistoryExpecterLog.findSendHistoryHandlerByProcessId",
						paramter);

		// Separate parameters to look up the handler logged on node N2, the refuse target itself.
		HashMap<String, String> paramterTemp = new HashMap<String, String>();
		paramterTemp.put("processId", context.getProcessInstance().getFdId());
		paramterTemp.put("factId", "N2");

		if (CollectionUtils.isNotEmpty(notifyTargets)) {
			List notifyRemoveTargets = context
					.getAccessManager()
					.find("LbpmHistoryExpecterLog.findHandlerByProcessIdAndFactId",
							paramterTemp);
			// Only the first handler found on N2 is dropped from the targets, and List.remove
			// matches it by equals.
			if (CollectionUtils.isNotEmpty(notifyRemoveTargets)) {
				// 清理重复
				notifyTargets.remove(notifyRemoveTargets.get(0));
			}
			NotifyMessageKey notifyMessageKey = getNotifyMessageKeyBySysNotifyTodo(context);
			
			// Targets are notified with the task's notify type and level, and the current user is
			// set as the document creator.
			NotifyContext notifyContext = new NotifyContext(context.getMainModel(), notifyTargets,
					context.getNotifyType(), 2,
					context.getTask(), context.getNotifyLevel());
			notifyContext.setNotifyMessageKey(notifyMessageKey);
			notifyContext.setDocCreator(UserUtil.getUser());
			context.getServiceManager().getNotifyService().send(notifyContext);
		}

	}

	/**
	 * The steps run in this order: the notice, the chosen handlers, the temp parameters, the
	 * status, the refuse flags, the custom notify key, the event and then the jump. Everything the
	 * event carries is stored in the context before it fires.
	 */
	public ExecuteResult execute(TaskExecutionContext context, OperationParameters parameters) throws Exception {
		
		JSONObject jsonParam = parameters.getParameterJson();
		String jumpNodeId = getJumpToNodeId(parameters);
		
		// 拒绝到N2时提醒后台配置知会原启动人过程中历史处理人
		sendHistoryHandlerNotify(jumpNodeId, context);
		
		// 是否选择处理人驳回
		String isRefuseSelectPeople = "";
		// A failure to read the setting is printed and leaves the value empty, so handler
		// selection is treated as turned off.
		try {
			isRefuseSelectPeople = new LbpmSetting().getIsRefuseSelectPeople();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ProcessDefinition processDefinition = context
				.getProcessDefinition();
		
		// Both the global setting and the process definition must allow choosing handlers on
		// refuse.
		if ("true".equals(isRefuseSelectPeople)
				&& processDefinition.isRefuseSelectPeople()) {
			String lbpmHandlerTriage = getParamStringValue(parameters.getParameterJson(),
					"lbpmHandlerTriage");
			if (StringUtil.isNotNull(lbpmHandlerTriage)) {
				// Stored per target node. For example, a refuse to N3 with handlers "u1;u2" stores
				// "u1;u2" under the key lbpmHandlerTriage_N3.
				context.getExecuteParameters().getProcessParameters().addInstanceParamValue(
						context.getProcessInstance(),
						"lbpmHandlerTriage_" + jumpNodeId,
						lbpmHandlerTriage);
			}
		}
		
		// 从操作参数中提取属性值，用于发起者知悉时参考
		putNotifyOnFinishIntoTemp(context, jsonParam);
		putNotifyTypeIntoTemp(context, jsonParam);

		// 标记待更新流程状态
		ExecutionParameters executionParams = context.getExecuteParameters();
		// Marks the main model's status for update with the fixed value "11".
		executionParams.setExpectMainModelStatus("11");
		
		// A flag that is missing from the JSON defaults to false, and getParamValue is called only
		// for keys that are present.
		Boolean refusePassedToThisNode = jsonParam.has("refusePassedToThisNode") ? getParamValue(jsonParam, "refusePassedToThisNode", Boolean.class) : Boolean.valueOf(false);
		Boolean refusePassedToThisNodeOnNode = jsonParam.has("refusePassedToThisNodeOnNode") ? getParamValue(jsonParam, "refusePassedToThisNodeOnNode", Boolean.class) : Boolean.valueOf(false);
		Boolean refusePassedToTheNode = jsonParam.has("refusePassedToTheNode") ? getParamValue(jsonParam, "refusePassedToTheNode", Boolean.class) : Boolean.valueOf(false);
		String returnBackToNodeId = getParamStringValue(parameters.getParameterJson(), "returnBackToNodeId");
		refuseHolder.putIntoTempParameter(context, refusePassedToThisNode, refusePassedToThisNodeOnNode, refusePassedToTheNode,
				returnBackToNodeId);
		// Looks up the same target id that checkData validated, so the node is expected to exist
		// in the process definition.
		NodeDefinition node = context.getProcessDefinition().findActivity(getJumpToNodeId(parameters));
		String fdNodeType = node.getType();
		String messageKey = "";
		// Only review, draft, sign and vote nodes get a custom notify key. Any other node type
		// leaves the key empty, so neither customNotifyKey nor sourceNodeFactId is set.
		if ("reviewNode".equals(fdNodeType)) {
			messageKey = "sys-lbpmservice:lbpmProcess.handler.refuse.reviewNode.notify.handler";//接收人
		} else if ("draftNode".equals(fdNodeType)) {
			messageKey = "sys-lbpmservice-node-draftnode:lbpmProcess.handler.refuse.notify.drafter";//起草人
		} else if ("signNode".equals(fdNodeType)) {
			messageKey = "sys-lbpmservice:lbpmProcess.handler.refuse.signNode.notify.handler";//会签处理人
		} else if ("voteNode".equals(fdNodeType)) {
			messageKey = "sys-lbpmservice:lbpmProcess.handler.refuse.voteNode.notify.handler";//投票处理人
		}
		if (StringUtil.isNotNull(messageKey)) {
			context.getExecuteParameters().getTempParameters().put("customNotifyKey",
					messageKey);
			// Records the fact id of the node being refused from, next to the custom key, in the
			// process instance's temp data.
			context.getProcessInstance().getTempData().put("sourceNodeFactId", context.getNodeInstance().getFdFactNodeId());
		}

		// Fired after all the temp and instance parameters above are set, and before
		// getExecuteResult moves the context to the target.
		context.fire(new LbpmHandlerRefuseEvent(parameters, getJumpToNodeId(parameters),refusePassedToThisNode,refusePassedToThisNodeOnNode));
		
		return getExecuteResult(context, parameters);
	}

	/**
	 * Adds no check of its own and returns the result of the superclass check unchanged.
	 */
	@Override
	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		if (!super.checkOperationInfo(checkParam)) {
			return false;
		}
		return true;
	}

	@Override
	protected void saveAuditNote(TaskExecutionContext context, OperationParameters parameters) {
		// 新建驳回备注
		AuditNoteContext noteContext = new AuditNoteContext(context, operationType.getType(),
				getActionNameForOpinion(context, parameters), getActionInfoForOpinion(context, parameters),
				getAuditNote(context, parameters.getParameterJson()));
		// Keeps the full operation parameters on the note next to the action name and info built
		// below.
		noteContext.setOperationParameter(parameters.getParameterJson());
		noteContext.setHandler(UserUtil.getUser());
		// Private opinion ids are attached only when the parameter is non-empty.
		String privateOpinionIds = this.getParamStringValue(parameters, "privateOpinionIds");
		if (StringUtil.isNotNull(privateOpinionIds)) {
			noteContext.setPrivateOpinionIds(privateOpinionIds);
		}
		String noticeHandlerIds = this.getParamStringValue(parameters, "noticeHandlerIds");
		if (StringUtil.isNotNull(noticeHandlerIds)) {
			Set<SysOrgElement> readers = noteContext.getReaders();
			// Ids are split on ';'. Empty parts and ids with no org element are skipped; for
			// example, "a;;b" yields only a and b, if both exist.
			String[] noticeHandlersIdArr = noticeHandlerIds.split(";");
			for (String noticeHandlerId : noticeHandlersIdArr) {
				if (StringUtil.isNotNull(noticeHandlerId)) {
					SysOrgElement sysOrgElement = context.getAccessManager()
							.get(SysOrgElement.class, noticeHandlerId);
					if (sysOrgElement != null) {
						readers.add(sysOrgElement);
					}
				}
			}
			noteContext.setReaders(readers);
		}
		// The note service returns the stored note, which is cast to LbpmAuditNote to read its id.
		LbpmAuditNote note = (LbpmAuditNote) context.getServiceManager().getLbpmAuditNoteAccessService()
				.add(noteContext);
		// 记录关联备注记录ID
		String jumpToNodeId = getJumpToNodeId(parameters);
		// Per-target key. For example, a refuse to N3 stores the note id under
		// "N3#auditNoteIdForRefuse" as an instance parameter.
		String key = jumpToNodeId + "#auditNoteIdForRefuse";
		context.getProcessParameters().addInstanceParamValue(context.getProcessInstance(), key, note.getFdId());
	}

	/**
	 * A fixed template: two resource keys, separated by ';', fill {0} and {1} after the '%%'
	 * marker.
	 */
	protected String getActionNameForOpinion(TaskExecutionContext context, OperationParameters parameters) {
		return "{0}-{1}%%sys-lbpmservice-operation-handler:lbpmProcess.processor.identity.process;sys-lbpmservice-operation-handler:lbpmOperations.fdOperType.processor.refuse";
	}

	/**
	 * Turns the ';'-separated handler ids into " (nameA,nameB)" by looking each id up and dropping
	 * the trailing comma. It returns "" when the global setting is not "true" or no ids were
	 * given. Unlike execute, it does not consult the process definition flag.
	 */
	private String getLbpmHandlerTriage(TaskExecutionContext context, OperationParameters parameters) {

		String lbpmHandlerTriage = getParamStringValue(parameters.getParameterJson(),
				"lbpmHandlerTriage");
		StringBuilder lbpmHandlerTriageNames = new StringBuilder("");
		String isRefuseSelectPeople = "";
		try {
			isRefuseSelectPeople = new LbpmSetting().getIsRefuseSelectPeople();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ("true".equals(isRefuseSelectPeople)
				&& StringUtil.isNotNull(lbpmHandlerTriage)) {
			String[] lbpmHandlerTriages = lbpmHandlerTriage.split(";");
			if (lbpmHandlerTriages != null && lbpmHandlerTriages.length > 0) {
				lbpmHandlerTriageNames.append(" (");
				for (int i = 0; i < lbpmHandlerTriages.length; i++) {
					if (lbpmHandlerTriages[i] != null && !"".equals(lbpmHandlerTriages[i])) {
						SysOrgElement orgElemnt = context.getServiceManager().getOrgParseService().findByPrimaryKey(
								lbpmHandlerTriages[i]);
						lbpmHandlerTriageNames.append(orgElemnt.getFdName() + ",");
					}
				}
				lbpmHandlerTriageNames.deleteCharAt(lbpmHandlerTriageNames.length()-1);
				lbpmHandlerTriageNames.append(")");
			}
		}
		return lbpmHandlerTriageNames.toString();
	}

	/**
	 * Uses the JSON-based form when language support is enabled and otherwise builds a plain
	 * string. In the plain form the three flags are tested in order and each one that is true
	 * replaces extInfo, so refusePassedToTheNode wins over refusePassedToThisNodeOnNode, which
	 * wins over refusePassedToThisNode.
	 */
	protected String getActionInfoForOpinion(TaskExecutionContext context, OperationParameters parameters) {
		if(NodeInstanceUtils.isLangSuportEnabled()) {
			return getActionInfoForOpinion4Lang(context, parameters);
		}else {
			String lbpmHandlerTriageNames = getLbpmHandlerTriage(context, parameters);
			
			String jumpNodeId = getJumpToNodeId(parameters);
			NodeDefinition nodeDefinition = context.getProcessDefinition().findActivity(jumpNodeId);
			
			String operationName = getOperationName(parameters);
			String extInfo = "";
			Boolean refusePassedToThisNode = getParamValue(parameters.getParameterJson(), "refusePassedToThisNode", Boolean.class);
			if (refusePassedToThisNode != null && refusePassedToThisNode.booleanValue()){
				extInfo = ResourceUtil.getString("sys-lbpmservice-operation-handler:lbpmNode.opInfo.handler.refuse.refusePassedToMe");
				String appendStr = "-"+ jumpNodeId + "." + nodeDefinition.getName();
				extInfo = searchStrAndAppendStr(extInfo,"）",appendStr);
			}
			Boolean refusePassedToThisNodeOnNode = getParamValue(parameters.getParameterJson(), "refusePassedToThisNodeOnNode", Boolean.class);
			if (refusePassedToThisNodeOnNode != null  && refusePassedToThisNodeOnNode.booleanValue()){
				extInfo = ResourceUtil.getString("sys-lbpmservice-operation-handler:lbpmNode.opInfo.handler.refuse.refusePassedToThisNode");
				String appendStr = "-"+ jumpNodeId + "." + nodeDefinition.getName();
				extInfo = searchStrAndAppendStr(extInfo,"）",appendStr);
			}
			
			Boolean refusePassedToTheNode = getParamValue(parameters.getParameterJson(), "refusePassedToTheNode", Boolean.class);
			
			String returnBackToNodeId = getParamStringValue(parameters.getParameterJson(), "returnBackToNodeId");
			// Without a return-back node id, refusePassedToTheNode is forced off whatever the JSON
			// said.
			if (StringUtil.isNull(returnBackToNodeId)) {
				refusePassedToTheNode = false;
			}
			
			if (refusePassedToTheNode != null && refusePassedToTheNode.booleanValue()){
				extInfo = ResourceUtil.getString("sys-lbpmservice-operation-handler:lbpmNode.opInfo.handler.refuse.refusePassedToTheNode");
				String appendStr = "-"+ jumpNodeId + "." + nodeDefinition.getName();
				extInfo = searchStrAndAppendStr(extInfo,"）",appendStr);
			}
			
			// With an operation name the text reads name: "Node" followed by extInfo and the
			// handler names. Otherwise it is a resource key and arguments after '%%' separated by
			// '##'. For example, node Review with no flags and no handlers gives
			// "...refuse%%Review## ".
			if (StringUtil.isNotNull(operationName)) {
				return operationName + ": \"" + nodeDefinition.getName() + "\"" + extInfo + lbpmHandlerTriageNames;
			}
			return "sys-lbpmservice-operation-handler:lbpmNode.opInfo.handler.refuse%%" + nodeDefinition.getName() + "##"
					+ (StringUtil.isNotNull(extInfo) ? extInfo : " ")
					+ (StringUtil.isNull(extInfo) ? lbpmHandlerTriageNames: "##" + lbpmHandlerTriageNames);
		}
		
	} 
	
	/**
	 * Inserts appendStr just before the first occurrence of searchStr. For example, ("abc）", "）",
	 * "-N3.X") gives "abc-N3.X）". The string is returned unchanged when searchStr is absent.
	 */
	public static String searchStrAndAppendStr(String str,String searchStr,String appendStr){
		StringBuffer strBuf = new StringBuffer(str);
		int index = strBuf.indexOf(searchStr);
		if(index != -1){
			strBuf.insert(index, appendStr);
		}
		return strBuf.toString();
	}
	
	/**
	 * Builds the same opinion as JSON fragments: opr holds the operation type and name, node holds
	 * the node name and its per-language names, and ext holds the refuse-flag text. The flags
	 * override one another in the same order as the plain form.
	 */
	protected String getActionInfoForOpinion4Lang(TaskExecutionContext context, OperationParameters parameters) {
		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", parameters.getOperationType());
		String operationName = getOperationName(parameters);
		opr.accumulate("def", operationName);
		
		String lbpmHandlerTriageNames = getLbpmHandlerTriage(context, parameters);
		
		String jumpNodeId = getJumpToNodeId(parameters);
		NodeDefinition nodeDefinition = context.getProcessDefinition().findActivity(jumpNodeId);
		
		Boolean refusePassedToThisNode = getParamValue(parameters.getParameterJson(), "refusePassedToThisNode", Boolean.class);
		
		String extKey = "";
		if (refusePassedToThisNode != null && refusePassedToThisNode.booleanValue()){
			extKey = ResourceUtil.getString("sys-lbpmservice-operation-handler:lbpmNode.opInfo.handler.refuse.refusePassedToMe");
			String appendStr = "-"+ jumpNodeId + "." + nodeDefinition.getName();
			extKey = searchStrAndAppendStr(extKey,"）",appendStr);
		}
		Boolean refusePassedToThisNodeOnNode = getParamValue(parameters.getParameterJson(), "refusePassedToThisNodeOnNode", Boolean.class);
		if (refusePassedToThisNodeOnNode != null  && refusePassedToThisNodeOnNode.booleanValue()){
			extKey = ResourceUtil.getString("sys-lbpmservice-operation-handler:lbpmNode.opInfo.handler.refuse.refusePassedToThisNode");
			String appendStr = "-"+ jumpNodeId + "." + nodeDefinition.getName();
			extKey = searchStrAndAppendStr(extKey,"）",appendStr);
		}
		
		Boolean refusePassedToTheNode = getParamValue(parameters.getParameterJson(), "refusePassedToTheNode", Boolean.class);
		String returnBackToNodeId = getParamStringValue(parameters.getParameterJson(), "returnBackToNodeId");
		// As in the plain form, refusePassedToTheNode counts only when a return-back node id is
		// present.
		if (StringUtil.isNull(returnBackToNodeId)) {
			refusePassedToTheNode = false;
		}
		if (refusePassedToTheNode != null && refusePassedToTheNode.booleanValue()){
			extKey = ResourceUtil.getString("sys-lbpmservice-operation-handler:lbpmNode.opInfo.handler.refuse.refusePassedToTheNode");
			String appendStr = "-"+ jumpNodeId + "." + nodeDefinition.getName();
			extKey = searchStrAndAppendStr(extKey,"）",appendStr);
		}
		
		
		// The ext fragment is put into the result only when extKey is non-empty; otherwise a
		// single space takes its place.
		JSONObject ext = new JSONObject();
		ext.accumulate("type", "ext");
		ext.accumulate("value", extKey);
		
		JSONObject node = new JSONObject();
		node.accumulate("type", "node");
		JSONObject jo = new JSONObject();
		// The node's langs value is JSON text whose nodeName entry is stored under the node id. A
		// node without langs maps its id to "".
		if(StringUtil.isNotNull(nodeDefinition.getLangs())) {
			JSONObject langs = JSONObject.fromObject(nodeDefinition.getLangs());
			jo.accumulate(nodeDefinition.getId(), langs.get("nodeName"));
		}else {
			jo.accumulate(nodeDefinition.getId(), "");
		}
		node.accumulate("def",nodeDefinition.getName());
		node.accumulate("value", jo);
		
		// A refuse4lang key with the opr fragment is used when an operation name exists; otherwise
		// the plain refuse key with only the node fragment is used.
		if (StringUtil.isNotNull(operationName))
			return "sys-lbpmservice-operation-handler:lbpmNode.opInfo.handler.refuse4lang"+"%%" + opr.toString() + "##" + node.toString() + "##"
					+ (StringUtil.isNotNull(extKey)?ext.toString():" ")
					+ (StringUtil.isNull(extKey) ? lbpmHandlerTriageNames: "##" + lbpmHandlerTriageNames);

		return "sys-lbpmservice-operation-handler:lbpmNode.opInfo.handler.refuse%%" + node.toString() + "##"
				+ (StringUtil.isNotNull(extKey)?ext.toString():" ")
				+ (StringUtil.isNull(extKey) ? lbpmHandlerTriageNames: "##" + lbpmHandlerTriageNames);
	}

	/**
	 * Returns true when the concurrent finder reports no holder for the target node, or when the
	 * holder's execution id equals that of the current node's execution.
	 */
	protected boolean traceJumpNodeFrom(OperationCheckerParameters checkParam, String jumpNodeId) {
		CurrentExecutionFinder finder = new CurrentExecutionFinder(checkParam);

		TaskExecutionHolder holder = concurrentFinder
				.getConcurrentHolder(getJumpNode(checkParam, jumpNodeId), finder);

		if (holder == null || finder.current.getFdId().equals(holder.getExecutionId())) {
			return true;
		}
		return false;
	}

	/**
	 * Resolves the target through the process definition that owns the node being checked.
	 */
	protected NodeDefinition getJumpNode(OperationCheckerParameters checkParam, String jumpNodeId) {
		NodeDefinition node = checkParam.getNodeDefinition();
		return node.getProcessDefinition().findActivity(jumpNodeId);
	}

	/**
	 * Supplies the concurrent finder with the execution of the node being checked, found once in
	 * the constructor and held in current.
	 */
	protected class CurrentExecutionFinder implements ExecutionFinder {

		protected final Execution current;

		protected CurrentExecutionFinder(OperationCheckerParameters checkParam) {
			this.current = getNodeExecution(checkParam);
		}

		/**
		 * Walks from the checked execution up through fdParent to the first execution whose
		 * activity matches the checked node. It returns null when the root is passed without a
		 * match.
		 */
		protected Execution getNodeExecution(OperationCheckerParameters checkParam) {
			NodeDefinition node = checkParam.getNodeDefinition();
			Execution execution = checkParam.getExecution();
			while (execution != null) {
				if (match(node, execution)) {
					return execution;
				}
				execution = execution.getFdParent();
			}
			return null;
		}

		/**
		 * Both the activity id and the activity type must be equal; a matching id with a different
		 * type does not match.
		 */
		protected boolean match(Activity check, Execution execution) {
			if (check.getId().equals(execution.getFdActivityId())
					&& check.getType().equals(execution.getFdActivityType())) {
				return true;
			}
			return false;
		}

		@Override
		public Execution findExecutionOnNode(Activity check) {
			return current != null && match(check, current) ? current : null;
		}

	}

	/**
	 * Required by findHistoryNode and findExpecterLog during checkData.
	 */
	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	/**
	 * Required by execute to store the refuse flags.
	 */
	public void setRefuseHolder(ILbpmManualRefuseHolder refuseHolder) {
		this.refuseHolder = refuseHolder;
	}

	/**
	 * Required by traceJumpNodeFrom.
	 */
	public void setConcurrentFinder(ConcurrentFinder concurrentFinder) {
		this.concurrentFinder = concurrentFinder;
	}

}
