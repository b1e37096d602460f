/*
 * Sends a notification to the notice handlers an approver picked whenever a handler acts on a
 * manual node. The handler ids come from the operation's parameter JSON as a semicolon-separated
 * string and are loaded as organization elements. The message carries the current user's name as
 * approver and the audit note as comments. Afterwards, if a LbpmNoticeHandlers row exists for this
 * task and user, every row for the task is deleted.
 */
package com.selnotix.kmss.sys.lbpmservice.event.noticehandler;

import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.events.HandlerOperationExecutionEvent;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNoticeHandlers;
import com.selnotix.kmss.sys.lbpmservice.util.JsonUtils;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 处理人审批时，向指定的通知人员发送提醒
 * 
 */
public class NoticeHandlerListener implements IEventListener {

	private static final Logger logger = LoggerFactory
			.getLogger(NoticeHandlerListener.class);

	/**
	 * Reads the string value of "noticeHandlerIds" from the operation's parameter JSON.
	 */
	private String getNoticeHandlerIds(OperationParameters operationParameters) {
		JSONObject parameterJson = operationParameters.getParameterJson();
		String noticeHandlerIds = JsonUtils.getParamStringValue(parameterJson,
				"noticeHandlerIds");
		return noticeHandlerIds;
	}

	private String getAuditNote(OperationParameters operationParameters) {
		JSONObject parameterJson = operationParameters.getParameterJson();
		String auditNote = JsonUtils.getParamStringValue(parameterJson,
				"auditNote");
		return auditNote;
	}

	public void handleEvent(EventExecutionContext context, String parameter)
			throws Exception {
		//流程审批处理
		if (!(context.getEvent() instanceof HandlerOperationExecutionEvent)) {
			return;
		}
		//人工审批处理
		if (!(context.getNodeDefinition() instanceof ManualNodeDefinition)) {
			return;
		}

		// The task id falls back from the workitem, to the execution's task id, to the event
		// source. Without one there is nothing to key the notice handler cleanup on.
		String taskId = null;
		if (context.getWorkitem() != null) {
			taskId = context.getWorkitem().getFdId();
		} else if (context.getExecution() != null) {
			taskId = context.getExecution().getFdTaskId();
		} else {
			taskId = context.getEventSource().getFdId();
		}
		if (StringUtil.isNull(taskId)) {
			return;
		}

		HandlerOperationExecutionEvent event = (HandlerOperationExecutionEvent) context
				.getEvent();
		OperationParameters operationParameters = event.getParameters();
		if (operationParameters == null) {
			return;
		}

		String noticeHandlerIds = this.getNoticeHandlerIds(operationParameters);
		if (StringUtil.isNotNull(noticeHandlerIds)) {
			// 写入缓存

			if (context.getWorkitem() != null) {
				// The raw id string is kept in the workitem's temp data under
				// "lbpm_noticeHandlerIds", and only when a workitem exists.
				context.getWorkitem().getTempData().put("lbpm_noticeHandlerIds",
						noticeHandlerIds);
			}

			// Empty segments are skipped. "a;;b" splits into "a", "" and "b", so only two elements
			// are looked up.
			String[] noticeHandlerIdArr = noticeHandlerIds.split(";");
			List<SysOrgElement> noticeHandlers = new ArrayList<>();
			for (int i = 0; i < noticeHandlerIdArr.length; i++) {
				if (StringUtil.isNotNull(noticeHandlerIdArr[i])) {
					SysOrgElement sysOrgElement = context
							.getAccessManager().get(SysOrgElement.class,
									noticeHandlerIdArr[i]);
					noticeHandlers.add(sysOrgElement);
				}
			}

			if (noticeHandlers.isEmpty()) {
				return;
			}
			String auditNote = this.getAuditNote(operationParameters);
			// Null is replaced with "" so the replacement text for the comments is never null. The
			// approver name below gets the same treatment.
			if (StringUtil.isNull(auditNote)) {
				auditNote = "";
			}

			String notifyType = new LbpmBaseInfo().getSystemNotifyType();
			// Uses the system notify type from LbpmBaseInfo, the follow notice handler message
			// key, the current workitem and the context's notify level.
			NotifyContext notifyContext = new NotifyContext(
					context.getMainModel(),
					noticeHandlers,
					"sys-lbpm-engine:lbpmProcess.notify.follow.noticeHandler",
					notifyType, 2,
					context.getWorkitem(),
					context.getNotifyLevel());

			String fdName = UserUtil.getUser().getFdName();
			if (StringUtil.isNull(fdName)) {
				fdName = "";
			}
			notifyContext.putReplaceText("approver", fdName);
			notifyContext.putReplaceText("approvalComments", auditNote);
			//发送通知
			context.getServiceManager().getNotifyService().send(notifyContext);

			// The lookup matches both task and current user, but the delete below matches the task
			// only. It therefore clears the rows of every user for that workitem.
			Map<String, String> params = new HashMap<>(2);
			params.put("workitemId", taskId);
			params.put("userId", UserUtil.getUser().getFdId());
			LbpmNoticeHandlers lbpmNoticeHandlers = (LbpmNoticeHandlers) context
					.getAccessManager().findFirst(
							"LbpmNoticeHandlers.findByWorkitemIdAndUserId", params);
			if(lbpmNoticeHandlers!=null){
				//清理该工作项的数据
				Map<String, Object> values = new HashMap<String,Object>();
				values.put("workitemId", taskId);
				context.getAccessManager().execute("LbpmNoticeHandlers.deleteByWorkitemId", values);
				return;
			}
		}

	}

}
