/*
 * Schedules reminder jobs when a workitem is created on a manual node, measuring each delay in
 * working hours for the workitem's expected handler. Nothing happens unless the node definition is
 * a ManualNodeDefinition. The general notify rule applies to any process type. The draft and
 * private reminders apply here only when the process type is zero, which complements
 * NodeEnterQuartzListener's nonzero types. A final rule reads expiry values from an LbpmBaseInfo
 * and, when the main model's status is not "10", schedules an abandon job one second after the
 * computed time.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Calendar;
import java.util.Date;

public class WorkitemEnterQuartzListener implements IEventListener {
	
	/**
	 * Gives access to the time-count and quartz services; it is set through the setter before any
	 * event arrives.
	 */
	private ProcessServiceManager processServiceManager;
	
	public void setProcessServiceManager(ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}
	
	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		if(execution.getNodeDefinition() instanceof ManualNodeDefinition){
			// Read once so every job from this event shares the same start instant.
			Date currentDate = new Date();
			//读取流程、节点信息
			ManualNodeDefinition manualNodeDefinition = (ManualNodeDefinition)execution.getNodeDefinition();
			
			//================================手动节点====================================//
			
			if(manualNodeDefinition.getDayOfNotify() > 0 || manualNodeDefinition.getHourOfNotify() > 0 || manualNodeDefinition.getMinuteOfNotify() > 0){
				String quartzSubject = ResourceUtil.getString("sys-lbpmservice:lbpm.quartz.dayOfNotify");
				//构造任务上下文
				LbpmQuartzContext lbpmQuartzContext = new LbpmQuartzContext(quartzSubject, null, execution);
				lbpmQuartzContext.setListenerId("lbpmDayOfNotifyListener");
				//构造quartz表达式
				Date date = processServiceManager.getLbpmTimeCountService().getEndTimeForWorkingHours(execution.getWorkitem().getFdExpecter(), currentDate, manualNodeDefinition.getDayOfNotify(), manualNodeDefinition.getHourOfNotify(), manualNodeDefinition.getMinuteOfNotify());
				// The working-hour end time is computed for the workitem's expecter, whereas the
				// node-level listener uses the process instance identity.
				lbpmQuartzContext.setCronExpression(date);
				//提交到任务调度中心
				processServiceManager.getLbpmQuartzService().scheduleJob(lbpmQuartzContext);
			}
			
			//流程办理：流程处于草稿状态超过设定时间后，将收到办理告警通知
			if (manualNodeDefinition.getProcessType() == 0 
				&& (manualNodeDefinition.getTranNotifyDraft() > 0 
				|| manualNodeDefinition.getHourOfTranNotifyDraft() > 0 
				|| manualNodeDefinition.getMinuteOfTranNotifyDraft() > 0)) {
				// Reached only for process type 0; it uses the same listener id as
				// NodeEnterQuartzListener, which handles nonzero types.
				String quartzSubject = ResourceUtil.getString("sys-lbpmservice:lbpm.quartz.tranNotifyDraft");
				//构造任务上下文
				LbpmQuartzContext lbpmQuartzContext = new LbpmQuartzContext(quartzSubject, null, execution);
				lbpmQuartzContext.setListenerId("lbpmTranNotifyDraftListener");
				//构造quartz表达式
				Date date = processServiceManager.getLbpmTimeCountService().getEndTimeForWorkingHours(execution.getWorkitem().getFdExpecter(), currentDate, manualNodeDefinition.getTranNotifyDraft(), manualNodeDefinition.getHourOfTranNotifyDraft(), manualNodeDefinition.getMinuteOfTranNotifyDraft());
				lbpmQuartzContext.setCronExpression(date);
				//提交到任务调度中心
				processServiceManager.getLbpmQuartzService().scheduleJob(lbpmQuartzContext);
			}
			
			//文档阅读：未阅读文档超过设定时间后，将收到阅读告警通知
			if (manualNodeDefinition.getProcessType() == 0 && (manualNodeDefinition.getTranNotifyPrivate() > 0 
				|| manualNodeDefinition.getHourOfTranNotifyPrivate() > 0 
				|| manualNodeDefinition.getMinuteOfTranNotifyPrivate() > 0)) {
				String quartzSubject = ResourceUtil.getString("sys-lbpmservice:lbpm.quartz.tranNotifyPrivate");
				//构造任务上下文
				LbpmQuartzContext lbpmQuartzContext = new LbpmQuartzContext(quartzSubject, null, execution);
				lbpmQuartzContext.setListenerId("lbpmTranNotifyPrivateListener");
				//构造quartz表达式
				Date date = processServiceManager.getLbpmTimeCountService().getEndTimeForWorkingHours(execution.getWorkitem().getFdExpecter(), currentDate, manualNodeDefinition.getTranNotifyPrivate(), manualNodeDefinition.getHourOfTranNotifyPrivate(), manualNodeDefinition.getMinuteOfTranNotifyPrivate());
				lbpmQuartzContext.setCronExpression(date);
				//提交到任务调度中心
				processServiceManager.getLbpmQuartzService().scheduleJob(lbpmQuartzContext);
			}
			
			//===============================标准属性===================================//
			
			//属性->超时自动放弃（非草稿文档）
			IDocStatusModel docStatusModel = (IDocStatusModel) execution.getMainModel();
			// The cast throws ClassCastException if the main model is not an IDocStatusModel; a
			// null model skips the rule, as does status "10".
			if(docStatusModel!=null && !"10".equals(docStatusModel.getDocStatus())){
				LbpmBaseInfo lbpmBaseInfo = new LbpmBaseInfo();
				// Each value that StringUtil.isNotNull rejects becomes 0; other text is parsed
				// with Integer.parseInt, and non-numeric text throws NumberFormatException after
				// the earlier jobs have already been submitted.
				int notifyExpire = StringUtil.isNotNull(lbpmBaseInfo.getNotifyExpire())?Integer.parseInt(lbpmBaseInfo.getNotifyExpire()):0;
				int hourOfNotifyExpire = StringUtil.isNotNull(lbpmBaseInfo.getHourOfNotifyExpire())?Integer.parseInt(lbpmBaseInfo.getHourOfNotifyExpire()):0;
				int minuteOfNotifyExpire = StringUtil.isNotNull(lbpmBaseInfo.getMinuteOfNotifyExpire())?Integer.parseInt(lbpmBaseInfo.getMinuteOfNotifyExpire()):0;
				
				// Any positive component enables the abandon job, for example 0 days, 2 hours and
				// 0 minutes.
				if(notifyExpire > 0 || hourOfNotifyExpire > 0 || minuteOfNotifyExpire > 0){
					String quartzSubject = ResourceUtil.getString("sys-lbpmservice:lbpm.quartz.expiredAbandon");
					//构造任务上下文
					LbpmQuartzContext lbpmQuartzContext = new LbpmQuartzContext(quartzSubject, null, execution);
					lbpmQuartzContext.setListenerId("lbpmExpiredAbandonListener");
					//构造quartz表达式
					Date date = processServiceManager.getLbpmTimeCountService().getEndTimeForWorkingHours(execution.getWorkitem().getFdExpecter(), currentDate, notifyExpire, hourOfNotifyExpire, minuteOfNotifyExpire);
					Calendar c = Calendar.getInstance();
					c.setTime(date);
					// Moves the fire time one second past the end time, so 17:30:00 becomes
					// 17:30:01, and passes the Calendar rather than a Date.
					c.add(Calendar.SECOND, 1);
					lbpmQuartzContext.setCronExpression(c);
					//提交到任务调度中心
					processServiceManager.getLbpmQuartzService().scheduleJob(lbpmQuartzContext);
				}
			}
		}
	}
}
