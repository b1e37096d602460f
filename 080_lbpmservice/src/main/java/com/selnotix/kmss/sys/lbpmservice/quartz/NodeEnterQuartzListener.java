/*
 * Reacts to an engine event for a manual node by scheduling zero or more delayed reminder jobs
 * with the process quartz service. handleEvent does nothing unless the event's node definition is
 * a ManualNodeDefinition; it then checks four independent rules in turn, each enabled when any of
 * its day, hour or minute values is positive. For each enabled rule it asks the time-count service
 * for an end time in working hours from one shared start instant, wraps that time in an
 * LbpmQuartzContext tagged with a listener id, and submits it. The draft and private reminders
 * here apply only when the node's process type is nonzero, and the reject reminder only when the
 * expected main model status is "11".
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Calendar;
import java.util.Date;

public class NodeEnterQuartzListener implements IEventListener {
	
	/**
	 * Gives access to the time-count and quartz services; it is injected through the setter and
	 * needed by every branch of handleEvent that schedules a job.
	 */
	private ProcessServiceManager processServiceManager;
	
	public void setProcessServiceManager(ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		if(execution.getNodeDefinition() instanceof ManualNodeDefinition){
			// Taken once so all jobs scheduled by one event are measured from the same start
			// instant.
			Date currentDate = new Date();
			//读取流程、节点信息
			ManualNodeDefinition manualNodeDefinition = (ManualNodeDefinition)execution.getNodeDefinition();
			
			//流程办理：流程处于草稿状态超过设定时间后，将收到办理告警通知
			if (manualNodeDefinition.getProcessType() != 0&& 
				(manualNodeDefinition.getTranNotifyDraft() > 0 
				|| manualNodeDefinition.getHourOfTranNotifyDraft() > 0 
				|| manualNodeDefinition.getMinuteOfTranNotifyDraft() > 0)) {
				String quartzSubject = ResourceUtil.getString("sys-lbpmservice:lbpm.quartz.tranNotifyDraft");
				//构造任务上下文
				LbpmQuartzContext lbpmQuartzContext = new LbpmQuartzContext(quartzSubject, null, execution);
				lbpmQuartzContext.setListenerId("lbpmTranNotifyDraftListener");
				//构造quartz表达式
				Date date = processServiceManager.getLbpmTimeCountService().getEndTimeForWorkingHours(execution.getProcessInstance().getFdIdentity(), currentDate, manualNodeDefinition.getTranNotifyDraft(), manualNodeDefinition.getHourOfTranNotifyDraft(), manualNodeDefinition.getMinuteOfTranNotifyDraft());
				lbpmQuartzContext.setCronExpression(date);
				//提交到任务调度中心
				processServiceManager.getLbpmQuartzService().scheduleJob(lbpmQuartzContext);
			}
			
			//文档阅读：未阅读文档超过设定时间后，将收到阅读告警通知
			if (manualNodeDefinition.getProcessType() != 0 && (manualNodeDefinition.getTranNotifyPrivate() > 0 
				|| manualNodeDefinition.getHourOfTranNotifyPrivate() > 0 
				|| manualNodeDefinition.getMinuteOfTranNotifyPrivate() > 0)) {
				String quartzSubject = ResourceUtil.getString("sys-lbpmservice:lbpm.quartz.tranNotifyPrivate");
				//构造任务上下文
				LbpmQuartzContext lbpmQuartzContext = new LbpmQuartzContext(quartzSubject, null, execution);
				lbpmQuartzContext.setListenerId("lbpmTranNotifyPrivateListener");
				//构造quartz表达式
				Date date = processServiceManager.getLbpmTimeCountService().getEndTimeForWorkingHours(execution.getProcessInstance().getFdIdentity(), currentDate, manualNodeDefinition.getTranNotifyPrivate(), manualNodeDefinition.getHourOfTranNotifyPrivate(), manualNodeDefinition.getMinuteOfTranNotifyPrivate());
				lbpmQuartzContext.setCronExpression(date);
				//提交到任务调度中心
				processServiceManager.getLbpmQuartzService().scheduleJob(lbpmQuartzContext);
			}
			
			//================================手动节点====================================//
			if(manualNodeDefinition.getDayOfPass() > 0 || manualNodeDefinition.getHourOfPass() > 0 || manualNodeDefinition.getMinuteOfPass() > 0){
				// The pass rule applies to every manual node regardless of process type; one
				// positive value is enough to schedule it, such as 0 days, 0 hours and 30 minutes.
				String quartzSubject = ResourceUtil.getString("sys-lbpmservice:lbpm.quartz.dayOfPass");
				//构造任务上下文
				LbpmQuartzContext lbpmQuartzContext = new LbpmQuartzContext(quartzSubject, null, execution);
				lbpmQuartzContext.setListenerId("lbpmDayOfPassListener");
				//构造quartz表达式
				Date date = processServiceManager.getLbpmTimeCountService().getEndTimeForWorkingHours(execution.getProcessInstance().getFdIdentity(), currentDate, manualNodeDefinition.getDayOfPass(), manualNodeDefinition.getHourOfPass(), manualNodeDefinition.getMinuteOfPass());
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				// Shifts the fire time two seconds past the computed end, so 09:00:00 becomes
				// 09:00:02, and hands the shifted Calendar to the Calendar overload of
				// setCronExpression.
				c.add(Calendar.SECOND, 2);
				lbpmQuartzContext.setCronExpression(c);
				//提交到任务调度中心
				processServiceManager.getLbpmQuartzService().scheduleJob(lbpmQuartzContext);
			}

			//===============================驳回节点====================================//
			
			String mainModelStatus = execution.getExecuteParameters()
					.getExpectMainModelStatus();
			// 只针对驳回进行处理
			if ("11".equals(mainModelStatus)) {
				// Reject delays come from per-instance parameters rather than the node definition,
				// so any of them may be absent for a given instance.
				String rejectNotifyDraftDay = execution.getProcessParameters().getInstanceParamValue(execution.getProcessInstance(), "rejectNotifyDraftDay");
				String hourOfRejectNotifyDraft = execution.getProcessParameters().getInstanceParamValue(execution.getProcessInstance(), "hourOfRejectNotifyDraft");
				String minuteOfNotifyDrafter = execution.getProcessParameters().getInstanceParamValue(execution.getProcessInstance(), "minuteOfNotifyDrafter");
				
				// A value that StringUtil.isNotNull rejects counts as 0; any other text goes
				// through Integer.parseInt, which throws NumberFormatException on non-numeric
				// input and ends handleEvent after earlier jobs were already submitted.
				int _rejectNotifyDraftDay = StringUtil.isNotNull(rejectNotifyDraftDay)?Integer.parseInt(rejectNotifyDraftDay):0;
				int _hourOfRejectNotifyDraft = StringUtil.isNotNull(hourOfRejectNotifyDraft)?Integer.parseInt(hourOfRejectNotifyDraft):0;
				int _minuteOfNotifyDrafter = StringUtil.isNotNull(minuteOfNotifyDrafter)?Integer.parseInt(minuteOfNotifyDrafter):0;
				
				// For example, day "1", hour missing and minute "0" give 1, 0, 0 and schedule the
				// job; all three absent give zeros and nothing is scheduled.
				if(_rejectNotifyDraftDay > 0 || _hourOfRejectNotifyDraft > 0 || _minuteOfNotifyDrafter > 0){
					String quartzSubject = ResourceUtil.getString("sys-lbpmservice:lbpm.quartz.rejectNotifyDraft");
					//构造任务上下文
					LbpmQuartzContext lbpmQuartzContext = new LbpmQuartzContext(quartzSubject, null, execution);
					lbpmQuartzContext.setListenerId("lbpmRejectNotifyDraftListener");
					//构造quartz表达式
					Date date = processServiceManager.getLbpmTimeCountService().getEndTimeForWorkingHours(execution.getProcessInstance().getFdIdentity(), currentDate, _rejectNotifyDraftDay, _hourOfRejectNotifyDraft, _minuteOfNotifyDrafter);
					lbpmQuartzContext.setCronExpression(date);
					//提交到任务调度中心
					processServiceManager.getLbpmQuartzService().scheduleJob(lbpmQuartzContext);
				}
			}
		}
	}
}
