/*
 * Base for listeners that schedule Quartz jobs through the engine's quartz service instead of
 * acting at once. Spring passes in the bean name, which becomes the listener id.
 * afterPropertiesSet then registers this listener with EventListenerTypeManager under that id, so
 * setBeanName must run first, which Spring's bean lifecycle provides. Each doScheduleQuartzJob
 * overload gets a context from the subclass's createContext, stamps it with the listener id and
 * the trigger time, attaches a repeat holder when one is given, and schedules it.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.RepeatHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventListenerType;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventListenerTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.InitializingBean;

public abstract class AbstractQuartzListener implements IEventListener,InitializingBean,BeanNameAware{
	/**
	 * Set from the Spring bean name and null until setBeanName runs. It is used as the registered
	 * listener type id and is stored on the context of every job scheduled by the overloads below.
	 */
	private String listenerId;

	protected void doScheduleQuartzJob(EventExecutionContext execution,Date workingHour){
		LbpmQuartzContext quartzContext = createContext(execution);
		quartzContext.setListenerId(listenerId);
		quartzContext.setCronExpression(workingHour);
		execution.getServiceManager().getLbpmQuartzService().scheduleJob(quartzContext);
	}

	protected void doScheduleQuartzJob(EventExecutionContext execution,Calendar workingHour){
		LbpmQuartzContext quartzContext = createContext(execution);
		quartzContext.setListenerId(listenerId);
		quartzContext.setCronExpression(workingHour);
		execution.getServiceManager().getLbpmQuartzService().scheduleJob(quartzContext);
	}

	protected void doScheduleQuartzJob(EventExecutionContext execution,Date workingHour,RepeatHolder repeatHolder){
		LbpmQuartzContext quartzContext = createContext(execution);
		quartzContext.setListenerId(listenerId);
		quartzContext.setCronExpression(workingHour);
		// A null holder leaves whatever repeat setting createContext put on the context.
		if(repeatHolder != null){
			quartzContext.setRepeatHolder(repeatHolder);
		}
		execution.getServiceManager().getLbpmQuartzService().scheduleJob(quartzContext);
	}

	protected void doScheduleQuartzJob(EventExecutionContext execution,Calendar workingHour,RepeatHolder repeatHolder){
		LbpmQuartzContext quartzContext = createContext(execution);
		quartzContext.setListenerId(listenerId);
		quartzContext.setCronExpression(workingHour);
		if(repeatHolder != null){
			quartzContext.setRepeatHolder(repeatHolder);
		}
		execution.getServiceManager().getLbpmQuartzService().scheduleJob(quartzContext);
	}

	protected abstract LbpmQuartzContext createContext(EventExecutionContext execution);

	/**
	 * Returns the org element for working-hours lookups: the work item's expected handler when the
	 * event source is a work item, otherwise the process instance's identity.
	 */
	protected SysOrgElement getElementForWorkingHours(EventExecutionContext execution){
		if(execution.getEventSource() instanceof WorkitemInstance){
			return execution.getWorkitem().getFdExpecter();
		}
		return execution.getProcessInstance().getFdIdentity();
	}

	public void setBeanName(String beanName) {
		this.listenerId = beanName;

	}

	public void afterPropertiesSet() throws Exception {
		// The registered type lists only the event type "_nothing", is marked enforced and has an
		// empty condition JSP. It is added to the shared manager singleton under listenerId, so
		// the bean name must already be set.
		Collection<String> eventTypes = new ArrayList<String>();
		eventTypes.add("_nothing");
		EventListenerType listenerType = new EventListenerType(listenerId, "this is a special listener","*");
		listenerType.setEventTypes(eventTypes);
		listenerType.setListener(this);
		listenerType.setConditionJsp("");
		listenerType.setEnforce(true);
		EventListenerTypeManager.getInstance().addType(listenerType);
	}
}
