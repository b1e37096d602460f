/*
 * Base for Spring beans that schedule process events through the quartz job service.
 * setApplicationContext keeps the context and looks up ILbpmQuartzJobService. afterPropertiesSet
 * then fails startup if that lookup found nothing, which depends on Spring calling the Aware
 * callback first. Subclasses map an EventDefinition to its EventType and quartz trigger, turn a
 * fire time into a one-shot cron string, and fetch the definition service lazily from the same
 * context.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

import com.selnotix.kmss.sys.lbpm.engine.builder.EventDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventType;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventTrigger;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;

import java.util.Calendar;
import java.util.Date;

import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;

public abstract class AbstractQuartzProvider
		implements BeanNameAware, ApplicationContextAware, InitializingBean {

	protected String beanName = null;

	protected ILbpmQuartzJobService quartzJobService;

	protected AccessManager accessManager;

	/**
	 * 根据事件定义文件 找到定时服务提供者
	 * 
	 * @param event
	 * @return
	 */
	protected QuartzEventProvider findEventProvider(EventDefinition event) {
		// Returns null when the event type is unknown or its trigger is not a QuartzEventProvider.
		return findEventProvider(findEventType(event));
	}

	protected EventType findEventType(EventDefinition event) {
		return EventTypeManager.getInstance().getType(event.getType());
	}

	protected QuartzEventProvider findEventProvider(EventType eventType) {
		if (eventType != null) {
			IEventTrigger trigger = eventType.getTrigger();
			if (trigger instanceof QuartzEventProvider) {
				return (QuartzEventProvider) trigger;
			}
		}
		return null;
	}

	protected String getCronExpression(Date date) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		return getCronExpression(calendar);
	}

	/**
	 * Fields are second, minute, hour, day of month, month, '?' for day of week, then year, so the
	 * expression fires only once. MONTH is zero-based, hence the +1, and nothing is zero-padded.
	 * For example, 30 s, 5 min, 9 h, day 7 and MONTH 2 give "30 5 9 7 3 ? " followed by the year.
	 */
	protected String getCronExpression(Calendar calendar) {

		StringBuffer cron = new StringBuffer();
		cron.append(calendar.get(Calendar.SECOND)).append(' ')
				.append(calendar.get(Calendar.MINUTE)).append(' ')
				.append(calendar.get(Calendar.HOUR_OF_DAY)).append(' ')
				.append(calendar.get(Calendar.DAY_OF_MONTH)).append(' ')
				.append(calendar.get(Calendar.MONTH) + 1).append(" ? ")
				.append(calendar.get(Calendar.YEAR));

		return cron.toString();
	}

	/**
	 * Cuts at the first '$' and then keeps the text after the last '.'. For example,
	 * "a.b.Foo$Inner" becomes "a.b.Foo" and then "Foo"; a name with neither character comes back
	 * unchanged.
	 */
	protected String getMainModelTableName(String modelName) {
		String result = modelName;
		int i = result.indexOf("$");
		if (i > -1) {
			result = result.substring(0, i);
		}
		i = result.lastIndexOf('.');
		if (i > -1) {
			result = result.substring(i + 1);
		}
		return result;
	}

	/**
	 * Looked up on first use and cached; a null result is looked up again on the next call.
	 */
	protected InternalProcessDefinitionService getDefinitionService() {
		if (processDefinitionService == null) {
			processDefinitionService = getService(
					InternalProcessDefinitionService.class);
		}

		return processDefinitionService;
	}

	/**
	 * Searches beans of the type, including non-singletons, without eager initialization. Each
	 * candidate is fetched while checking, and the first AOP proxy is returned; otherwise the
	 * first name's bean is returned, or null when there is none.
	 */
	protected <T> T getService(Class<T> clazz) {
		String[] serviceNames = applicationContext
				.getBeanNamesForType(clazz, true, false);
		if (serviceNames != null && serviceNames.length > 0) {
			for (String serviceName : serviceNames) {
				Object bean = applicationContext.getBean(serviceName);
				if (AopUtils.isAopProxy(bean)) {
					return clazz.cast(bean);
				}
			}
			return clazz.cast(applicationContext.getBean(serviceNames[0]));
		}
		return null;
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;

		quartzJobService = getService(ILbpmQuartzJobService.class);
	}

	private InternalProcessDefinitionService processDefinitionService;

	private ApplicationContext applicationContext;

	public void afterPropertiesSet() throws Exception {
		Assert.isTrue(quartzJobService != null);
	}

}
