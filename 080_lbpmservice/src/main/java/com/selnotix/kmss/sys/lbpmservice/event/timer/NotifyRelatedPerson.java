/*
 * Timer event listener that notifies people related to a running process. handleEvent continues
 * only when the process instance status is "20". For each senders key present in the JSON
 * parameter, it asks that sender for organisation elements and concatenates the results. If
 * nothing is found it logs a warning and stops. Otherwise it grants read access, builds one
 * notification and sends it. Handler-based senders share handlerElement, which finds the current
 * handlers from the workitem or from the node's active expecter logs.
 */
package com.selnotix.kmss.sys.lbpmservice.event.timer;

import com.selnotix.kmss.sys.lbpm.engine.event.timer.ConditionType;
import com.selnotix.kmss.sys.lbpm.engine.event.timer.ConditionTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class NotifyRelatedPerson implements IEventListener {

	private static final Logger logger = LoggerFactory.getLogger(NotifyRelatedPerson.class);

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		if (!checkExecutionStatus(execution)) {
			return;
		}

		JSONObject paramToUse = JSONObject.fromObject(parameter);

		List<SysOrgElement> targets = new ArrayList<>();
		// senders is a HashMap, so the order in which recipient groups are appended to targets is
		// not fixed, and the same person can appear once per matching key.
		for (Map.Entry<String, MessageSender> entry : senders.entrySet()) {
			if (paramToUse.containsKey(entry.getKey())) {
				MessageSender sender = entry.getValue();
				targets.addAll(sender.getOrgElements(execution, paramToUse));
			}
		}

		if (targets.isEmpty()) {
			if (logger.isWarnEnabled()) {
				logger.warn("在定时触发通知相关人的任务中，没找到需要通知的相关人员，故忽略之。");
			}
			return;
		}

		// 保证通知人有权限访问文档
		ProcessServiceManager serviceManager = execution.getServiceManager();
		// Runs before the message is built, on the full targets list including any repeats.
		serviceManager.getMainModelPerstenceService().addMainModelReadRight(execution.getMainModel(), targets);

		// 构建通知消息
		NotifyContext ctx = new NotifyContext(execution.getMainModel(), targets, //
				paramToUse.getString("notifyTypes"), 2,
				execution.getEventSource(), // 事件源
				"3");
		ctx.setParameter1("support_moretimes_send_todo"); // 支持多重待办消息通知
		ctx.setNotifyMessageKey(buildNotifyMessageKey(execution, paramToUse));
		// The message's document creator is the administrator returned by the org parse service.
		ctx.setDocCreator(serviceManager.getOrgParseService().getAdminPerson());
		// 发送消息
		serviceManager.getNotifyService().send(ctx);

	}

	/**
	 * The key always names the notifyRelatedPerson message, and a condition placeholder is added
	 * only when getReplaceCondition returns text.
	 */
	private NotifyMessageKey buildNotifyMessageKey(EventExecutionContext execution, JSONObject parameter) {
		NotifyMessageKey notifyMessageKey = new NotifyMessageKey(
				"sys-lbpmservice-event-timer:lbpm.listener.timer.notifyRelatedPerson");

		String replaceCondition = getReplaceCondition(parameter, execution);
		if (replaceCondition != null) {
			notifyMessageKey.addReplaceParameter("condition", new NotifyTextHolder(replaceCondition));
		}

		return notifyMessageKey;
	}

	private String getReplaceCondition(JSONObject parameter, EventExecutionContext context) {
		// Example: messageParam "timerIntermediate:X" splits into ["timerIntermediate", "X"], and
		// X is looked up as a timer condition type. A missing messageParam or any other first part
		// gives null.
		String[] messageParams = findMessageParameter(parameter);
		if (messageParams == null) {
			return null;
		}

		if ("timerIntermediate".equals(messageParams[0])) {
			return findTimerCondition(messageParams[1], context);
		}

		return null;
	}

	private String findTimerCondition(String conditionType, EventExecutionContext context) {
		// The type is looked up by name within the current model name and rendered through its
		// message key, and an unknown type gives null.
		ConditionType type = ConditionTypeManager.getInstance().getType(conditionType,
				context.getExecuteParameters().getModelName());
		if (type != null) {
			return ResourceUtil.getString(type.getMessageKey());
		}
		return null;
	}

	private String[] findMessageParameter(JSONObject parameter) {
		if (!parameter.containsKey("messageParam")) {
			return null;
		}
		String paramToUse = parameter.getString("messageParam");

		// Splits on every colon, but only the first two parts are read.
		return paramToUse.split(":");
	}

	private boolean checkExecutionStatus(EventExecutionContext execution) {
		// Any status other than the string "20", including null, stops the event before the
		// parameter is parsed.
		if (!"20".equals(execution.getProcessInstance().getFdStatus())) {
			return false;
		}

		return true;
	}

	private static class NotifyLeaders extends handlerElement implements MessageSender {

		private NotifyLeaders() {
		}

		@Override
		public List<SysOrgElement> getOrgElements(EventExecutionContext execution, JSONObject parameter)
				throws Exception {

			List<SysOrgElement> results = new ArrayList<>();
			List<SysOrgElement> handlers = getHandlers(execution);

			for (SysOrgElement handler : handlers) {
				// Takes each handler's level-0 leader and skips handlers without one. A leader
				// shared by several handlers is added once, matched by fdId.
				SysOrgElement leader = handler.getMyLeader(0);
				if (leader != null && !findSameOrgELement(leader, results)) {
					results.add(leader);
				}
			}
			return results;
		}

	}

	private static class NotifyAdmins implements MessageSender {
		@Override
		public List<SysOrgElement> getOrgElements(EventExecutionContext execution, JSONObject parameter)
				throws Exception {

			// Returns the definition's admin list as is, with no deduplication.
			return execution.getProcessDefinition().getAdmins();
		}
	}

	private static class NotifyDrafter implements MessageSender {
		@Override
		public List<SysOrgElement> getOrgElements(EventExecutionContext execution, JSONObject parameter)
				throws Exception {

			List<SysOrgElement> results = new ArrayList<>();
			results.add(execution.getProcessInstance().getFdIdentity());

			return results;
		}
	}

	private static class NotifyHandler extends handlerElement implements MessageSender {
		private NotifyHandler() {
		}

		@Override
		public List<SysOrgElement> getOrgElements(EventExecutionContext execution, JSONObject parameter)
				throws Exception {

			List<SysOrgElement> results = new ArrayList<>();
			List<SysOrgElement> handlers = getHandlers(execution);

			for (SysOrgElement handler : handlers) {
				// Drops null handlers and removes duplicates by fdId, keeping first-seen order.
				if (handler != null && !findSameOrgELement(handler, results)) {
					results.add(handler);
				}
			}

			return results;
		}
	}

	private static class NotifyOthers extends handlerElement implements MessageSender {
		private NotifyOthers() {
		}

		@Override
		public List<SysOrgElement> getOrgElements(EventExecutionContext execution, JSONObject parameter)
				throws Exception {

			List<SysOrgElement> results = new ArrayList<>();
			// personIds is a semicolon-separated id list. calType is read with net.sf.json
			// getString, which throws when the key is absent.
			String[] personIds = parameter.getString("personIds").split(";");
			List<SysOrgElement> originElementList = execution.getServiceManager().getOrgParseService()
					.findByPrimaryKeys(personIds);
			String calType = parameter.getString("calType");
			// With calType "1", roles are resolved once per current handler, and each result is
			// passed with results to ArrayUtil.concatTwoList. Any other value resolves them once
			// against the drafter identity.
			if ("1".equals(calType)) {
				// 按各处理人解析组织角色
				List<SysOrgElement> handlers = getHandlers(execution);
				for (SysOrgElement handler : handlers) {
					ArrayUtil.concatTwoList(execution.getServiceManager().getOrgParseService()
							.parseSysOrgRole(originElementList, handler), results);
				}
				return results;
			} else {
				// 按拟稿人身份解析组织角色
				results = execution.getServiceManager().getOrgParseService()
						.parseSysOrgRole(originElementList, execution.getProcessInstance().getFdIdentity());
				return results;
			}
		}
	}

	private interface MessageSender {
		public List<SysOrgElement> getOrgElements(EventExecutionContext execution, JSONObject parameter)
				throws Exception;
	}

	/**
	 * Maps parameter keys to recipient strategies. It is filled once in the static initializer and
	 * only read afterwards.
	 */
	private static final Map<String, MessageSender> senders;

	static {
		senders = new HashMap<>();
		senders.put("handlerLeader", new NotifyLeaders());
		senders.put("admin", new NotifyAdmins());
		senders.put("drafter", new NotifyDrafter());
		senders.put("handler", new NotifyHandler());
		senders.put("personIds", new NotifyOthers());
	}

	private static class handlerElement {

		protected List<SysOrgElement> getHandlers(EventExecutionContext execution) {
			// An event source without an activity id is handled at workitem level, so the
			// workitem's expecter is the only handler. Otherwise all active expecters of the node
			// are looked up.
			if (execution.getEventSource().getFdActivityId() == null) {
				return findWorkitemHandlers(execution);
			}
			return findNodeHandlers(execution);
		}

		protected List<SysOrgElement> findWorkitemHandlers(EventExecutionContext context) {
			List<SysOrgElement> results = new ArrayList<>();
			results.add(context.getWorkitem().getFdExpecter());
			return results;
		}

		protected List<SysOrgElement> findNodeHandlers(EventExecutionContext context) {
			Map<String, Object> params = new HashMap<>(3);
			params.put("fdProcessId", context.getProcessInstance().getFdId());
			// Logs are matched by the node's fact node id within this process, and fdIsActive true
			// is also passed as a query parameter.
			params.put("fdFactId", context.getNodeInstance().getFdFactNodeId());
			params.put("fdIsActive", true);

			return findHandler(context, "LbpmExpecterLog.findLogByNodeFactIdAndActive", params);
		}

		protected List<SysOrgElement> findHandler(EventExecutionContext execution, String queryName,
				Map<String, Object> parameters) {

			List<SysOrgElement> handlers = new ArrayList<>();
			List<LbpmExpecterLog> expecterLogs = execution.getAccessManager().find(queryName, parameters);
			if (CollectionUtils.isEmpty(expecterLogs)) {
				return handlers;
			}

			for (LbpmExpecterLog expecterLog : expecterLogs) {
				// A log whose fdIsActive is null counts as active, and only an explicit false is
				// skipped.
				if (expecterLog.getFdIsActive() == null || expecterLog.getFdIsActive()) {
					handlers.add(expecterLog.getFdHandler());
				}
			}

			return handlers;
		}

		/**
		 * 判断列表中是否已存在与指定人员Id相同的元素
		 */
		protected boolean findSameOrgELement(SysOrgElement elements, List<SysOrgElement> results) {
			// Linear scan comparing fdId values with equals, so deduplicating a whole list is
			// quadratic in its size.
			for (SysOrgElement result : results) {
				if (result.getFdId().equals(elements.getFdId())) {
					return true;
				}
			}
			return false;
		}
	}

}
