/*
 * On a drafter submit in a process that has a source id, adds a system audit note naming the
 * creator, and only when the instance parameter seriesProcessIsSkipDraftNode is "true".
 * handleEvent checks isNeedAdd, possibly calls doAddNote, and then stores an instance flag named
 * after this class, so the check passes at most once per process instance.
 */
package com.selnotix.kmss.sys.lbpmservice.event.seriesprocess;

import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpmservice.operation.drafter.DrafterSubmitEvent;
import com.selnotix.kmss.util.StringUtil;

/**
 * 串行流程起草人在消息模板点击提交按钮
 */

public class SeriesProcessDrafterSubmitAddNoteListener
		implements IEventListener {

	/**
	 * Answers true only for a DrafterSubmitEvent with a non-null main model in a process that has
	 * a source id and whose flag is not yet "true".
	 */
	private boolean isNeedAdd(EventExecutionContext execution,
			String parameter) {
		Object event = execution.getEvent();
		if (!(event instanceof DrafterSubmitEvent)) {
			return false;
		}

		// The main model must implement IDocStatusModel, otherwise this cast throws.
		IDocStatusModel docStatusModel = (IDocStatusModel) execution
				.getMainModel();
		if (docStatusModel == null) {
			return false;
		}
		if (StringUtil.isNull(execution.getProcessInstance().getFdSourceId())) {
			return false;
		}
		
		if("true".equals(execution.getProcessParameters().getInstanceParamValue(execution.getProcessInstance(),"SeriesProcessDrafterSubmitAddNoteListener"))) {//只添加一次
			return false;
		}

		return true;
	}
	
	private void doAddNote(EventExecutionContext execution) {

		// The action name and info are message-key strings joined with %%, and the creator's
		// display name is appended to the info key.
		String actionName = "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.system;sys-lbpmservice-event-seriesprocess:lbpmOperations.fdOperType.system.subautosubmit";
		String actionInfo = new StringBuilder(
				"sys-lbpmservice-event-seriesprocess:lbpmOperations.fdOperType.system.subautosubmitwith%%")
						.append(execution.getProcessInstance().getFdCreator()
								.getFdName())
						.toString();
		
		AuditNoteContext auditNoteContext = new AuditNoteContext(execution,
				null, actionName, actionInfo, null);
		execution.getServiceManager().getLbpmAuditNoteAccessService()
				.add(auditNoteContext);
	}

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {

		if (!isNeedAdd(execution, parameter)) {
			return;
		}
		
		
		// This holds "true" only when SeriesProcessStartListener stored a Boolean true; otherwise
		// it is "false" or "null".
		String isSkipDraftNode = execution.getProcessParameters().getInstanceParamValue(execution.getProcessInstance(), "seriesProcessIsSkipDraftNode");
		if("true".equals(isSkipDraftNode)) {
			doAddNote(execution);
		}
		
		// The flag is set even when no note was added, so later submits in the same instance never
		// add one.
		execution.getProcessParameters().addInstanceParamValue(execution.getProcessInstance(),
				"SeriesProcessDrafterSubmitAddNoteListener", "true");
		return;

	}

}
