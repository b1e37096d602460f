/*
 * Schedules a single reminder job for the process's privileged administrators when a process is
 * entered. It fires only if the definition enables any of the day, hour or minute values and lists
 * at least one admin; the end time is counted in working hours from now for the process instance
 * identity. Unlike the node and workitem listeners, the job context is built from the process
 * instance rather than the whole execution.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.Date;

public class ProcessEnterQuartzListener implements IEventListener {
	
	/**
	 * Supplies the time-count and quartz services; it must be injected before handleEvent can
	 * schedule anything.
	 */
	private ProcessServiceManager processServiceManager;
	
	public void setProcessServiceManager(ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}
	
	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		//读取流程配置信息
		ProcessDefinition processDefinition = execution.getProcessDefinition();
		//特权容错
		if ((processDefinition.getDayOfNotifyPrivileger() > 0 
				|| processDefinition.getHourOfNotifyPrivileger() > 0 
				|| processDefinition.getMinuteOfNotifyPrivileger() > 0) 
				&& !processDefinition.getAdmins().isEmpty()) {
			String quartzSubject = ResourceUtil.getString("sys-lbpmservice:lbpm.quartz.dayOfNotifyPrivileger");
			//构造任务上下文
			LbpmQuartzContext lbpmQuartzContext = new LbpmQuartzContext(quartzSubject, null, execution.getProcessInstance());
			lbpmQuartzContext.setListenerId("lbpmDayOfNotifyPrivilegerListener");
			//构造quartz表达式
			Date date = processServiceManager.getLbpmTimeCountService().getEndTimeForWorkingHours(execution.getProcessInstance().getFdIdentity(), new Date(), processDefinition.getDayOfNotifyPrivileger(), processDefinition.getHourOfNotifyPrivileger(), processDefinition.getMinuteOfNotifyPrivileger());
			lbpmQuartzContext.setCronExpression(date);
			//提交到任务调度中心
			processServiceManager.getLbpmQuartzService().scheduleJob(lbpmQuartzContext);
		}
	}
}
