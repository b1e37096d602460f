/*
 * Dispatches each event it receives to every HandlerQuartzListener bean whose supports() accepts
 * it, and that listener then schedules its own job. The listener list is filled once, when Spring
 * injects the application context. An event can therefore start several jobs, one for each
 * listener that matches.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 设置定时任务触发类
 */
public class TriggerQuartzListener implements IEventListener,
		ApplicationContextAware {
	
	/**
	 * Filled once in setApplicationContext and only read afterwards, during event handling.
	 */
	private final List<HandlerQuartzListener> listeners = new ArrayList<HandlerQuartzListener>();

	@Override
    public void handleEvent(EventExecutionContext execution, String oldAssigneeTasks)
            throws Exception {

		ObservableElement observableElement = execution.getObservableElement();
		for (HandlerQuartzListener listener : listeners) {
			// Listeners are tested one by one, so more than one may schedule a job for the same
			// event.
			if (listener.supports(observableElement, execution)) {
				listener.scheduleQuartzJob(execution);
			}
		}
	}

	@Override
    public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		// With includeNonSingletons true and allowEagerInit false, the lookup finds prototype
		// beans too, without forcing lazy or factory beans to initialize early.
		String[] names = applicationContext.getBeanNamesForType(
				HandlerQuartzListener.class, true, false);
		for (String name : names) {
			listeners
					.add((HandlerQuartzListener) applicationContext.getBean(name));
		}
	}
}
