/*
 * Supplies the handler-specific pieces of an abandon operation to AbstractAbandonBehaviour. These
 * are the event to fire, the opinion label and info text, the notification message key, and the
 * filter on who is notified. Opinion text follows the same pattern as the pass behaviour but uses
 * this module's abandon resource keys. When multi-language support is on, the info becomes a JSON
 * description of the operation. Notifications go to the supplied elements minus the current user.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpmservice.operation.AbstractAbandonBehaviour;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class LbpmHandlerAbandonBehaviour extends
		AbstractAbandonBehaviour {


	/**
	 * 触发事件
	 * 事件类型LbpmHandlerAbandonEvent
	 *
	 * @param context
	 * @param parameters
	 */
	@Override
	public void fireOperationEvent(TaskExecutionContext context,OperationParameters parameters) {
		// The event receives the same parameters object passed to this method.
		context.fire(new LbpmHandlerAbandonEvent(parameters));
	}

	@Override
	protected String getActionNameForOpinion(TaskExecutionContext context,OperationParameters parameters) {
		return "{0}-{1}"+"%%"+
				"sys-lbpmservice-operation-handler:lbpmProcess.processor.identity.process"+";"+
				"sys-lbpmservice-operation-handler:lbpmOperations.fdOperType.processor.abandon";
	}

	@Override
	protected String getActionInfoForOpinion(TaskExecutionContext context,OperationParameters parameters) {
		// Resolution order: the JSON form when language support is on, else the operation name,
		// else the default abandon resource key.
		if(NodeInstanceUtils.isLangSuportEnabled()){
			return getActionInfoForOpinion4Lang(context,parameters);
		}
		String operationName = getOperationName(parameters);
		if(StringUtil.isNotNull(operationName)){
			return operationName;
		}
		return "sys-lbpmservice-operation-handler:lbpmOperations.fdOperType.processor.abandon";
	}

	protected String getActionInfoForOpinion4Lang(TaskExecutionContext context,OperationParameters parameters) {
		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", parameters.getOperationType());
		String operationName = getOperationName(parameters);
		// The name is put under "def" before it is checked, but the JSON is discarded in favour of
		// the default key when the name is absent.
		opr.accumulate("def", operationName);
		if(StringUtil.isNotNull(operationName)){
			return opr.toString();
		}
		return "sys-lbpmservice-operation-handler:lbpmOperations.fdOperType.processor.abandon";
	}

	/**
	 * 获取消息通知MsgKey
	 *
	 * @param context
	 * @return
	 */
	@Override
	protected NotifyMessageKey getNotifyMessageKey(TaskExecutionContext context) {
		NotifyMessageKey messageKey = new NotifyMessageKey();
		// The key selects the notification template. Its "oprName" placeholder is filled with the
		// localized abandon name plus per-language names for this operation type, read from the
		// node definition.
		messageKey.setMsgKey("sys-lbpmservice-operation-handler:lbpmProcess.handler.discard.notify.handler");
		messageKey.addReplaceParameter("oprName", new NotifyTextHolder(
				ResourceUtil.getString(
						"lbpmOperations.fdOperType.processor.abandon","sys-lbpmservice-operation-handler"),
				LbpmLangUtil.getOprNameLangJsonArray(context.getNodeDefinition(), operationType.getType())));
		return messageKey;
	}

	/**
	 * 获取消息接收者
	 * 本人过滤掉，不给自己发消息
	 *
	 * @param elements
	 * @return
	 */
	@Override
	protected List<SysOrgElement> getNotifyElements(List<SysOrgElement> elements) {
		List<SysOrgElement> orgs = new ArrayList<>();
		for (SysOrgElement element : elements) {
			// Each element equal to the current user is dropped, including repeated entries. A new
			// list is built and the input is left as it was, so an empty input gives an empty
			// result.
			if (!UserUtil.getUser().equals(element)) {
				orgs.add(element);
			}
		}
		return orgs;
	}
}
