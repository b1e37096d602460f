/*
 * Contract for quartz-driven workflow listeners: supports decides whether a listener applies, and
 * scheduleQuartzJob registers its timed job.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;

public interface HandlerQuartzListener {

    void scheduleQuartzJob(EventExecutionContext context);

    boolean supports(ObservableElement element, EventExecutionContext context);
}
