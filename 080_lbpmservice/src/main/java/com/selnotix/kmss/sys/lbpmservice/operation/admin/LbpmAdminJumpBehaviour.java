/*
 * Runs the administrator jump operation, which moves a running task to a chosen node. checkData
 * requires a "jumpToNodeId" in the JSON parameter string. execute sets the expected document
 * status and may notify the current handlers. It copies the retry flag and target id into temp
 * parameters, fires LbpmAdminJumpEvent, and hands the target to the context through takeNodeId.
 * Further methods build the opinion text, either as the plain node name or as a multi-language
 * JSON value. A helper checks, through the injected ConcurrentFinder, whether the target node is
 * held by another concurrent execution.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ConcurrentFinder;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecutionFinder;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.lbpm.pvm.execution.TaskExecutionHolder;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LbpmAdminJumpBehaviour extends AbstractManualOperationBehaviour {

	/**
	 * Key in the JSON parameter string that holds the id of the target node.
	 */
	private static String JUMP_TO_NODE_ID = "jumpToNodeId";

	private ConcurrentFinder concurrentFinder;

	private static Logger logger = LoggerFactory.getLogger(LbpmAdminJumpBehaviour.class);

	/**
	 * The jump is offered only while the execution is not suspended.
	 */
	@Override
	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		return !checkParam.getExecution().isSuspended();
	}

	protected ExecuteResult getExecuteResult(TaskExecutionContext context,

			OperationParameters parameters) {
		// Passes the target node id to the context and reports the operation as completed.
		context.takeNodeId(
				getJumpToNodeId(parameters.getParameter()));
		return ExecuteResult.COMPLETEDESULT;
	}

	private String getJumpToNodeId(String parameter) {
		return getParamStringValue(parameter,
				JUMP_TO_NODE_ID);
	}

	/**
	 * Resolves the target node's display name; if the id is not in the definition, it falls back
	 * to the "jumpToNodeName" parameter.
	 */
	private String getJumpToNodeName(
			ProcessDefinition processDefinition,
			String parameter) {
		String jumpToNodeId = getJumpToNodeId(parameter);
		NodeDefinition nodeDefinition = processDefinition
				.findActivity(jumpToNodeId);
		if (nodeDefinition == null) {
			return getParamStringValue(parameter,
					"jumpToNodeName");
		}
			return nodeDefinition
					.getName();
	}

	/**
	 * Gives the multi-language name data for the notification text. The node may be null when the
	 * id is not in the definition.
	 */
	private String getJumpToNodeNameLangJsonArray(
			ProcessDefinition processDefinition,
			String parameter) {
		String jumpToNodeId = getJumpToNodeId(parameter);
		NodeDefinition nodeDefinition = processDefinition
				.findActivity(jumpToNodeId);
		return LbpmLangUtil.getNodeNameLangJsonArray(nodeDefinition);
	}

	/**
	 * Rejects the operation when no target node id is given.
	 */
	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam)
					throws OperationCheckFailureExcepiton {
		String jumpNodeId = getJumpToNodeId(operParam.getParameter());
		if (StringUtil.isNull(jumpNodeId)) {
			throw new OperationCheckFailureExcepiton("没设置跳转节点");
		}
	}

	/**
	 * The notice is sent before the event is fired and before takeNodeId is called.
	 */
	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters)
					throws Exception {
		// Sets the main document status that is expected after this operation.
		context.getExecuteParameters()
				.setExpectMainModelStatus("11");
		// 发送通知消息
		JSONObject paramObj = JSONObject.fromObject(parameters.getParameter());
		// Stores the chosen notify type in temp data before sendNotify, which reads it through
		// context.getNotifyType().
		putNotifyTypeIntoTemp(context, paramObj);
		sendNotify(context, parameters);
		// 如果节点执行出错，进行重试
		if (paramObj.has("rerunIfError")) {
			// Copies the retry flag only when the caller sent it, so its absence leaves any
			// earlier temp value unchanged.
			String rerunIfError = paramObj.getString("rerunIfError");
			context.getExecuteParameters().getTempParameters()
					.put("rerunIfError", rerunIfError);
		}
		// 保存接下来流转的节点
		context.getExecuteParameters().getTempParameters()
				.put("adminJumpToNodeId", getJumpToNodeId(parameters.getParameter()));
		// Listeners receive the raw parameters, from which LbpmAdminJumpEvent reads the target id
		// and the subprocess recovery flag.
		context.fire(new LbpmAdminJumpEvent(parameters));
		return getExecuteResult(context, parameters);
	}

	/**
	 * A fixed template; the text after "%%" names the two resource keys it uses, with no
	 * node-specific part.
	 */
	protected String getActionNameForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		return "{0}-{1}%%sys-lbpmservice-operation-admin:lbpmProcess.processor.identity.authority;sys-lbpmservice-operation-admin:lbpmOperations.fdOperType.processor.jump";
	}

	/**
	 * Builds the resource key plus the target node: a JSON description when language support is
	 * on, otherwise the plain node name.
	 */
	protected String getActionInfoForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			return new StringBuilder(
					"sys-lbpmservice-operation-admin:lbpmNode.opInfo.admin.jump4lang%%")
							.append(getActionInfoForOpinion4Lang(context,
									parameters))
							.toString();
		}
		return new StringBuilder(
				"sys-lbpmservice-operation-admin:lbpmNode.opInfo.admin.jump%%")
						.append(getJumpToNodeName(context.getProcessDefinition(),
								parameters.getParameter()))
						.toString();
	}

	/**
	 * For a node id "N3" with langs {"nodeName": x}, returns
	 * {"type":"node","value":{"N3":x},"def":name}. Without langs, the value under the id is an
	 * empty string.
	 */
	protected String getActionInfoForOpinion4Lang(TaskExecutionContext context,
			OperationParameters parameters) {
		String jumpToNodeId = getJumpToNodeId(parameters.getParameter());
		NodeDefinition nodeDefinition = context.getProcessDefinition()
				.findActivity(jumpToNodeId);
		// An unknown node yields the raw "jumpToNodeName" parameter as plain text, not JSON.
		if (nodeDefinition == null) {
			return getParamStringValue(parameters.getParameter(), "jumpToNodeName");
		}else {
			JSONObject node = new JSONObject();
			node.accumulate("type", "node");
			JSONObject jo = new JSONObject();
			if (StringUtil.isNotNull(nodeDefinition.getLangs())) {
				JSONObject langs = JSONObject.fromObject(nodeDefinition.getLangs());
				jo.accumulate(nodeDefinition.getId(), langs.get("nodeName"));
			} else {
				jo.accumulate(nodeDefinition.getId(), "");
			}
			node.accumulate("value",jo);
			node.accumulate("def", nodeDefinition.getName());
			return node.toString();
		}
			
	}


	private void sendNotify(TaskExecutionContext context,
			OperationParameters parameters) {
		LbpmProcess process = context.getProcessInstance();
		
		String messageKey = "sys-lbpmservice-operation-admin:lbpmProcess.privileger.jump.notify.currhandler";
		try {
			// Notices go out only when the setting is exactly "true".
			String isNotifyCurrentHandler = new LbpmSetting().getIsNotifyCurrentHandler();
			if ("true".equals(isNotifyCurrentHandler)) {
				// The recipients are the node's current handlers, with the target node's name
				// substituted for "nodeName" in the message.
				NotifyContext notifyContext = new NotifyContext(
						getNotifyHandlers(context, process),
						messageKey,
						context.getNotifyType(),
						4,
						process, context.getNotifyLevel());
				notifyContext.putReplaceText("nodeName",
						new NotifyTextHolder(
								getJumpToNodeName(context.getProcessDefinition(),
										parameters.getParameter()),
								getJumpToNodeNameLangJsonArray(context
										.getProcessDefinition(),
										parameters.getParameter())));
						// The notify level is also saved on the process instance, but only when a
						// notice is sent.
						context.getProcessParameters().setInstanceParamValue(
								context.getProcessInstance(),
								"notifyLevel", context.getNotifyLevel());
				context.getServiceManager().getNotifyService()
						.send(notifyContext);
			}
		} catch (Exception e) {
			// Any error while notifying is logged and swallowed, so a failed notice does not stop
			// the jump.
			logger.error("获取特权人处理流程是否通知当前处理人出错!",e);
		}
	}

	/**
	 * Finds whom to notify: the creator on a draft node, otherwise the handlers in active expecter
	 * logs for this process and this node's fact id.
	 */
	private List<SysOrgElement> getNotifyHandlers(
			TaskExecutionContext context, LbpmProcess process) {
		List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
		
		if (isDraftNode(context)) {
			handlers.add(process.getFdCreator());
		} else {
			LbpmNode node = context.getNodeInstance();
			Map<String, Object> paramInfo = new HashMap<String, Object>();
			paramInfo.put("fdProcessId", process.getFdId());
			paramInfo.put("fdFactId", node.getFdFactNodeId());
			paramInfo.put("fdIsActive", true);
			List<LbpmExpecterLog> expecterLogs = context.getAccessManager()
					.find("LbpmExpecterLog.findLogByNodeFactIdAndActive",
							paramInfo);
			// 如果查不到日志，就不能获得待处理人，就不通知待处理人
			if (expecterLogs == null || expecterLogs.isEmpty()) {
				// With no active log there is no known handler, so an empty list is returned.
				return handlers;
			}
			for (LbpmExpecterLog expecterLog : expecterLogs) {
				// Log entries without a handler are skipped.
				if (expecterLog.getFdHandler() != null) {
					handlers.add((expecterLog.getFdHandler()));
				}
			}
		}
		return handlers;
	}

	/**
	 * Looks up the node type from the execution's activity type and the model name, and treats it
	 * as a draft node when its task description mark is "draftNodeDesc".
	 */
	private boolean isDraftNode(TaskExecutionContext context) {
		String modelName = context.getExecuteParameters().getModelName();
		NodeType nodeType = NodeTypeManager.getInstance().getType(
				context.getExecution().getFdActivityType(),
				modelName);
		return "draftNodeDesc"
				.equals(nodeType.getNodeDescType().getTaskDesc().getUniqueMark());
	}

	/**
	 * Injection point for the finder used by traceJumpNodeFrom.
	 */
	public void setConcurrentFinder(ConcurrentFinder concurrentFinder) {
		this.concurrentFinder = concurrentFinder;
	}

	/**
	 * 检查序列跳转能否到到达出发点节点
	 * 
	 * @param checkParam
	 * @param jumpNodeId
	 * @return 是否到达
	 */
	private boolean traceJumpNodeFrom(OperationCheckerParameters checkParam,
			String jumpNodeId) {
		// Returns false only when some concurrent execution holds the target node and it is not
		// the current one; with no holder, or the current execution as holder, the result is true.
		CurrentExecutionFinder finder = new CurrentExecutionFinder(checkParam);
		TaskExecutionHolder holder = concurrentFinder.getConcurrentHolder(
				getJumpNode(checkParam, jumpNodeId), finder);
		if (holder != null && !finder.current.getFdId().equals(holder.getExecutionId())) {
			return false;
		}
		return true;
	}

	/**
	 * Resolves the target id in the definition that owns the node being checked.
	 */
	private NodeDefinition getJumpNode(OperationCheckerParameters checkParam,
			String jumpNodeId) {
		NodeDefinition node = checkParam.getNodeDefinition();
		return node.getProcessDefinition().findActivity(jumpNodeId);
	}

	/**
	 * Lets the concurrent finder see only the current execution, so any other holder it reports
	 * comes from elsewhere.
	 */
	private class CurrentExecutionFinder implements ExecutionFinder {
		private final Execution current;

		private CurrentExecutionFinder(OperationCheckerParameters checkParam) {
			this.current = checkParam.getExecution();
		}

		/**
		 * Both the activity id and the activity type must match; otherwise no execution is
		 * reported for the node.
		 */
		public Execution findExecutionOnNode(Activity check) {
			if (check.getId().equals(current.getFdActivityId()) && check
					.getType().equals(current.getFdActivityType())) {
				return current;
			}
			return null;
		}
	}
}
