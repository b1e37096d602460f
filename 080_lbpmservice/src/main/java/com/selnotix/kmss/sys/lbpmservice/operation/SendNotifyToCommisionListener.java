/*
 * Event listener that notifies the people stored as temporary commissioners for the event's
 * workitem and then removes that temporary record. It looks them up under the key "commissionerId"
 * and stops if none are found. It then builds a notify context whose fourth argument depends on a
 * global setting, and attaches a message naming the workitem's expected handler and the commission
 * operation. Finally it saves the notify level as an instance parameter, sends the notice, and
 * deletes the stored elements.
 */
package com.selnotix.kmss.sys.lbpmservice.operation;

import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

/**
 * 发送通知给被委托人、并删除委托人的临时信息<br>
 * 
 */
public class SendNotifyToCommisionListener implements IEventListener {

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		LbpmWorkitem workitem = execution.getWorkitem();
		List<SysOrgElement> commissions = execution.getServiceManager()
				.getOrgTemporaryStore().findTempOrgElements("commissionerId", workitem);
		// A null or empty list returns before anything is sent or deleted, so the temporary record
		// stays untouched.
		if (commissions == null || commissions.isEmpty()) {
			return;
		}
		ProcessServiceManager serviceManager = execution.getServiceManager();
		String isChangeNotifyType = new LbpmSetting().getIsChangeNotifyType();
		NotifyContext notifyContext = null;
		// Only the exact string "true" selects 2; null, empty or any other value falls through to
		// 4.
		if (StringUtil.isNotNull(isChangeNotifyType) && "true".equals(isChangeNotifyType)) {
			notifyContext = new NotifyContext(commissions, execution.getNotifyType(),
					2, execution.getProcessInstance(),
					execution.getNotifyLevel());
		} else {
			notifyContext = new NotifyContext(commissions, execution.getNotifyType(),
					4, execution.getProcessInstance(),
					execution.getNotifyLevel());
		}
		// 通知
		notifyContext.setNotifyMessageKey(getNotifyMessageKey(workitem,
				execution));
		execution.getProcessParameters().setInstanceParamValue(execution.getProcessInstance(),
				"notifyLevel", execution.getNotifyLevel());

		serviceManager.getNotifyService().send(notifyContext);
		// Deletion comes after the send, so a send that throws leaves the commissioners stored.
		execution.getServiceManager().getOrgTemporaryStore().deleteTempOrgElements(
				"commissionerId", workitem);
	}

	private NotifyMessageKey getNotifyMessageKey(LbpmWorkitem workitem,
			EventExecutionContext execution) {
		NotifyMessageKey messageKey = new NotifyMessageKey();
		messageKey.setMsgKey(
            "sys-lbpmservice-operation-handler:lbpmProcess.notify.commission.passed");
		// The "handler" placeholder is filled with the expected handler's name plus its
		// per-language names.
		messageKey.addReplaceParameter("handler", new NotifyTextHolder(
				workitem.getFdExpecter().getFdName(),
				LbpmLangUtil.getOrgNameLangJsonArray(workitem.getFdExpecter()),
				"$org.fdName$", new Object[] { workitem.getFdExpecter() }));
		messageKey.addReplaceParameter("oprName",
            new NotifyTextHolder(
				ResourceUtil.getString(
						"lbpmOperations.fdOperType.processor.commission",
						"sys-lbpmservice-operation-handler"),
				LbpmLangUtil.getOprNameLangJsonArray(execution.getNodeDefinition(),
						"handler_commission")));
		return messageKey;
	}
}
