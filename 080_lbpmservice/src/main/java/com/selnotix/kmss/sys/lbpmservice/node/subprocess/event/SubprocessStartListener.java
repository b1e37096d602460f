/*
 * Writes an audit note, and can schedule an automatic abandon job, when a start node runs in a
 * process instance that has a parent process. The note goes in before the timeout setup, so it is
 * recorded even when no timeout is configured. The timeout is read from the start-subprocess node
 * in the parent's definition. When any part of it is positive, a Quartz job is scheduled for the
 * computed working-hours deadline. Events from other elements, and start nodes of top-level
 * processes, return at once.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.event;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.node.startnode.StartNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.StartSubProcessNode;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.Calendar;
import java.util.Date;

import net.sf.json.JSONObject;

/**
 * 子流程启动事件监听器
 */
public class SubprocessStartListener implements IEventListener {
	public void handleEvent(EventExecutionContext execution,
			String parameter) throws Exception {
		// Only start-node events are relevant; any other observable element leaves the event
		// untouched.
		if (!(execution.getObservableElement() instanceof StartNode)) {
			return;
		}
		// 本节点执行的不是子流程启动，而是普通的startnode，无需处理
		if (execution.getProcessInstance().getFdParent() == null) {
			return;
		}
		// The part before "%%" holds two placeholders, and the part after holds two message keys
		// joined by ';', one for the system identity and one for the substart operation type.
		String actionName="{0}-{1}%%"
				+ "sys-lbpmservice:lbpmProcess.processor.identity.system;sys-lbpmservice-node-subprocess:lbpmOperations.fdOperType.system.substart";
		// By default the info carries the creator's display name after "%%"; with language support
		// it is replaced by a JSON reference to the creator's id.
		String actionInfo = "sys-lbpmservice-node-subprocess:lbpmOperations.fdOperType.system.substartwith%%"
				+ execution.getProcessInstance().getFdCreator().getFdName();
		if(NodeInstanceUtils.isLangSuportEnabled()){
			actionInfo = this.getActionInfoForOpinion4Lang(execution, parameter);
		}
		// 添加一条审核日志
		AuditNoteContext auditNoteContext = new AuditNoteContext(execution,
				 "_empty_operation",actionName,actionInfo, null);
		execution.getServiceManager().getLbpmAuditNoteAccessService().add(
				auditNoteContext);

		LbpmProcess parent = execution.getProcessInstance().getFdParent();
		// The timeout settings live on the node in the parent process that launched this instance,
		// so the parent's definition is loaded and searched by fdParentNodeId.
		ProcessDefinition processDefinition = execution.getServiceManager()
				.getProcessInfoLoader().loadProcessDefinition(parent);
		NodeDefinition nodeDefinition = processDefinition
				.findActivity(execution.getProcessInstance()
						.getFdParentNodeId());

		// The cast requires the parent node to be a StartSubProcessNode; any other node type
		// throws ClassCastException here.
		StartSubProcessNode node2 = (StartSubProcessNode) nodeDefinition;

		// Scheduling happens if at least one of day, hour or minute is positive. For example 0, 2,
		// 0 gives a deadline two working hours from now, and 0, 0, 0 schedules nothing.
		int subFlowDay = node2.getDayOfAbandonSub();
		int subFlowHour = node2.getHourOfAbandonSub();
		int subFlowMinute = node2.getMinuteOfAbandonSub();
		// 设置子流程超时废弃
		if (subFlowDay > 0 || subFlowHour > 0 || subFlowMinute > 0) {
			// 计算子流程废弃时间
			Date timeOut =  execution.getServiceManager().getLbpmTimeCountService().getEndTimeForWorkingHours(execution.getProcessInstance().getFdIdentity(), new Date(), subFlowDay, subFlowHour, subFlowMinute);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(timeOut);
			// The job fires one second after the working-hours end time returned by the time-count
			// service.
			calendar.add(Calendar.SECOND, 1);
			this.doScheduleQuartzJob(execution,calendar);
		}
	}

	//set job for abandon subprocess
	protected void doScheduleQuartzJob(EventExecutionContext context,Calendar workingHour){
		// The job's name comes from a localized resource, and the listener id ties the fired job
		// to its abandon handler for this process instance.
		LbpmQuartzContext quartzContext = new LbpmQuartzContext(
			ResourceUtil.getString("sys-lbpmservice:lbpm.quartz.dayOfAbandonSubProcess"), null, context.getProcessInstance());
		quartzContext.setListenerId("lbpmDayOfAbandonSubProcess");
		quartzContext.setCronExpression(workingHour);
		context.getServiceManager().getLbpmQuartzService().scheduleJob(quartzContext);
	}
	
	protected String getActionInfoForOpinion4Lang(EventExecutionContext context,
			String parameter) {
		// The parameter is not read. A creator with id "u1" yields the key followed by
		// "%%{"type":"org","value":"u1"}".
		JSONObject json = new JSONObject();
		json.accumulate("type", "org");
		json.accumulate("value", context.getProcessInstance().getFdCreator()
				.getFdId());
		return "sys-lbpmservice-node-subprocess:lbpmOperations.fdOperType.system.substartwith%%"
				+ json.toString();
	}
}
