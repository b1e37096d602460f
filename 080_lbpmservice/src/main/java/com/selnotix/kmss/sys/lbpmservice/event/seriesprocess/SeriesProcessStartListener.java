/*
 * On process start, moves the temp parameter seriesProcessParentId into the process's source id
 * and persists it, then stores the skip-draft temp value as a text instance parameter. When the
 * start node is entered in a process that has a source id, it adds a system audit note about the
 * creator. With language support enabled, that note carries a JSON object of the creator's id
 * instead of the name. The other series-process listeners rely on both the source id and the
 * skip-draft value set here.
 */
package com.selnotix.kmss.sys.lbpmservice.event.seriesprocess;

import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.node.startnode.StartNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.event.EnterTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.ProcessStartEvent;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

/**
 * 串行流程设置流程和父流程ID
 */
public class SeriesProcessStartListener implements IEventListener {

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		Object event = execution.getEvent();
		if (event instanceof ProcessStartEvent) {
			// Taking the parent id out of the temp parameters marks this process as a series
			// child; without one, nothing is set.
			String parentId = (String) execution.getExecuteParameters()
					.removeTempParameters(
							"seriesProcessParentId");
			if (StringUtil.isNull(parentId)) {
				return;
			}

			LbpmProcess process = execution.getProcessInstance();
			process.setFdSourceId(parentId);
			execution.getAccessManager().update(process);
			
			Boolean isSkipDraftNode = (Boolean) execution.getExecuteParameters().removeTempParameters("seriesProcessIsSkipDraftNode");
			// String.valueOf yields "true" for Boolean.TRUE and "null" when the temp value is
			// absent, so only a real true passes the "true" checks elsewhere.
			execution.getProcessParameters().setInstanceParamValue(execution.getProcessInstance(), "seriesProcessIsSkipDraftNode", String.valueOf(isSkipDraftNode));
			
		}else if (event instanceof EnterTaskEvent) {

			if (!((Object) execution.getObservableElement() instanceof StartNode)) {
				return;
			}

			// Only processes given a source id at start get the start note.
			if (StringUtil.isNull(execution.getProcessInstance().getFdSourceId())) {
				return;
			}

			String actionName = "{0}-{1}%%sys-lbpmservice:lbpmProcess.processor.identity.system;sys-lbpmservice-event-seriesprocess:lbpmOperations.fdOperType.system.substart";
			String actionInfo = new StringBuilder(
					"sys-lbpmservice-event-seriesprocess:lbpmOperations.fdOperType.system.substartwith%%")
							.append(execution.getProcessInstance().getFdCreator()
									.getFdName())
							.toString();

			// 多语言
			if (NodeInstanceUtils.isLangSuportEnabled()) {
				// Replaces the creator's name with a JSON reference to the creator's id.
				actionInfo = getActionInfoForOpinion4Lang(execution, parameter);
			}

			AuditNoteContext auditNoteContext = new AuditNoteContext(execution,
					null, actionName, actionInfo, null);
			execution.getServiceManager().getLbpmAuditNoteAccessService()
					.add(auditNoteContext);

		}
 
	}
	
	
	// 流程开始的action多语言，组装创建者ID的Json给多语言使用
	protected String getActionInfoForOpinion4Lang(EventExecutionContext execution, String parameter) {
		// For a creator id "abc" this builds {"type":"org","value":"abc"} and appends it after the
		// key and %%. accumulate on a fresh key simply sets it.
		JSONObject json = new JSONObject();
		json.accumulate("type", "org");
		json.accumulate("value", execution.getProcessInstance().getFdCreator().getFdId());
		return new StringBuilder(
				"sys-lbpmservice-event-seriesprocess:lbpmOperations.fdOperType.system.substartwith%%")
						.append(json.toString())
						.toString();
	}

}
