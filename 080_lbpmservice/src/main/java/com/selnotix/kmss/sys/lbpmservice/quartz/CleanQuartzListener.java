/*
 * Deletes scheduled Quartz jobs when triggered: for a ProcessEndEvent it calls deleteJob with the
 * process instance, and for any other event with the event source.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.ILbpmQuartzService;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.pvm.event.ProcessEndEvent;

public class CleanQuartzListener implements IEventListener{

	public void handleEvent(EventExecutionContext execution,String parameter) throws Exception {
		ILbpmQuartzService quartzService = execution.getServiceManager().getLbpmQuartzService();
		if(execution.getEvent() instanceof ProcessEndEvent){
			quartzService.deleteJob(execution.getProcessInstance());
		}else{
			quartzService.deleteJob(execution.getEventSource());
		}
	}

}
